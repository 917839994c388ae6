/*
 * Runs the app's timed reminders: one at a preset time of day, a daily news alert and a recurring
 * water reminder. Each is a one-shot AlarmManager alarm with its own broadcast PendingIntent.
 * onStartCommand dispatches the incoming action to show a notification, start a news check or
 * schedule the next water alarm. It then calls setNotifications to set or cancel the reminder and
 * news alarms from freshly loaded preferences. News results arrive later through onNewsLoaded, and
 * every notification goes through showNotification, which opens ActivityLogin when tapped.
 */
package com.jalbemex.alive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalbemex.alive.data.WaterAlerts;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.NewsCallback;
import com.jalbemex.alive.tools.NewsChecker;

import java.util.Calendar;
import java.util.Random;

public class ServiceAlive extends Service implements NewsCallback {

    /**
     * These values serve both as notification ids and as PendingIntent request codes in
     * showNotification, so each kind replaces only its own earlier notification.
     */
    private static final int NOTIF_NOT_NEW = 0;
    private static final int NOTIF_ALERT_NEWS = 1;
    private static final int NOTIF_ALERT_WATER = 2;

    private final UserPrefs settings = new UserPrefs();
    private AlarmManager alarmManager;
    private PendingIntent newNotificationIntent;
    private PendingIntent newsAlertIntent;
    private PendingIntent waterAlertIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent taskIntent = new Intent("com.jalbemex.alive.NOT_NEW");
        // Distinct request codes 1, 2 and 3 keep the three alarm PendingIntents apart, and their
        // actions match the cases onStartCommand switches on.
        newNotificationIntent = PendingIntent.getBroadcast(this, 1, taskIntent, 0);
        taskIntent = new Intent("com.jalbemex.alive.NEWS_ALERT");
        newsAlertIntent = PendingIntent.getBroadcast(this, 2, taskIntent, 0);
        taskIntent = new Intent("com.jalbemex.alive.WATER_ALERT");
        waterAlertIntent = PendingIntent.getBroadcast(this, 3, taskIntent, 0);

        // Get the shared preferences
        settings.loadUser(PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or action throws here and is caught below, so the second block still
            // reschedules the alarms.
            String action = intent.getAction();
            switch (action) {
                case "com.jalbemex.alive.NOT_NEW":
                    periodicLogNotification();
                    break;
                case "com.jalbemex.alive.NEWS_ALERT":
                    showNewsNotification();
                    break;
                case "com.jalbemex.alive.WATER_ALERT":
                    showNotification(NOTIF_ALERT_WATER, "Water time!", "Take care of your hydration");
                    break;
                case "com.jalbemex.alive.WATER":
                    scheduleWaterAlarm();
                    break;
            }
        } catch (Exception gex) {
            gex.printStackTrace();
        }

        try {
            // Runs after every command, whichever branch ran, because alarms set with
            // AlarmManager.set fire once and have to be set again for the next day.
            setNotifications();
        } catch (Exception gex) {
            gex.printStackTrace();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void periodicLogNotification() {
        Random rnd = new Random();
        // A sync time of zero, or one from another day of the year, gets a random welcome title
        // and body; a sync on the same day gets the birthday title instead, with the user name
        // formatted in when one is set.
        if (settings.userSyncTime == 0 || !AppUtils.isSameDayOfYear(settings.userSyncTime)) {
            String title = AppUtils.pickRandom(getResources().getStringArray(R.array.welcome_titles), rnd);
            String body = AppUtils.pickRandom(getResources().getStringArray(R.array.welcome_bodies), rnd);
            showNotification(NOTIF_NOT_NEW, title, body);
        } else if (TextUtils.isEmpty(settings.userName))
            showNotification(NOTIF_NOT_NEW, getString(R.string.happy_birthday),
                    AppUtils.pickRandom(getResources().getStringArray(R.array.welcome_bodies), rnd));
        else
            showNotification(NOTIF_NOT_NEW, String.format(getString(R.string.happy_birthday_), settings.userName),
                    AppUtils.pickRandom(getResources().getStringArray(R.array.welcome_bodies), rnd));
    }

    private void showNewsNotification() {
        // The checker reports back through onNewsLoaded, where the notification is decided.
        new NewsChecker(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), this).startListening();
    }

