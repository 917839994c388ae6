/*
 * Checks the alarms and notifications that ServiceAlive schedules, and the mood and garden
 * home-screen widgets. Robolectric only records service starts, so runService drains those
 * recorded intents into one ServiceController, and tests call it after anything that may start the
 * service. alarm finds a scheduled alarm by its action. fire sets it off and runs the service
 * again, so each check of alarms or notifications follows a runService. next computes the expected
 * time of the daily alarms.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;

public class ReminderTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Created on the first started intent and reused, so later intents reach the same service
     * instance, as they would on a device.
     */
    private ServiceController<ServiceAlive> service;

    @Test
    public void startingTheAppArmsTheReminderAndNewsAlarms() {
        signIn();
        runService();
        // Compares whole minutes, because next keeps the current milliseconds while the app's
        // trigger time need not. The reminder is due at the next 8:30 and the news alert at the
        // next 19:17.
        assertEquals(next(8, 30) / 60000, alarm("NOT_NEW").getTriggerAtMs() / 60000);
        assertEquals(next(19, 17) / 60000, alarm("NEWS_ALERT").getTriggerAtMs() / 60000);
    }

    @Test
    public void theDailyReminderOpensTheApp() {
        signIn();
        runService();
        fire("NOT_NEW");
        // The daily reminder uses notification id 0. Its title is one of welcome_titles, and its
        // content intent opens ActivityLogin carrying that id.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.welcome_titles))
                .contains(shadowOf(shown).getContentTitle().toString()));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityLogin.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("com.jalbemex.alive.NOTIF_ID", -1));
        // Firing the reminder arms it again for the next day.
        assertNotNull(alarm("NOT_NEW"));
    }

    @Test
    public void newContentBringsANewsNotificationThatOpensTheAlerts() {
        signIn();
        runService();
        fire("NEWS_ALERT");
        // With nothing new in the database, the news alarm shows no notification with id 1.
        assertNull(shadowOf(notifications).getNotification(1));

        // Seeding a program gives the news check something new to report.
        ProgramsTest.seedProgram("Walks", 1);
        idle();
        fire("NEWS_ALERT");
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.alive_news), shadowOf(shown).getContentTitle().toString());
        // Follows the content intent through ActivityLogin into ActivityMain, which is expected to
        // open on the alerts screen.
        main = start(ActivityMain.class, shadowOf(start(ActivityLogin.class,
                shadowOf(shown.contentIntent).getSavedIntent()).get()).getNextStartedActivity()).get();
        assertTrue(screen() instanceof AlertsFragment);
    }

    @Test
    public void waterRemindersComeInsideTheirWindowAndDismissingReschedules() throws PendingIntent.CanceledException {
        signIn();
        main.findViewById(R.id.water_title).performClick();
        idle();
        click(screen().getView(), R.id.img_alert);
        ((EditText) screen().getView().findViewById(R.id.edt_interval)).setText("45");
        ((Switch) screen().getView().findViewById(R.id.sw_alarms)).setChecked(true);
        main.onBackPressed();
        idle();
        runService();
        long due = alarm("WATER_ALERT").getTriggerAtMs();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(due);
        int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        // Minutes 480 to 1320 are 8:00 to 22:00. The next water alarm must fall inside that window
        // and in the future.
        assertTrue(minute >= 480 && minute <= 1320 && due > System.currentTimeMillis());

        fire("WATER_ALERT");
        Notification shown = shadowOf(notifications).getNotification(2);
        // Once a water alarm has fired it is not re-armed until the notification is dismissed.
        assertNull(alarm("WATER_ALERT"));
        // Sending the delete intent stands for the user dismissing the notification. The service
        // run that follows schedules the next water alarm.
        shown.deleteIntent.send();
        idle();
        runService();
        assertNotNull(alarm("WATER_ALERT"));
    }

    @Test
    public void turningRemindersOffInSettingsCancelsTheirAlarms() {
        signIn();
        runService();
        // Settings row 1 controls only the daily reminder and row 2 the news alert, so each one is
        // cancelled on its own.
        switchOff(1);
        assertNull(alarm("NOT_NEW"));
        assertNotNull(alarm("NEWS_ALERT"));
        switchOff(2);
        assertNull(alarm("NEWS_ALERT"));
    }

    @Test
    public void theMoodWidgetOpensTheMoodCheckerAndShowsTheLastCheck() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetAlive.class, R.layout.widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // Before any mood check, the widget's last-mood line is empty.
        assertEquals("", text(widget, R.id.last_mood));
        widget.findViewById(R.id.mood_4).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the fourth mood starts the app with Mood set to 4, and after sign-in the mood
        // checker opens.
        assertEquals(4, open.getIntExtra("Mood", 0));

        main = start(ActivityMain.class, signInOn(openLogin(open), EMAIL)).get();
        assertTrue(screen() instanceof MoodCheckerFragment);
        click(screen().getView(), R.id.btn_add);
        long checked = read(DbPaths.moodRef(uid())).getChildren().iterator().next().getValue(Mood.class).getTimestampCreated();
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // After a check, the widget shows the check's timestamp formatted as a relative date.
        assertEquals(app.getString(R.string.last_mood_check, AppUtils.formatRelativeDate(app, checked)),
                text(widget, R.id.last_mood));
    }

    @Test
    public void theGardenWidgetDrawsTheGardenAndOpensTheApp() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetGarden.class, R.layout.widget_g);
        // Gives the widget id provider info with a size, which the shadow widget manager does not
        // create by itself.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetGarden.class);
        info.minWidth = 110;
        info.minHeight = 110;
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(id, info);
        signIn();
        menu(R.id.action_mood);
        click(screen().getView(), R.id.btn_add);
        ImageView garden = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.img_garden);
        // A mood check is expected to redraw the widget's garden as a bitmap. Tapping it starts
        // ActivityLogin.
        assertTrue(garden.getDrawable() instanceof BitmapDrawable);
        garden.performClick();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Turns a settings switch off: ActivityMain restarts, and its start reschedules the alarms. */
    void switchOff(int position) {
        drawer(R.id.nav_settings);
        ProfileTest.list(screen().getView()).getChildAt(position).performClick();
        idle();
        // Turning a switch off finishes ActivityMain. The restart that follows, and the service
        // run it causes, reschedule the alarms without the one that was switched off.
        assertTrue(main.isFinishing());
        main = start(ActivityMain.class, shadowOf(main).getNextStartedActivity()).get();
        runService();
    }

    /** Runs the services the program started, as Android runs a started service. */
    void runService() {
        Intent started;
        // Takes started-service intents one at a time until none are left, idling after each
        // because a service run can start the service again.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(ServiceAlive.class, started).create();
            service.withIntent(started).startCommand(0, 1);
            idle();
        }
    }

    /** The alarm set for the given action, or null. */
    ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (("com.jalbemex.alive." + action).equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm;
        return null;
    }

    /** The alarm goes off: Android sends its broadcast, and the receiver starts the service. */
    void fire(String action) {
        shadowOf(alarms).fireAlarm(alarm(action));
        idle();
        runService();
    }

    /**
     * Returns today at hour:minute:00, or the same time tomorrow if that has already passed. At
     * 20:00, next(19, 17) gives tomorrow at 19:17.
     */
    static long next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis()) at.add(Calendar.DATE, 1);
        return at.getTimeInMillis();
    }
}
