/*
 * Maps each MRAID command to the native action it performs on the MraidBannerAdView that hosts the
 * creative. Each constant implements execute. It reads its arguments from the name-value list
 * through MraidUtils and returns a CommandResult with a success flag and an optional message.
 * Commands that start a user-visible action report a tracking event through onMraidEvent after it
 * starts; the property setters, CLOSE and USECUSTOMCLOSE report none. Parsing errors and failures
 * to start an activity propagate out of execute, and the event is then not sent.
 */
package ru.prinotix.ads.mraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import ru.prinotix.ads.AdsLog;
import ru.prinotix.ads.FullscreenVideoActivity;
import ru.prinotix.ads.MraidBannerAdView;
import ru.prinotix.ads.resources.Strings;
import ru.prinotix.ads.vast.TrackingEvent;

public enum Command {
    OPEN {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // Hands the url to whatever app handles ACTION_VIEW. CATEGORY_BROWSABLE plus a null
            // component lets the system pick the target. If nothing matches, startActivity throws
            // ActivityNotFoundException and MRAID_OPEN is not reported.
            String urlToOpen = MraidUtils.getParameterString("url", params);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setComponent(null);
            bannerView.getContext().startActivity(browserIntent);
            bannerView.onMraidEvent(TrackingEvent.Event.MRAID_OPEN);
            return new CommandResult(true, null);
        }
    },
    SETEXPANDPROPERTIES {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // The properties arrive as one JSON string. A malformed string makes JSONObject throw
            // before the view is changed.
            String allProperties = MraidUtils.getParameterString("expandProperties", params);
            ExpandProperties properties = new ExpandProperties(new JSONObject(allProperties));
            bannerView.setExpandProperties(properties);
            return new CommandResult(true, null);
        }
    },
    EXPAND {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // Name matching ignores case, and only the first url parameter is used. Without one,
            // expand receives null.
            for (NameValuePair param : params) {
                if (param.getName().equalsIgnoreCase("url")) {
                    bannerView.expand(param.getValue());
                    bannerView.onMraidEvent(TrackingEvent.Event.MRAID_EXPAND);
                    return new CommandResult(true, null);
                }
            }
            bannerView.expand(null);
            bannerView.onMraidEvent(TrackingEvent.Event.MRAID_EXPAND);
            return new CommandResult(true, null);
        }
    },
    SETRESIZEPROPERTIES {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            String allProperties = MraidUtils.getParameterString("resizeProperties", params);
            ResizeProperties properties = new ResizeProperties(new JSONObject(allProperties));
            bannerView.setResizeProperties(properties);
            return new CommandResult(true, null);
        }
    },
    RESIZE {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // The resize event is reported only after resize returns without throwing.
            bannerView.resize();
            bannerView.onMraidEvent(TrackingEvent.Event.MRAID_RESIZE);
            return new CommandResult(true, null);
        }
    },
    CLOSE {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // Unlike the other visible actions, closing sends no tracking event.
            bannerView.close();
            return new CommandResult(true, null);
        }
    },
    USECUSTOMCLOSE {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // Forwards the boolean parsed by MraidUtils, with no event.
            bannerView.setUseCustomClose(MraidUtils.getParameterBoolean("shouldUseCustomClose", params));
            return new CommandResult(true, null);
        }
    },
    SETORIENTATIONPROPERTIES {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            String allProperties = MraidUtils.getParameterString("orientationProperties", params);
            OrientationProperties properties = new OrientationProperties(new JSONObject(allProperties));
            bannerView.setOrientationProperties(properties);
            return new CommandResult(true, null);
        }
    },
    CREATECALENDAREVENT {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // A device without calendar support gets a failed result with a message rather than an
            // exception.
            if (!NativeProperty.isCalendarAvailable(bannerView.getContext())) {
                return new CommandResult(false, "Calendar events are not available on this device");
            } else {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(CalendarContract.Events.CONTENT_URI);

                // Each optional field is added to the insert intent only when the parameter is
                // present. Absent ones are left for the calendar app's editor.
                if (MraidUtils.hasParameter("description", params)) {
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, MraidUtils.getParameterString("description", params));
                }

                if (MraidUtils.hasParameter("location", params)) {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, MraidUtils.getParameterString("location", params));
                }

                if (MraidUtils.hasParameter("summary", params)) {
                    intent.putExtra(CalendarContract.Events.TITLE, MraidUtils.getParameterString("summary", params));
                }

                // Expects date, a literal 'T', hour (kk, 1–24) and minutes with no seconds, then a
                // zone offset. A value that does not match makes parse throw ParseException out of
                // execute. The format is built per call, so no instance is shared.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mmZZZZZ");

                if (MraidUtils.hasParameter("start", params)) {
                    intent.putExtra(
                            CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                            dateFormat.parse(MraidUtils.getParameterString("start", params)).getTime());
                }

                if (MraidUtils.hasParameter("end", params)) {
                    intent.putExtra(
                            CalendarContract.EXTRA_EVENT_END_TIME,
                            dateFormat.parse(MraidUtils.getParameterString("end", params)).getTime());
                }

                // Unsupported fields are only logged, and the event is still created from the
                // remaining parameters.
                if (MraidUtils.hasParameter("status", params)) {
                    AdsLog.w("status parameter is not supported for calendar events");
                }

                if (MraidUtils.hasParameter("transparency", params)) {
                    AdsLog.w("transparency parameter is not supported for calendar events");
                }

                if (MraidUtils.hasParameter("recurrence", params)) {
                    AdsLog.w("recurrence parameter is not supported for calendar events");
                }

                if (MraidUtils.hasParameter("reminder", params)) {
                    AdsLog.w("reminder parameter is not supported for calendar events");
                }

                bannerView.getContext().startActivity(intent);
                bannerView.onMraidEvent(TrackingEvent.Event.MRAID_CREATE_CALENDAR_EVENT);

                return new CommandResult(true, null);
            }
        }
    },
    STOREPICTURE {
        @Override
        public CommandResult execute(final MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // Both a missing capability and an empty uri return a failed result without prompting.
            if (!NativeProperty.isStorePictureSupported(bannerView.getContext())) {
                return new CommandResult(false, "Storing images is not supported on this device");
            } else {
                String pictureUri = MraidUtils.getParameterString("uri", params);

                if (TextUtils.isEmpty(pictureUri)) {
                    return new CommandResult(false, "Cannot add image with empty uri");
                } else {
                    // MRAID_STORE_PICTURE is reported once the prompt or download starts, before
                    // the user answers and before the image is saved.
                    showPromt(bannerView.getContext(), pictureUri);
                    bannerView.onMraidEvent(TrackingEvent.Event.MRAID_STORE_PICTURE);
                    return new CommandResult(true, null);
                }
            }
        }

        // Asks first only when the context is an Activity, because an AlertDialog needs an
        // activity window. Any other context starts the download at once.
        private void showPromt(final Context context, final String url) {
            if (context instanceof Activity) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(Strings.DOWNLOAD_IMAGE_PROMT.getString(context));
                builder.setPositiveButton(
                        Strings.DOWNLOAD_IMAGE_SAVE.getString(context),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadImage(context, url);
                            }
                        });

                // A null listener makes Cancel just dismiss the dialog, and nothing is downloaded.
                builder.setNegativeButton(Strings.DOWNLOAD_IMAGE_CANCEL.getString(context), null);
                builder.create().show();
            } else {
                downloadImage(context, url);
            }
        }

        private void downloadImage(final Context context, final String url) {
            Toast.makeText(context, Strings.DOWNLOAD_STARTED.getString(context), Toast.LENGTH_SHORT).show();

            // The network read runs in doInBackground off the main thread. onPostExecute then runs
            // on the main thread, where the toasts and the MediaStore insert happen.
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        URL imageUrl = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, which onPostExecute
                        // reports the same way as a network failure.
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                    } catch (Exception e) {
                        AdsLog.e("Failed to download image for MRAID banner", e);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result == null) {
                        Toast.makeText(context, Strings.DOWNLOAD_FAILED.getString(context), Toast.LENGTH_SHORT).show();
                    } else {
                        saveImage(context, result, url);
                    }
                }
            }.execute();
        }

        private void saveImage(Context context, Bitmap bitmap, String url) {
            // Falls back to "image" as the title. Otherwise it takes the text after the last '/',
            // so "a/b/cat.png" gives "cat.png". A url ending in '/' gives an empty title, and one
            // with no '/' is used whole.
            String filename = "image";
            try {
                filename = url.substring(url.lastIndexOf('/') + 1, url.length());
            } catch (Exception e) {
            }

            // insertImage returns null when the gallery insert fails, and that is the only failure
            // this method checks.
            if (MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, filename, "") == null) {
                AdsLog.e("Failed to add image for MRAID banner");
                Toast.makeText(context, Strings.DOWNLOAD_FAILED.getString(context), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, Strings.DOWNLOAD_FINISHED.getString(context), Toast.LENGTH_SHORT).show();
            }
        }
    },
    PLAYVIDEO {
        @Override
        public CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception {
            // The uri is passed to FullscreenVideoActivity without validation, and the event is
            // reported once show returns.
            String urlToOpen = MraidUtils.getParameterString("uri", params);
            FullscreenVideoActivity.show(bannerView.getContext(), urlToOpen);
            bannerView.onMraidEvent(TrackingEvent.Event.MRAID_PLAY_VIDEO);
            return new CommandResult(true, null);
        }
    };

    /**
     * Runs the command against the banner. params holds the decoded arguments, and checked and
     * parsing exceptions are left to the caller.
     */
    public abstract CommandResult execute(MraidBannerAdView bannerView, List<NameValuePair> params) throws Exception;

}
