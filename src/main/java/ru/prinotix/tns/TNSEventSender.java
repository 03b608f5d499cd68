/*
 * Queues counter events and sends at most two at a time, keeping each in a SQLite database until
 * it is sent or runs out of retries. Construction reloads saved events into the queue. Completion
 * callbacks from SendTNSEventTask free a slot, delete or reschedule the event, and start the next
 * queued send. The queue and the counter are guarded by this object's lock.
 */
package ru.prinotix.tns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

class TNSEventSender implements OnTNSEventPostListener {
    private static final int TNS_EVENT_MAX_CONCURRENT = 2;

    private LinkedList<TNSEvent> events;
    /**
     * Counts sends started but not yet reported; kept at or below TNS_EVENT_MAX_CONCURRENT.
     */
    private int operationsInProgress;
    private boolean isDryRun;
    private TNSDatabase database;
    /**
     * Bound to the main looper, so delayed retries run there.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    TNSEventSender(Context context) {
        events = new LinkedList<TNSEvent>();
        operationsInProgress = 0;
        isDryRun = false;

        database = new TNSDatabase(context, "tnscounter_events.db");
        // Events left from an earlier run are queued again; at most two start right away.
        final List<TNSEvent> savedEvents = database.getItems();
        for (TNSEvent event: savedEvents) {
            enqueueEvent(event);
        }
    }

    synchronized void enqueueEvent(final TNSEvent event) {
        events.add(event);
        pollNextEvent();
    }

    /**
     * Starts at most one send per call; each completion calls it again, so the queue drains as
     * slots free up.
     */
    private synchronized void pollNextEvent() {
        if (operationsInProgress < TNS_EVENT_MAX_CONCURRENT) {
            TNSEvent event = events.poll();
            if (event != null) {
                operationsInProgress++;
                TNSLog.d("Sending tns event " + event.getNetworkName() + " " + event.getTmsec());
                if (!isDryRun) {
                    new SendTNSEventTask(event, this).execute();
                } else {
                    // A dry run counts as an immediate success: the stored row is deleted without
                    // any request, and the reentrant lock lets onEventSent poll the next event
                    // within the same call.
                    onEventSent(event);
                }
            }
        }
    }


    @Override
    public void onEventSent(TNSEvent event) {
        synchronized (this) {
            operationsInProgress--;
            database.deleteItem(event);
            pollNextEvent();
        }
    }

    @Override
    public void onError(final TNSEvent event) {
        synchronized (this) {
            operationsInProgress--;
            // The count was already decremented by onFail. The event is queued again after its
            // doubled backoff, or deleted when no retries remain.
            if (event.getRetriesLeft() > 0) {
                mainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enqueueEvent(event);
                    }
                }, event.getNextBackoff());
            } else {
                database.deleteItem(event);
            }
            // The freed slot goes to the next queued event while this one waits out its delay.
            pollNextEvent();
        }
    }

    void setDryRun(boolean dryRun) {
        isDryRun = dryRun;
    }

    void saveItemToDatabase(TNSEvent event) {
        database.saveItem(event);
    }
}
