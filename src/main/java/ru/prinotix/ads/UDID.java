/*
 * Produces a device identifier. It prefers the Google Play services advertising ID and otherwise
 * uses an installation ID stored as a file in the app's files directory. bestId calls
 * advertisingId first. Once a lookup fails with IOException or
 * GooglePlayServicesNotAvailableException, the static flag advIdNotAvailable stays set and bestId
 * switches to id(). id() creates the INSTALLATION file on first use from ANDROID_ID, the telephony
 * device ID or a random UUID, then caches what it reads in sID.
 */
package ru.prinotix.ads;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UDID {
    /**
     * Pairs the advertising ID with the limit-ad-tracking setting. disabled holds
     * isLimitAdTrackingEnabled, so when it is true bestId ignores id.
     */
    public static class AdvertisingId {
        public final boolean disabled;
        public final String id;

        private AdvertisingId(boolean disabled, String id) {
            this.disabled = disabled;
            this.id = id;
        }
    }

    /**
     * Content of the installation file, set by id() after its first successful read and returned
     * unchanged afterwards.
     */
    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Once set by advertisingId, it is never cleared here, so every later advertisingId call skips
     * the lookup and returns null.
     */
    private static boolean advIdNotAvailable = false;

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters. ISO-8859-1 encodes each char as one
     * byte, so length() equals the byte count passed to update.
     */
    private static String sha1(String sourceStr) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(sourceStr.getBytes("iso-8859-1"), 0, sourceStr.length());
        final byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    private static String convertToHex(byte[] data) {
        final StringBuilder buf = new StringBuilder();
        for (final byte b : data) {
            // Each byte gives two hex digits, high nibble first: the do-while runs twice, with
            // two_halfs 0 then 1. The & 0x0F strips the sign extension that >>> leaves on negative
            // bytes. For example, 0x3c appends '3', then 12 gives 'a' + 2 = 'c'.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Calls Play services synchronously and returns null when the lookup is skipped or fails. The
     * library throws IllegalStateException on the main thread, and that is rethrown unchecked, so
     * callers must stay off the UI thread.
     */
    public static AdvertisingId advertisingId() {
        AdvertisingId adIdTrackingInfo = null;
        if (!advIdNotAvailable) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(AdsManager.getInstance().getApplicationContext());
                adIdTrackingInfo = new AdvertisingId(info.isLimitAdTrackingEnabled(), info.getId());
            } catch (IOException e) {
                AdsLog.w("Advertising id is not available - IOException");
                advIdNotAvailable = true;
            } catch (GooglePlayServicesNotAvailableException e) {
                AdsLog.w("Advertising id is not available - GooglePlayServicesNotAvailableException");
                advIdNotAvailable = true;
            } catch (IllegalStateException e) {
                throw new RuntimeException(e);
            } catch (Exception e) {
                // Other failures are only logged and leave the flag clear, so the next call tries
                // the lookup again.
                AdsLog.w("Failed to retrieve advertising id", e);
            }
        }
        return adIdTrackingInfo;
    }

    /**
     * Returns the advertising ID when tracking is not limited. It returns the installation ID when
     * Play services cannot supply one. In every other case it returns null: tracking limited, or a
     * lookup that failed with a retryable error.
     */
    public static String bestId() {
        String id = null;
        AdvertisingId adv = advertisingId();
        // The flag is read after advertisingId runs, so a failure during this very call already
        // selects the installation ID.
        if (advIdNotAvailable) {
            try {
                id = id();
            } catch (Exception e) {
                AdsLog.e("Cannot recover device id", e);
            }
        } else if (adv != null) {
            if (!adv.disabled) {
                id = adv.id;
            }
        }
        return id;
    }

    /**
     * Synchronized so that concurrent first calls cannot both create the file. Any I/O failure is
     * rethrown as RuntimeException, and sID stays null so a later call tries again.
     */
    public synchronized static String id() {
        if (sID == null) {
            File installation = new File(AdsManager.getInstance().getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Reads the whole file into a string using the platform charset. The content is normally the
     * hex SHA-1 written by writeInstallationFile.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        // Each source gets a prefix that names it before hashing. For example, ANDROID_ID becomes
        // "androidid|" plus a name-based UUID of its UTF-8 bytes.
        String deviceId = null;
        try {
            Context c = AdsManager.getInstance().getApplicationContext();
            String android_id = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID, or this one fixed value, falls through to the telephony device
            // ID.
            if (!TextUtils.isEmpty(android_id) && !"9774d56d682e549c".equals(android_id)) {
                deviceId = "androidid|" + UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
            } else {
                TelephonyManager mTelephony = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = mTelephony.getDeviceId();
                if (imei != null) {
                    deviceId = "androidimei|" + UUID.nameUUIDFromBytes(imei.getBytes("utf8")).toString();
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // Any exception above leaves deviceId null, including a SecurityException when the
        // phone-state permission is missing. It also stays null when the device has no IMEI. In
        // each case the random UUID is used, and it persists only through the file.
        if (deviceId == null) {
            deviceId = "androidguid|" + UUID.randomUUID().toString();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            String resultHash = null;
            try {
                // When SHA-1 cannot run, the unhashed prefixed ID is written instead.
                resultHash = sha1(deviceId);
            } catch (Exception ex) {
                resultHash = deviceId;
            }
            out.write(resultHash.getBytes());
        } catch (Exception ex) {
            AdsLog.w("Failed to save device id", ex);
            // Removes a partly written file so that the next id() call regenerates it and does not
            // read truncated content.
            installation.delete();
            throw new IOException(ex);
        } finally {
            try {
                out.close();
            } catch (Exception ex) {

            }
        }
    }
}
