package games.my.mrgs.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.notifications.MRGSPushNotificationHandler.MRGSPushNotificationDelegate;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local pushes (kept in the app's preferences as JSON, fired by AlarmManager through
 * MRGSLocalPushReceiver), notification channels, and the delegates that hear of received and
 * tapped notifications.
 */
public final class MRGSNotificationCenter {
    /** The extra of a notification's tap intent that holds its id; the other extras are its push's. */
    public static final String EXTRA_ID = "mrgs_notification_id";
    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_TITLE = "mrgs_notification_title";
    private static final String EXTRA_MESSAGE = "mrgs_notification_message";
    private static final String EXTRA_LOCAL = "mrgs_notification_local";

    /**
     * Pushes and settings are kept in separate preference files. This way getAll on PUSHES returns
     * only push JSON, keyed by id.
     */
    private static final String PUSHES = "games.my.mrgs.notifications.local_pushes";
    private static final String SETTINGS = "games.my.mrgs.notifications.settings";
    private static final String KEY_CHANNEL = "channel_id";
    /** The channel of pushes added before the app created a channel; made when one fires. */
    private static final String DEFAULT_CHANNEL_ID = "mrgs_default";

    private static final MRGSNotificationCenter instance = new MRGSNotificationCenter();

    /**
     * The delegates and pendingClicks are only touched while holding this lock. showLocalPush
     * reads localDelegate under the lock and calls it outside.
     */
    private MRGSPushNotificationDelegate remoteDelegate;
    private MRGSPushNotificationDelegate localDelegate;
    /** Taps that came before the delegate of their kind was set (the app started by the tap). */
    private final List<Bundle> pendingClicks = new ArrayList<Bundle>();

    private MRGSNotificationCenter() {
    }

    public static MRGSNotificationCenter getInstance() {
        return instance;
    }

    public synchronized void setRemoteDelegate(MRGSPushNotificationDelegate delegate) {
        remoteDelegate = delegate;
        // Queued taps of remote pushes are delivered now, in arrival order. Taps of local pushes
        // stay queued.
        reportPendingClicks(delegate, false);
    }

    /** The local delegate hears of local pushes as they fire and when they are tapped; null stops that. */
    public synchronized void setLocalDelegate(MRGSPushNotificationDelegate delegate) {
        localDelegate = delegate;
        reportPendingClicks(delegate, true);
    }