    private void setNotifications() {
        // Get the set preferences
        settings.loadUser(PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
        Calendar cal = Calendar.getInstance();

        // Schedule the reminder at the preset time of day
        if (settings.notificationsActive) {
            applyReminderTime(cal);
            // A reminder time that has already passed today moves to tomorrow: at 09:00, a 07:30
            // reminder goes to 07:30 the next day.
            if (cal.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) cal.add(Calendar.DATE, 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), newNotificationIntent);
        } else
            alarmManager.cancel(newNotificationIntent);

        // Set the daily news alert at 19:17
        if (settings.newsAlertEnabled) {
            cal = Calendar.getInstance();
            // At 19:17 or later the alert moves to the next day; seconds keep their current value
            // because only hour and minute are set.
            if (cal.get(Calendar.HOUR_OF_DAY) > 19 || cal.get(Calendar.HOUR_OF_DAY) == 19 && cal.get(Calendar.MINUTE) >= 17)
                cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 19);
            cal.set(Calendar.MINUTE, 17);
            // Set the task
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), newsAlertIntent);
        } else
            alarmManager.cancel(newsAlertIntent);
    }

    private void scheduleWaterAlarm() {
        Calendar cal = Calendar.getInstance();
        WaterAlerts alerts = settings.loadWaterAlerts(PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
        if (alerts.isActive()) {
            // Minutes since midnight plus the interval: 14:10 with a 60-minute interval gives 910,
            // on the same minute scale as start and end.
            int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + alerts.getInterval();
            int startMarker = alerts.getStart();
            int endMarker = alerts.getEnd();
            boolean sameday = true;
            // When start comes after end, the two are swapped and sameday is cleared, so the test
            // below always sees startMarker no greater than endMarker.
            if (startMarker > endMarker) {
                startMarker = alerts.getEnd();
                endMarker = alerts.getStart();
                sameday = false;
            }
            // With start 480 and end 1320, a value of 910 passes the first test and moves the
            // alarm to 22:00 the next day, from getEnd(); a value of 1330 passes none of the
            // tests, and the alarm fires one interval from now.
            if ((now > startMarker && now < endMarker && sameday) || now < startMarker || (now > endMarker && !sameday)) {
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.MINUTE, alerts.getEnd() % 60);
                cal.set(Calendar.HOUR_OF_DAY, alerts.getEnd() / 60);
            } else
                cal.add(Calendar.MINUTE, alerts.getInterval());
            // Set the task
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), waterAlertIntent);
        } else
            alarmManager.cancel(waterAlertIntent);
    }

    private void applyReminderTime(Calendar cal) {
        // notificationInterval holds a time of day in milliseconds: 27,000,000 ms is 450 minutes,
        // which becomes 07:30 with seconds zeroed.
        int milis = (int) (settings.notificationInterval / 60000);
        int hour = milis / 60;
        int min = milis % 60;
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
    }

    private void showNotification(int notificationId, String title, String message) {
        // Prepare intent which is triggered if the notification is selected
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, ActivityLogin.class);
        intent.putExtra("com.jalbemex.alive.NOTIF_ID", notificationId);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only water notifications get a delete intent; dismissing one broadcasts the WATER
        // action, whose branch in onStartCommand schedules the next water alarm.
        PendingIntent dIntent = (notificationId == NOTIF_ALERT_WATER) ? PendingIntent.getBroadcast(getApplicationContext(), notificationId, new Intent("com.jalbemex.alive.WATER"), PendingIntent.FLAG_UPDATE_CURRENT) : null;

        // build notification
        Notification mNotify = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher2))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setVibrate(new long[]{500, 200})
                .setAutoCancel(true)
                .setDeleteIntent(dIntent)
                .setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.bell))
                .build();

        // Issue the notification
        mNM.notify(notificationId, mNotify);
    }

    @Override
    public void onNewsLoaded(NewsChecker checker) {
        // Listening stops on the first result, and a notification appears only when the checker
        // reports new items.
        checker.stopListening();
        if (checker.hasNewNews())
            showNotification(NOTIF_ALERT_NEWS,
                    getString(R.string.alive_news),
                    getString(R.string.alive_news_body));
    }

}
