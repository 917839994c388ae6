/*
 * Drives the meditation, flow and water screens through the running UI under Robolectric, then
 * checks what reached the database, the coin balance, list rows and chart values. Most tests start
 * in open, which seeds 10 coins and optional entries before tapping a dashboard title, so coin
 * assertions count down from 10. The history tests rely on chart point 6 being today and point 6 −
 * n being n days ago. The reminder tests follow one chain: leaving the alert screen starts a
 * service, the service schedules an alarm, and the alert action posts a notification whose tap
 * leads back to the intake screen.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbemex.alive.data.Flow;
import com.jalbemex.alive.data.Meditation;
import com.jalbemex.alive.data.Water;
import com.jalbemex.alive.data.WaterAlerts;
import com.jalbemex.alive.data.WaterGoal;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/** Meditation, flow and water, reached from the dashboard's titles. */
public class MindfulTest extends AppTest {


    /** Signs in with 10 coins and the given entries stored, then taps a dashboard title. */
    private void open(int title, Object... entries) {
        // Coins are seeded before the title tap so each screen opens with a balance of 10, the
        // base of cost checks such as 10 − 3 = 7.
        signIn();
        seedCoins(10);
        // Each Flow goes under the flow path and any other entry under the meditation path. push
        // gives every entry its own child key, so several entries on one day stay separate.
        for (Object entry : entries) {
            (entry instanceof Flow ? DbPaths.flowRef(uid()) : DbPaths.meditationRef(uid())).push().setValue(entry);
        }
        click(screen().getView(), title);
    }

    /**
     * Builds a meditation dated daysAgo whole days before now, with note "note N" so tests can
     * tell entries apart; med(1, 15) is 15 minutes stamped one DAY ago with note "note 1".
     */
    private static Meditation med(int daysAgo, int minutes) {
        return new Meditation(System.currentTimeMillis() - daysAgo * DAY, minutes, "note " + daysAgo);
    }

    /**
     * Same as med but for a flow entry, with the same time and note rules.
     */
    private static Flow flow(int daysAgo, int minutes) {
        return new Flow(System.currentTimeMillis() - daysAgo * DAY, minutes, "note " + daysAgo);
    }

    /**
     * The list is scrolled and idled first because findViewHolderForAdapterPosition returns null
     * for a position that has no laid-out holder yet.
     */
    private void row(int listId, int index) {
        RecyclerView list = (RecyclerView) view(listId);
        list.scrollToPosition(index);
        idle();
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /**
     * Reads the y-value of point index on the chart's first line. The assertions treat point 6 as
     * today and point 6 − n as n days ago, so flow(2, 20) shows at point 4.
     */
    private float chartDay(int index) {
        return ((LineChartView) view(R.id.chartCounts)).getLineChartData().getLines().get(0).getValues().get(index).getY();
    }

    // Meditation

    @Test
    public void addMeditation() {
        open(R.id.med_title);
        // The main activity's floating button starts a new entry for the section that is open.
        main.fab.performClick();
        idle();
        type(R.id.edt_note, "calm");
        click(screen().getView(), R.id.btn_add);
        // only reads the single stored meditation, and the save must also return to the history
        // screen.
        assertEquals("calm", only(DbPaths.meditationRef(uid()), Meditation.class).getNote());
        assertTrue(screen() instanceof MedHistoryFragment);
    }

    @Test
    public void addMeditationForYesterdayCostsThreeCoins() {
        open(R.id.med_title);
        // The add-old menu asks for a date, and the positive button accepts the default; the age
        // check shows this default is one day back.
        menu(R.id.action_add_old);
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen().getView(), R.id.btn_add);
        long age = System.currentTimeMillis() - only(DbPaths.meditationRef(uid()), Meditation.class).getTimestampCreated();
        // The entry must be at least one DAY old and less than a minute more, which leaves room
        // for the time the test itself takes.
        assertTrue(age >= DAY && age < DAY + 60_000);
        // The 10 seeded coins minus 3 for a past-day entry leave 7.
        assertEquals(7, coins());
    }

