package ru.prinotix.ads;

import android.content.Context;

import java.io.File;

/**
 * Process-wide singleton. initialize(Context) must come before UDID is used.
 */
public class AdsManager {

    private static volatile AdsManager instance;
    private Context applicationContext;

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    private AdsManager() {

    }

    /**
     * Only the application context is kept. A later call replaces it.
     */
    public void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public File getFilesDir() {
        return applicationContext.getFilesDir();
    }
}
