/*
 * Turns a push message's JSON body into a system notification for a target package.
 * handleNotifationInfo parses the body into a NotificationInfo. If an icon URL is present it
 * downloads that icon on a new thread, and in all cases it posts sendNotification to the given
 * Handler. sendNotification then builds the icon, the default sound, vibrate and lights flags and
 * the click broadcast. It shows the notification only when the app id is found in AppInfoManager's
 * cache, with the message id as notification id. cancel removes a notification by that same id.
 */
package com.quadatec.stvpush.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.model.NotificationInfo;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManager {
    /**
     * Resolved again on every buildIcon call, and not read anywhere else.
     */
    private static int mPushSmallIcon;
    private static final String PUSH_ICON = "ic_push_notification";

    public static void handleNotifationInfo(final long msgId, String bodyStr, final String pkg, final String appId,
                                            final Handler mHandler, final Context mContext) {
        final NotificationInfo info = new NotificationInfo();
        try {
            JSONObject jObject = new JSONObject(bodyStr);
            if (jObject != null) {
                // Default is 1. Only an explicit 0 suppresses the notice, and only while the
                // package is in the foreground.
                if (jObject.optInt("notify_foreground", 1) == 0 && SystemUtils.isRunningForeground(mContext, pkg)) {
                    LogUtils.d("The app is running foreground, not send notice");
                    return ;
                }
                // The opt getters return "" or 0 for missing keys instead of throwing. Only a body
                // that is not a JSON object reaches the catch.
                info.setTitle(jObject.optString("title"));
                info.setDesc(jObject.optString("desc"));
                info.setNoticeType(jObject.optInt("type"));
                info.setSoundUri(jObject.optString("sound_uri"));
                info.setAction(jObject.optInt("action"));
                info.setIntentUri(jObject.optString("intent_uri"));
                info.setWebUri(jObject.optString("web_uri"));

                final String webIcon = jObject.optString("icon_uri");
                // optString yields "" when icon_uri is absent. No download is needed then, so the
                // notification is posted straight to the handler.
                if ("".equals(webIcon)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendNotification(mContext, msgId, info, pkg, appId);
                        }
                    });
                } else {
                    info.setWebIcon(webIcon);
                    // The download runs off the handler's thread. info is written here, and
                    // sendNotification reads it later through the post from the finally block.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection con = null;
                            try {
                                URL url = new URL(webIcon);
                                con = (HttpURLConnection) url.openConnection();
                                con.connect();
                                // Any status other than 200 leaves the bitmap null, so buildIcon
                                // falls back to the app's own icon.
                                if (con.getResponseCode() == 200) {
                                    Bitmap bitmap = BitmapFactory.decodeStream(con.getInputStream());
                                    info.setBitmap(bitmap);
                                    LogUtils.i("Get web icon success !");
                                } else {
                                    LogUtils.w("Get web icon fail !");
                                }
                            } catch (Exception e) {
                                LogUtils.e(e);
                            } finally {
                                if (con != null) {
                                    con.disconnect();
                                }
                                // post the notification whether or not the icon was loaded
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNotification(mContext, msgId, info, pkg, appId);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    public static void sendNotification(Context context, long msgId, NotificationInfo info, String pkg, String appId) {
        NotificationManager manger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        buildIcon(context, builder, info, pkg);
        buildProperties(info, builder);
        if (info.getSoundUri() != null) {
            Uri soundUri = Uri.parse(info.getSoundUri());
            builder.setSound(soundUri);
        }
        buildContentIntent(context, info, builder, pkg, appId, msgId);
        builder.setTicker(info.getTitle());
        builder.setContentTitle(info.getTitle());

        // An empty or null description falls back to the title, so the body text is never blank
        // when a title exists.
        if (info.getDesc() != null && !info.getDesc().equals("")) {
            builder.setContentText(info.getDesc());
        } else {
            builder.setContentText(info.getTitle());
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        // Messages for an app id missing from AppInfoManager's cache are built but not shown.
        AppEntity app = AppInfoManager.getAppByAppID(appId);
        if (app != null) {
            Notification notification = builder.getNotification();
            // Uses the same int cast of msgId as the PendingIntent request code. cancel(context,
            // (int) msgId) therefore removes exactly this notification. Ids that differ only above
            // 32 bits collide.
            manger.notify((int) msgId, notification);
        }
    }

    /**
     * A downloaded bitmap wins. Otherwise the target package's launcher icon is used. If the
     * package is not installed, the large icon is left unset and the small icon is still applied.
     */
    public static void buildIcon(Context context, Notification.Builder builder, NotificationInfo info, String pkg) {
        if (info.getBitmap() != null) {
            builder.setLargeIcon(info.getBitmap());
        } else {
            try {
                Drawable drawable = context.getPackageManager().getApplicationIcon(pkg);
                builder.setLargeIcon(drawableToBitmap(drawable));
            } catch (PackageManager.NameNotFoundException ex) {
                LogUtils.e(ex);
            }
        }

        // Looks up the drawable by name in this app's resources. getIdentifier returns 0 when no
        // such drawable exists.
        mPushSmallIcon = context.getResources().getIdentifier(PUSH_ICON, "drawable", context.getPackageName());
        builder.setSmallIcon(mPushSmallIcon);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without a fixed size, such as plain colours.
        // Math.max lifts them to 1 px, since createBitmap rejects sizes of 0 or below.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void buildProperties(NotificationInfo info, Notification.Builder builder) {
        // The JSON type is passed through as the defaults bitmask for -1 (all) and for 1 through
        // 7, the combinations of sound 1, vibrate 2 and lights 4. For example, 7 = 2 + 4 + 1. Any
        // other value, including 0, sets no defaults.
        switch (info.getNoticeType()) {
            case Notification.DEFAULT_ALL:
                builder.setDefaults(Notification.DEFAULT_ALL);
                break;
            case Notification.DEFAULT_SOUND:
                builder.setDefaults(Notification.DEFAULT_SOUND);
                break;
            case Notification.DEFAULT_VIBRATE:
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                break;
            case 3:
                builder.setDefaults(3);
                break;
            case 4:
                builder.setDefaults(4);
                break;
            case 5:
                builder.setDefaults(5);
                break;
            case 6:
                builder.setDefaults(6);
                break;
            case Notification.DEFAULT_VIBRATE + Notification.DEFAULT_LIGHTS + Notification.DEFAULT_SOUND:
                builder.setDefaults(Notification.DEFAULT_VIBRATE + Notification.DEFAULT_LIGHTS + Notification.DEFAULT_SOUND);
                break;
        }
    }

    /**
     * Each notification uses msgId cast to int as its request code, so it gets its own
     * PendingIntent. FLAG_UPDATE_CURRENT swaps in the extras of the latest notification built
     * with that id.
     */
    public static void buildContentIntent(Context context, NotificationInfo info, Notification.Builder builder,
                                          String pkg, String appId, long msgId) {
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_CLICK_NOTIFICATION");
        intent.addCategory("com.quadatec.stvpush");
        intent.putExtra("app_id", appId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("pkg", pkg);
        intent.putExtra("action", info.getAction());
        // Action 1 carries intent_uri and action 2 carries web_uri, each only if non-empty. Other
        // actions send only the common extras.
        switch (info.getAction()) {
            case 1:
                if (info.getIntentUri() != null && !"".equals(info.getIntentUri())) {
                    intent.putExtra("intent_uri", info.getIntentUri());
                }
                break;
            case 2:
                if (info.getWebUri() != null && !"".equals(info.getWebUri())) {
                    intent.putExtra("web_uri", info.getWebUri());
                }
                break;
        }
        // FLAG_IMMUTABLE keeps the receiver from altering the intent's extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
    }

    /**
     * A null context is ignored. Otherwise it clears the notification posted under this id.
     */
    public static void cancel(Context context, int msgId) {
        if (context != null) {
            NotificationManager manger = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manger.cancel(msgId);
        }
    }
}
