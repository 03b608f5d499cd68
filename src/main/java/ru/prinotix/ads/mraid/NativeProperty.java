/*
 * Reports two device abilities: whether any activity can take an insert into the calendar events
 * provider, and whether this process or its caller holds the external storage write permission.
 */
package ru.prinotix.ads.mraid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;

class NativeProperty {

    static boolean isCalendarAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    static boolean isStorePictureSupported(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
