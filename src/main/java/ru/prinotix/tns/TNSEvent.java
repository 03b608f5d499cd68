/*
 * Represents one counter hit: a network name and tmsec value, its database row id, and its retry
 * state. The sender saves and deletes it through the SQLite methods. SendTNSEventTask calls
 * trySend on a background thread and then onSuccess or onFail. The sender then reads
 * getRetriesLeft and getNextBackoff to schedule a retry.
 */
package ru.prinotix.tns;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.Settings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

class TNSEvent  {

    private String adNetworkName;
    private String tmsec;
    /**
     * Stays -1 until saveToDatabase stores the row and takes its id.
     */
    private long id;
    private int retriesLeft;
    private long nextBackoff;

    /**
     * Retry state starts at 3 retries and 15 s; each onFail subtracts one and doubles the delay.
     */
    private static final int TNS_EVENT_MAX_RETRIES = 3;
    private static final long TNS_EVENT_BACKOFF_INITIAL = 15 * 1000;
    private static final long TNS_EVENT_BACKOFF_INCREASE  = 2;

    private static Random randomGenerator = new Random();

    TNSEvent() {
        id = -1;
        tmsec = "";
        adNetworkName = "";
        retriesLeft = TNS_EVENT_MAX_RETRIES;
        nextBackoff = TNS_EVENT_BACKOFF_INITIAL;
    }

    TNSEvent(String tmsec) {
        this();
        adNetworkName = TNSCounter.getInstance().getDefaultAdNetworkName();
        this.tmsec = tmsec;
    }

    TNSEvent(String adNetworkName, String tmsec) {
        this();
        this.adNetworkName = adNetworkName;
        this.tmsec = tmsec;
    }


    String getTmsec() {
        return tmsec;
    }

    public String getNetworkName() {
        return adNetworkName;
    }

    @Override
    public String toString() {
        return adNetworkName + " " + tmsec;
    }

    /**
     * Restores only the id, name and tmsec from columns 0 to 2, so a reloaded event starts with
     * the full retry count and the initial backoff.
     */
    void restoreFromCursor(Cursor c) {
        id = c.getLong(0);
        adNetworkName = c.getString(1);
        tmsec = c.getString(2);
    }

    void saveToDatabase(SQLiteDatabase db) {
        final String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
                TNSEventTable.TABLE_NAME,
                TNSEventTable.COLUMN_ID,
                TNSEventTable.COLUMN_CLIENT_NAME,
                TNSEventTable.COLUMN_TMSEC);
        SQLiteStatement insertStatement = db.compileStatement(sql);
        insertStatement.clearBindings();
        // With id -1 the first parameter stays NULL after clearBindings. A known id makes INSERT
        // OR REPLACE overwrite that row instead of adding one.
        if (id != -1) {
            insertStatement.bindLong(1, id);
        }
        insertStatement.bindString(2, adNetworkName);
        insertStatement.bindString(3, tmsec);
        // Keeps the row ID that executeInsert returns, so deleteFromDatabase targets this row.
        id = insertStatement.executeInsert();
        insertStatement.close();
    }

    void deleteFromDatabase(SQLiteDatabase db) {
        db.delete(TNSEventTable.TABLE_NAME, TNSEventTable.COLUMN_ID + " = " + Long.toString(id), null);
    }

    boolean trySend() {
        try {
            // A random number from 0 to 99999999, appended as the last path segment so that each
            // request URL differs.
            final String cacheBuster = String.valueOf(randomGenerator.nextInt(100000000));
            String androidId = "0";
            // The device id falls back to "0" when the lookup throws or returns null.
            try {
                androidId = Settings.Secure.getString(TNSCounter.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignore) {}
            if (androidId == null) {
                androidId = "0";
            }
            // getContext needs TNSCounter initialized. If it is not, the exception lands in the
            // outer catch and the attempt counts as failed.
            final String referrer = TNSCounter.getInstance().getContext().getPackageName();
            final String urlString = "http://www.tns-counter.ru/V13a**" + androidId + "*R>" + referrer + "*" + adNetworkName + "/ru/UTF-8/tmsec=" + tmsec + "/" + cacheBuster;
            final URL url = new URL(urlString);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            int statusCode = urlConnection.getResponseCode();
            urlConnection.disconnect();
            // Only 200 counts as success; any other status, like any exception, returns false.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                TNSLog.d("Successfully sent tns event " + this);
                return true;
            } else {
                TNSLog.w("Failed to sent tns event " + this + ". Response code: " + statusCode);

            }
        } catch (Exception e) {
            TNSLog.e("Cannot send tns event", e);
        }
        return false;
    }

    void onSuccess() {

    }

    /**
     * Worked from the initial values: after the first failure 2 retries remain with a 30 s delay,
     * after the second 1 remains with 60 s, and after the third 0 remain, so the sender drops the
     * event.
     */
    void onFail() {
        retriesLeft--;
        nextBackoff *= TNS_EVENT_BACKOFF_INCREASE;
    }

    int getRetriesLeft() {
        return retriesLeft;
    }

    long getNextBackoff() {
        return nextBackoff;
    }
}
