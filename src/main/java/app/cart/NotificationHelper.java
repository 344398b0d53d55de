/*
 * Decides whether an incoming message may be shown to this user, then posts it as a system
 * notification that opens an activity with the message in its extras. showNotification sets
 * `allowed` from the usersJson list, sellerId and, when the chand_shahre resource flag is on, the
 * stored city id. If the message passes, it either posts a text notification at once or starts
 * NotificationImageTask, which downloads the picture and posts a big-picture notification. Both
 * routes fill the shared builder field and then call createNotification, which creates the channel
 * on Android O and later and posts the notification. Callers set sellerId, and usersJson if any,
 * before calling showNotification.
 */
package app.cart;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;
import telbevik.net.app.Home;
import telbevik.net.app.R;

public class NotificationHelper {

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * "0" lets every user through; otherwise only the user whose id equals it is let through by
     * this field. It is compared without a null check, so it must be set.
     */
    public String sellerId;
    private String linkType;
    private String link;
    /**
     * A JSON array of objects with a "uid" key; showNotification wraps it into an object and
     * writes the wrapped text back to this field.
     */
    public String usersJson;
    /**
     * The result of the user-list, seller and city checks of the last showNotification call, which
     * the picture download reads when it finishes.
     */
    private Boolean allowed;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Needs `builder` already built. The channel id here matches the "10001" that both builders
     * use.
     */
    private void createNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //condition to check OS version
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "10001";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // In a vibration pattern the values alternate between wait and vibrate durations in
            // milliseconds, starting with a wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            builder.setChannelId(NOTIFICATION_CHANNEL_ID);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A random id gives every call its own notification entry instead of replacing the
        // previous one.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }


    public void showNotification(String title, String message, String image, String link, String linkType, Class<?> targetActivity, String estanId) {
        this.link = link;
        this.linkType = linkType;


        // Reset on every call, so a result from an earlier message never carries over.
        allowed = false;


        String uid = ShopUtils.getUserId(context);
        if (usersJson != null) {
            try {

                // For example, [{"uid":"12"}] becomes {"users":[{"uid":"12"}]}; if the current
                // user id is "12", allowed becomes true. A parse error leaves it false.
                usersJson = "{\"users\":" + usersJson + "}";
                JSONObject object = new JSONObject(usersJson);
                JSONArray array = object.optJSONArray("users");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject userObject = array.optJSONObject(i);
                        if (userObject.optString("uid").equals(uid)) {
                            allowed = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }





        if (allowed == null) {
            allowed = false;
        }

        // A sellerId of "0" marks a message for everyone.
        if (allowed || sellerId.equals("0")) {
            allowed = true;
        }


        // The city check replaces the earlier result entirely. With the flag on and estanId "5",
        // only a user whose stored cityId is "5" passes, even if the users list named them. A null
        // or "0" estanId skips the check.
        if (this.context.getResources().getBoolean(R.bool.chand_shahre) && estanId != null && !estanId.equals("0")) {
            SettingsStore store = new SettingsStore(context);
            if (store.cityId.equals(estanId)) {
                allowed = true;
            } else {
                allowed = false;
            }

        }


        // The seller's own id passes even when the city check failed.
        if (allowed || sellerId.equals(ShopUtils.getUserId(context))) {
            // Image strings of three characters or fewer count as no image.
            if (image != null && image.length() > 3) {


                NotificationImageTask task = new NotificationImageTask(context, title, message, image);
                task.execute();

            } else {


                // The target activity reads these extras under the keys "onvan", "message", "link"
                // and "linktype".
                Intent intent = new Intent(context, targetActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("onvan", title);
                intent.putExtra("message", message);
                intent.putExtra("link", link);
                intent.putExtra("linktype", linkType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(targetActivity);
                stackBuilder.addNextIntent(intent);
                // A random request code keeps each PendingIntent separate. Without it,
                // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification that
                // is still showing.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT);


                // BigTextStyle shows the full message when the notification is expanded.
                builder = new NotificationCompat.Builder(context, "10001")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));


                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                builder.setContentIntent(pendingIntent);

                builder.setContentTitle(title).setAutoCancel(true)
                        .setContentText(message)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(pendingIntent);
                createNotification();

            }
        }
    }


    /**
     * A non-static inner class, so it reads the helper's allowed, sellerId, link, linkType and
     * builder when the download finishes.
     */
    public class NotificationImageTask extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private String onvan, message, url;


        public NotificationImageTask(Context context, String onvan, String message, String url) {
            this.context = context;
            this.onvan = onvan;
            this.message = message;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            try {


                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(input);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The user-list, seller and city result of showNotification, or the seller's own id,
            // as there. That result, link and linkType are read from the helper when the download
            // finishes, so a later showNotification call changes them.
            if (allowed || sellerId.equals(ShopUtils.getUserId(context))) {
                // Always opens Home, whatever targetActivity the showNotification call named.
                Intent intent = new Intent(context, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("onvan", onvan);
                intent.putExtra("message", message);
                intent.putExtra("link", link);
                intent.putExtra("linktype", linkType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(Home.class);
                stackBuilder.addNextIntent(intent);
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT);

                builder = new NotificationCompat.Builder(context, "10001");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                builder.setContentIntent(pendingIntent);


                builder.setContentTitle(onvan)
                        .setContentText(message).setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result));
                // A notification is posted even when result is null, that is, when the picture
                // could not be fetched.
                createNotification();

            }
        }
    }

}
