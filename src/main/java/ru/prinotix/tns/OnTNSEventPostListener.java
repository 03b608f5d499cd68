/*
 * Callbacks that report whether sending one counter event succeeded or failed.
 */
package ru.prinotix.tns;

interface OnTNSEventPostListener {

    void onEventSent(TNSEvent event);

    void onError(TNSEvent event);

}