    @Test
    public void meditationHistoryByTabWithChart() {
        // Two entries today, one 10 days ago and one 60 days ago: each tab widens the range, so
        // the rows grow 2, 3, 4.
        open(R.id.med_title, med(0, 25), med(0, 5), med(10, 15), med(60, 15));
        assertEquals(2, rows(R.id.rv_med));
        selectTab(1);
        assertEquals(3, rows(R.id.rv_med));
        selectTab(2);
        assertEquals(4, rows(R.id.rv_med));
        // Point 6 sums today's minutes, 25 + 5 = 30. Point 5, yesterday, has no entry and reads 0.
        assertEquals(30f, chartDay(6), 0.1f);
        assertEquals(0f, chartDay(5), 0.1f);
    }

    /** Today's entry is edited for free; yesterday's is deleted for 2 coins. */
    @Test
    public void editAndDeleteMeditation() {
        open(R.id.med_title, med(0, 25), med(1, 15));
        // Row 0 is today's entry because the list is newest first. The neutral button opens it in
        // the editor with its note loaded.
        row(R.id.rv_med, 0);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("note 0", text(R.id.edt_note));
        type(R.id.edt_note, "deep");
        click(screen().getView(), R.id.btn_add);
        // Row 1 is yesterday's entry. The negative button asks to delete it and the positive one
        // confirms, at a cost of 2.
        row(R.id.rv_med, 1);
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("deep", only(DbPaths.meditationRef(uid()), Meditation.class).getNote());
        // 10 coins, minus 0 for today's edit and 2 for yesterday's delete, leave 8.
        assertEquals(8, coins());
    }

    @Test
    public void meditationStatsByTab() {
        open(R.id.med_title, med(0, 25), med(10, 15));
        menu(R.id.action_stats);
        assertTrue(screen() instanceof MedStatsFragment);
        // Tab 0 counts only today's entry; tab 1 reaches back far enough to add the 10-day-old
        // one.
        assertEquals("Total: 1", text(R.id.val_total));
        selectTab(1);
        assertEquals("Total: 2", text(R.id.val_total));
    }

    @Test
    public void meditationLibraryIcon() {
        open(R.id.med_title);
        // The library icon on the meditation screen must open the library screen.
        click(screen().getView(), R.id.img_lib);
        assertTrue(screen() instanceof LibraryFragment);
    }

    // Flow

    @Test
    public void addFlow() {
        open(R.id.flow_title);
        main.fab.performClick();
        idle();
        type(R.id.edt_note, "absorbed");
        click(screen().getView(), R.id.btn_add);
        // The note typed in the editor is stored on the single flow entry.
        assertEquals("absorbed", only(DbPaths.flowRef(uid()), Flow.class).getNote());
        assertTrue(screen() instanceof FlowHistoryFragment);
    }

