/*
 * Sends one counter event on an AsyncTask background thread and reports the outcome to a listener
 * on the main thread.
 */
package ru.prinotix.tns;

import android.os.AsyncTask;

class SendTNSEventTask extends AsyncTask<Void, Void, Boolean> {

    private TNSEvent event;
    private OnTNSEventPostListener listener;

    public SendTNSEventTask(TNSEvent event, OnTNSEventPostListener listener) {
        this.event = event;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // A failed attempt updates the event's retry count and backoff here, before the listener
        // decides whether to retry.
        if (event.trySend()) {
            event.onSuccess();
            return true;
        } else {
            event.onFail();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            listener.onEventSent(event);
        } else {
            listener.onError(event);
        }
    }
}
