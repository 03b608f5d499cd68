/*
 * Process-wide entry point that records counter hits. initialize must run before hit or setDryRun,
 * since it creates the TNSEventSender they use; a second call only logs a warning. Each hit
 * becomes a TNSEvent that is stored in the database and then queued for sending, so it stays
 * stored until the sender removes it.
 */
package ru.prinotix.tns;

import android.content.Context;

public class TNSCounter {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TNSCounter instance;
    private Context applicationContext;
    private TNSEventSender eventSender;
    private String defaultAdNetworkName;
    private boolean initialized = false;

    public static TNSCounter getInstance() {
        if (instance == null) {
            synchronized (TNSCounter.class) {
                if (instance == null) {
                    instance = new TNSCounter();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        if (initialized) {
            TNSLog.w("TNSCounter.initialize(Context) is called but TNSCounter is already initialized");
        } else {
            if (context == null) {
                throw new NullPointerException("Context cannot be null");
            }
            // Keeps the application context, so the singleton does not hold on to the caller's
            // Activity or other short-lived context.
            applicationContext = context.getApplicationContext();
            eventSender = new TNSEventSender(applicationContext);
            initialized = true;
        }
    }

    private TNSCounter() {

    }

    public void hit(String adNetworkName, String tmsec) {
        TNSEvent event = new TNSEvent(adNetworkName, tmsec);
        // Stored before it is queued, so the saved copy exists before any send can finish and
        // remove it.
        eventSender.saveItemToDatabase(event);
        eventSender.enqueueEvent(event);
    }

    /**
     * Uses the default network name, which stays null until setDefaultAdNetworkName is called.
     */
    public void hit(String tmsec) {
        hit(defaultAdNetworkName, tmsec);
    }

    public void setDefaultAdNetworkName(String defaultAdNetworkName) {
        this.defaultAdNetworkName = defaultAdNetworkName;
    }

    public String getDefaultAdNetworkName() {
        return defaultAdNetworkName;
    }

    public void setDryRun(boolean dryRun) {
        eventSender.setDryRun(dryRun);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        // A static switch shared by all TNSLog calls.
        TNSLog.logEnabled = loggingEnabled;
    }

    Context getContext() {
        return applicationContext;
    }
}