    @Test
    public void addFlowForYesterdayCostsThreeCoins() {
        // Same path and price as for meditation: a past-day flow leaves 10 − 3 = 7 coins.
        open(R.id.flow_title);
        menu(R.id.action_add_old);
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen().getView(), R.id.btn_add);
        long age = System.currentTimeMillis() - only(DbPaths.flowRef(uid()), Flow.class).getTimestampCreated();
        assertTrue(age >= DAY && age < DAY + 60_000);
        assertEquals(7, coins());
    }

    @Test
    public void flowHistoryByTabWithChart() {
        // Entries at 0, 2, 10 and 60 days. The chart puts 40 at point 6 and 20 at point 4, two
        // days back.
        open(R.id.flow_title, flow(0, 40), flow(2, 20), flow(10, 15), flow(60, 15));
        assertEquals(2, rows(R.id.rv_flow));
        selectTab(1);
        assertEquals(3, rows(R.id.rv_flow));
        selectTab(2);
        assertEquals(4, rows(R.id.rv_flow));
        assertEquals(40f, chartDay(6), 0.1f);
        assertEquals(20f, chartDay(4), 0.1f);
    }

    /** Yesterday's entry is edited for 2 coins; today's is deleted for 1. */
    @Test
    public void editAndDeleteFlow() {
        open(R.id.flow_title, flow(0, 40), flow(1, 20));
        // Editing yesterday's row takes an extra positive press to accept the 2-coin charge before
        // the editor opens.
        row(R.id.rv_flow, 1);
        press(AlertDialog.BUTTON_NEUTRAL);
        press(AlertDialog.BUTTON_POSITIVE);
        type(R.id.edt_note, "deep");
        click(screen().getView(), R.id.btn_add);
        // Row 0, today's entry, is deleted for 1 coin, so 10 − 2 − 1 = 7 and only the edited entry
        // remains.
        row(R.id.rv_flow, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("deep", only(DbPaths.flowRef(uid()), Flow.class).getNote());
        assertEquals(7, coins());
    }

    @Test
    public void flowStatsByTab() {
        open(R.id.flow_title, flow(0, 40), flow(10, 15));
        menu(R.id.action_stats);
        assertTrue(screen() instanceof FlowStatsFragment);
        assertEquals("Total: 1", text(R.id.val_total));
        selectTab(1);
        assertEquals("Total: 2", text(R.id.val_total));
    }

    @Test
    public void flowLibraryIcon() {
        open(R.id.flow_title);
        click(screen().getView(), R.id.img_lib);
        assertTrue(screen() instanceof LibraryFragment);
    }

    // Water

    private DatabaseReference waterDay(long time) {
        // Water is stored as one node per local day, keyed by the decimal day number from
        // AppUtils.toLocalDayNumber, so every intake of a day shares one record.
        return DbPaths.waterRef(uid()).child(Integer.toString(AppUtils.toLocalDayNumber(time)));
    }

    @Test
    public void addWaterIntake() {
        open(R.id.water_title);
        // The add action opens the intake screen directly.
        menu(R.id.action_add);
        assertTrue(screen() instanceof FragWater);
        type(R.id.edt_qty, "0.5");
        type(R.id.edt_note, "lunch");
        click(screen().getView(), R.id.btn_add);
        Water day = read(waterDay(System.currentTimeMillis())).getValue(Water.class);
        assertEquals(Arrays.asList("lunch"), day.getNotes());
        // Quantities are stored in another unit. Converting the first stored step with unit 0 must
        // give back the 0.5 that was typed.
        assertEquals(0.5f, FragWater.toDisplayUnit(day.getSteps().get(0), 0), 0.001f);
        assertEquals(1, rows(R.id.rv_water));
    }

    @Test
    public void waterHistoryAgainstTheGoal() {
        signIn();
        DbPaths.waterGoalRef(uid()).setValue(new WaterGoal(0, 0, 70f, 2f, ""));
        Water today = new Water();
        // One display unit at unit 0 is turned back into storage as 1 / toDisplayUnit(1, 0), so
        // the day holds 1 against a goal of 2.
        today.getSteps().add(1f / FragWater.toDisplayUnit(1f, 0));
        today.getWhens().add(System.currentTimeMillis());
        today.getNotes().add("");
        today.setGoal(2f / FragWater.toDisplayUnit(1f, 0));
        waterDay(System.currentTimeMillis()).setValue(today);
        click(screen().getView(), R.id.water_title);
        assertEquals(1, rows(R.id.rv_water));
        // An intake of 1 against a goal of 2 shows as 50% on the first row, and chart point 6
        // holds today's 1.
        assertEquals("50%", ((TextView) ((RecyclerView) view(R.id.rv_water)).getChildAt(0).findViewById(R.id.lbl_day)).getText().toString());
        assertEquals(1f, chartDay(6), 0.01f);
        assertEquals("Your daily goal: 2.0 L", text(R.id.txt_goal));
    }

    @Test
    public void setWaterGoalFromWeight() {
        open(R.id.water_title);
        click(screen().getView(), R.id.txt_goal);
        assertTrue(screen() instanceof WaterGoalFragment);
        // A weight of 80 typed into edt_interval fills in a suggested goal of 3.5.
        type(R.id.edt_interval, "80");
        assertEquals("3.5", text(R.id.edt_goal));
        // After the switch to US ounces, the stored unit is 1 and the mass reads 176.4, which is
        // 80 at about 2.205 per kilogram.
        click(screen().getView(), R.id.rb_us_oz);
        type(R.id.edt_note, "Before meals");
        click(screen().getView(), R.id.btn_add);
        WaterGoal goal = read(DbPaths.waterGoalRef(uid())).getValue(WaterGoal.class);
        assertEquals("Before meals", goal.getNote());
        assertEquals(1, goal.getUnitVolume());
        assertEquals(176.4f, goal.getMass(), 0.1f);
        assertEquals(118.2f, goal.getGoal(), 0.1f);
    }

    @Test
    public void setWaterReminders() {
        open(R.id.water_title);
        click(screen().getView(), R.id.img_alert);
        assertTrue(screen() instanceof WaterAlertFragment);
        // The interval is typed, alarms are switched on and a window of 08:00 to 21:30 is picked
        // before the screen is left.
        type(R.id.edt_interval, "45");
        ((Switch) view(R.id.sw_alarms)).setChecked(true);
        pickTime(R.id.txt_start, "0800");
        pickTime(R.id.txt_end, "2130");
        // Earlier started services are cleared so that the next one read is the one started by
        // leaving the alert screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.onBackPressed();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.jalbemex.alive.WATER", started.getAction());
        // Running the service with that intent must schedule an alarm whose pending intent carries
        // the WATER_ALERT action.
        Robolectric.buildService(ServiceAlive.class, started).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.contains("com.jalbemex.alive.WATER_ALERT"));
        WaterAlerts alerts = read(DbPaths.waterAlertsRef(uid())).getValue(WaterAlerts.class);
        // Times are stored as minutes after midnight: 08:00 is 8 × 60 = 480 and 21:30 is 21 × 60 +
        // 30 = 1290.
        assertEquals(Arrays.asList(true, 45, 480, 1290), Arrays.asList(alerts.isActive(), alerts.getInterval(), alerts.getStart(), alerts.getEnd()));
    }

    /** Opens a time picker and types the time on the keyboard, then Enter. */
    private void pickTime(int id, String digits) {
        click(screen().getView(), id);
        // The start picker is found under tag "1"; any other id maps to tag "2".
        View picker = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag(id == R.id.txt_start ? "1" : "2")).getView();
        for (char c : (digits + "\n").toCharArray()) {
            // Digits map onto consecutive key codes from KEYCODE_0, so "0800" sends 0, 8, 0, 0 and
            // then Enter. Only key-up events are sent.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0';
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idle();
    }

    /** The water alarm posts a notification whose tap leads, through the login, to a new intake. */
    @Test
    public void waterNotificationOpensAnIntake() {
        // No sign-in comes first here; the service is started straight away with the alert action.
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), ServiceAlive.class).setAction("com.jalbemex.alive.WATER_ALERT");
        Robolectric.buildService(ServiceAlive.class, alarm).create().startCommand(0, 1);
        NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification has id 2. The saved intent of its content intent is what a tap
        // would launch.
        Intent tap = shadowOf(shadowOf(notes).getNotification(2).contentIntent).getSavedIntent();
        // That intent passes through the login with a sign-in, and the activity it leads to must
        // land on the intake screen.
        main = start(ActivityMain.class, signInOn(openLogin(tap), EMAIL)).get();
        assertTrue(screen() instanceof FragWater);
    }
}