    /**
     * Creates the Android channel (from Android 8.0, where channels exist). Pushes added after this
     * are shown on it.
     */
    public void createNotificationChannel(Context context, MRGSNotificationChannel channel) {
        // Before Android 8.0 nothing is created and KEY_CHANNEL is not saved. Pushes then keep
        // DEFAULT_CHANNEL_ID, which buildNotification does not use there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Importance is always the default one, because MRGSNotificationChannel has no setting for
        // it.
        NotificationChannel androidChannel = new NotificationChannel(channel.getId(), channel.getTitle(),
                NotificationManager.IMPORTANCE_DEFAULT);
        androidChannel.setDescription(channel.getDescription());
        androidChannel.enableLights(channel.isLightsEnabled());
        notificationManager(context).createNotificationChannel(androidChannel);
        // The last created channel is used for every push added from now on. Pushes already stored
        // keep the channel they were given.
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CHANNEL, channel.getId()).apply();
    }

    /** Keeps the push and sets an alarm for its fire time; a push with the same id is replaced. */
    public void addLocalPush(MRGSPushNotification push) {
        Context context = MRGService.getAppContext();
        // The channel is fixed when the push is added, not when it fires.
        push.setChannelId(context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
                .getString(KEY_CHANNEL, DEFAULT_CHANNEL_ID));
        // The key is the id's decimal text, so a new push with the same id overwrites the stored
        // one.
        pushes(context).edit().putString(String.valueOf(push.getId()), push.getJson()).apply();
        // fireTime is in seconds and the alarm takes milliseconds: 90 becomes 90000. The long
        // multiplication does not overflow an int. An equal PendingIntent replaces an earlier
        // alarm for this id. set() may fire late on newer Android, and a past time fires at once.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, push.getFireTime() * 1000, alarmIntent(context, push.getId()));
        MRGSLog.d("MRGSNotificationCenter added local push " + push.getId());
    }

    public void removeLocalPush(int notificationId) {
        Context context = MRGService.getAppContext();
        // The cancel matches because alarmIntent builds an equal PendingIntent: the same receiver
        // and request code. Extras are not part of that match.
        alarmManager(context).cancel(alarmIntent(context, notificationId));
        // A notification already shown stays visible. This only drops pushes that have not fired
        // yet.
        pushes(context).edit().remove(String.valueOf(notificationId)).apply();
    }

    /** The push that has not fired yet, or null. */
    public MRGSPushNotification getLocalPush(int notificationId) {
        return getLocalPush(MRGService.getAppContext(), notificationId);
    }

    /** The pushes that have not fired yet (MRGSPushNotification items). */
    public MRGSList getAllLocalPushes() {
        MRGSList list = new MRGSList();
        // Unreadable entries are skipped but stay in the store. The order follows neither id nor
        // fire time.
        for (Object json : pushes(MRGService.getAppContext()).getAll().values()) {
            MRGSPushNotification push = MRGSPushNotification.fromJson((String) json);
            if (push != null) {
                list.add(push);
            }
        }
        return list;
    }

    /**
     * Called by the activity with the extras of a tapped notification (those holding EXTRA_ID):
     * reports the tap to the delegate of its kind, or, while none is set, when it is set.
     */
    public synchronized void notificationClicked(Bundle extras) {
        // A bundle without EXTRA_LOCAL reads false, so it goes to the remote delegate.
        MRGSPushNotificationDelegate delegate = extras.getBoolean(EXTRA_LOCAL) ? localDelegate : remoteDelegate;
        if (delegate == null) {
            // The tap is kept until a delegate of its kind is set. Nothing else drops it.
            pendingClicks.add(extras);
            return;
        }
        reportClick(delegate, extras);
    }

    /** The alarm of a local push went off: shows it, drops it from the store, tells the local delegate. */
    void showLocalPush(Context context, int notificationId) {
        MRGSPushNotification push = getLocalPush(context, notificationId);
        // Nothing is shown for an id that has no stored push.
        if (push == null) {
            MRGSLog.error("MRGSNotificationCenter has no local push " + notificationId + " to show");
            return;
        }
        // The push is removed before it is shown. getLocalPush and getAllLocalPushes then list
        // only pushes still to fire, even if building the notification throws.
        pushes(context).edit().remove(String.valueOf(notificationId)).apply();
        // An empty or null title is replaced by the app's label. That same title goes to the
        // notification, the tap extras and the delegate.
        String title = MRGSStringUtils.isEmpty(push.getTitle())
                ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : push.getTitle();
        notificationManager(context).notify(notificationId, buildNotification(context, push, title));

        MRGSPushNotificationDelegate delegate;
        // Only the read is locked, so the delegate's code never runs while the lock is held.
        synchronized (this) {
            delegate = localDelegate;
        }
        if (delegate != null) {
            // isLocal is always true here.
            delegate.receivedNotification(notificationId, title, push.getMessage(), paramsMap(push.getParams()), true);
        }
    }

    private Notification buildNotification(Context context, MRGSPushNotification push, String title) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A push read back without a channelId falls back to the default channel.
            String channelId = push.getChannelId() != null ? push.getChannelId() : DEFAULT_CHANNEL_ID;
            NotificationManager manager = notificationManager(context);
            // The channel is created on first use, named after the app. On Android 8.0+ a
            // notification posted to a missing channel is not shown.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // A notification needs a small icon to post, so the system default icon stands in when the
        // app has none.
        int appIcon = context.getApplicationInfo().icon;
        builder.setSmallIcon(appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(push.getMessage())
                .setAutoCancel(true);
        // The large icon is looked up by name among the app's drawables. An unknown name gives 0,
        // and then no large icon is set.
        int largeIcon = MRGSStringUtils.isEmpty(push.getLargeIcon()) ? 0 : context.getResources()
                .getIdentifier(push.getLargeIcon(), "drawable", context.getPackageName());
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        // setCustomContentView and DecoratedCustomViewStyle need Android 7.0. Older versions show
        // the plain title and text.
        if (push.getCustomViewResId() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            RemoteViews views = new RemoteViews(context.getPackageName(), push.getCustomViewResId());
            // Images are applied first, then texts, each in the order they were set. The keys are
            // view ids inside the layout.
            for (Map.Entry<Integer, Integer> image : push.getCustomImages().entrySet()) {
                views.setImageViewResource(image.getKey(), image.getValue());
            }
            for (Map.Entry<Integer, String> text : push.getCustomTexts().entrySet()) {
                views.setTextViewText(text.getKey(), text.getValue());
            }
            builder.setCustomContentView(views).setStyle(new Notification.DecoratedCustomViewStyle());
        }

        // If the app has no launchable activity, the notification still shows but does nothing
        // when tapped.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // SINGLE_TOP lets a running top activity receive the tap through onNewIntent instead
            // of starting a new instance. These extras are what notificationClicked reads back.
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(EXTRA_ID, push.getId())
                    .putExtra(EXTRA_PARAMS, push.getParams())
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_MESSAGE, push.getMessage())
                    .putExtra(EXTRA_LOCAL, true);
            // Using the push id as the request code keeps one PendingIntent per push. With a
            // shared code, FLAG_UPDATE_CURRENT would overwrite another push's extras.
            builder.setContentIntent(PendingIntent.getActivity(context, push.getId(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag()));
        }
        return builder.build();
    }

    private void reportPendingClicks(MRGSPushNotificationDelegate delegate, boolean local) {
        if (delegate == null) {
            return;
        }
        // Iterator.remove is used because the list shrinks while it is walked. Taps of the other
        // kind keep their place.
        for (Iterator<Bundle> it = pendingClicks.iterator(); it.hasNext(); ) {
            Bundle extras = it.next();
            if (extras.getBoolean(EXTRA_LOCAL) == local) {
                it.remove();
                reportClick(delegate, extras);
            }
        }
    }

    private static void reportClick(MRGSPushNotificationDelegate delegate, Bundle extras) {
        // A missing title or message reads as "", and a missing id reads as 0.
        delegate.clickOnNotification(extras.getInt(EXTRA_ID), extras.getString(EXTRA_TITLE, ""),
                extras.getString(EXTRA_MESSAGE, ""), paramsMap(extras.getString(EXTRA_PARAMS)),
                extras.getBoolean(EXTRA_LOCAL));
    }

    private static MRGSPushNotification getLocalPush(Context context, int notificationId) {
        String json = pushes(context).getString(String.valueOf(notificationId), null);
        return json == null ? null : MRGSPushNotification.fromJson(json);
    }

    /** The push's params as a map; empty when they are not a JSON object. */
    private static MRGSMap paramsMap(String params) {
        // Empty, null and non-object params all give an empty map, never null.
        MRGSMap map = MRGSStringUtils.isEmpty(params) ? null : MRGSJson.mapWithString(params);
        return map != null ? map : new MRGSMap();
    }

    /** The broadcast of the push's alarm; the id as request code keeps one per push. */
    private static PendingIntent alarmIntent(Context context, int notificationId) {
        // FLAG_UPDATE_CURRENT puts the new extra into an existing intent with the same id.
        Intent intent = new Intent(context, MRGSLocalPushReceiver.class).putExtra(EXTRA_ID, notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    /** FLAG_IMMUTABLE exists from Android 6.0 and is required from Android 12. */
    private static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static SharedPreferences pushes(Context context) {
        return context.getSharedPreferences(PUSHES, Context.MODE_PRIVATE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
