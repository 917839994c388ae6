/*
 * Drives the food, sleep and sport trackers through the UI under Robolectric and checks both the
 * screens and what DbPaths stored for the signed-in uid. Each test signs in, usually seeds a coin
 * balance, opens a tracker from its dashboard title, then uses the history list, the editor,
 * dialogs and the menu. The coin counts show the rules: adding or editing an entry for today costs
 * nothing, deleting today's entry costs one coin, adding for yesterday costs three, and changing
 * older entries costs two. Loading and UI updates run on the main looper, so steps are separated
 * by idle or idleFor before rows, charts or stored data are read.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.data.Sleep;
import com.jalbemex.alive.data.Sport;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;


import lecho.lib.hellocharts.view.LineChartView;

/** Food, sleep and sport, reached from the dashboard's titles. */
public class TrackerTest extends AppTest {


    /** Signs in with the given coins and opens a tracker's history from its dashboard title. */
    private View open(int title, int coins) {
        signIn();
        // The balance is seeded before the dashboard is used, so coin checks in a test start from
        // this known count.
        seedCoins(coins);
        idle();
        // The tracker's title view on the dashboard is the way into its history screen.
        click(screen().getView(), title);
        return screen().getView();
    }

    /** Opens a picker of the sleep or sport editor, types hhmm on it and presses OK. */
    private void pick(int field, String hhmm) {
        click(screen().getView(), field);
        // The time picker is a framework DialogFragment found under tag "1", so it is looked up in
        // the activity's framework fragment manager.
        android.app.DialogFragment picker = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("1");
        View dial = picker.getView();
        for (char c : hhmm.toCharArray()) {
            // Each character must be a digit: its key code is KEYCODE_0 plus its offset from '0',
            // so "2230" sends keys 2, 2, 3, 0, each as a down and up event.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            dial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // OK is pressed on the dial's own view, which closes the picker and hands the typed time
        // to the editor.
        click(dial, com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
    }

    /** A tracker's library icon opens the library on the tracker's topic. */
    private void libraryIconOpensTopic(int title, String key) {
        open(title, 0);
        click(screen().getView(), R.id.img_lib);
        assertTrue(screen() instanceof LibraryFragment);
        assertEquals(key, screen().getArguments().getString("curKey"));
    }

    /** List rows once the history has had 100 ms to load. */
    private int settledRows(int list) {
        // The history loads asynchronously, so rows are only counted after a 100 ms wait.
        idleFor(100);
        return rows(list);
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have views, so the list scrolls to the position and waits before
        // asking the layout manager for it.
        list.scrollToPosition(position);
        idleFor(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static Food food(String keys, long daysAgo) {
        Food f = new Food(keys, "");
        // Moves the creation time back by whole days, e.g. daysAgo 3 makes the entry three DAY
        // lengths older than now.
        f.setTimestampCreated(f.getTimestampCreated() - daysAgo * DAY);
        // The sort value is the negated creation time, so a newer entry gets a smaller value than
        // an older one.
        f.setNewFirst(-f.getTimestampCreated());
        return f;
    }

    // food

    @Test
    public void addFood() {
        // Ten coins are seeded so the final check can show that adding today's entry left the
        // balance unchanged.
        open(R.id.food_title, 10);
        assertTrue(screen() instanceof FoodHistoryFragment);
        main.fab.performClick();
        idleFor(500);
        View editor = screen().getView();
        assertTrue(tapText(editor, "fruit"));
        // Switches the editor to the bad items, so the next two taps are stored as minus keys.
        click(editor, R.id.btn_bad_food);
        assertTrue(tapText(editor, "soda"));
        assertTrue(tapText(editor, "chips"));
        // The score in the editor is read before saving; the history row must show the same value
        // afterwards.
        assertEquals("19", text(editor, R.id.val_score));
        type(R.id.edt_note, "lunch");
        click(editor, R.id.btn_add);

        // only() requires exactly one stored entry, so a duplicate save would also fail here.
        Food food = only(DbPaths.foodRef(uid()), Food.class);
        // The three tapped items are stored together as one comma-separated key string.
        assertEquals("1,31,37", food.getKeys());
        assertEquals("lunch", food.getNote());
        assertTrue(screen() instanceof FoodHistoryFragment);
        View row = ((RecyclerView) screen().getView().findViewById(R.id.rv_food)).getChildAt(0);
        assertEquals("19", text(row, R.id.txt_score));
        assertEquals("+ fruit", text(row, R.id.txt_keys_plus));
        assertEquals("- soda, chips", text(row, R.id.txt_keys_minus));
        // Still 10: adding an entry for today costs no coins.
        assertEquals(10, coins());
    }

    @Test
    public void addFoodForYesterdayCostsThreeCoins() {
        open(R.id.food_title, 10);
        // The add-old menu item opens a dialog whose positive button confirms the earlier date.
        menu(R.id.action_add_old);
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(500);
        click(screen().getView(), R.id.btn_add);
        long age = System.currentTimeMillis() - only(DbPaths.foodRef(uid()), Food.class).getTimestampCreated();
        // The entry must be dated one DAY back, with up to a minute allowed for the time between
        // saving and this check.
        assertTrue(age >= DAY && age < DAY + 60_000);
        // 10 - 7: adding an entry for yesterday costs three coins.
        assertEquals(7, coins());
    }

    @Test
    public void foodHistoryByTabWithChart() {
        signIn();
        // Entries 0, 10 and 60 days old let each tab show one more row than the tab before: 1, 2,
        // then 3.
        DbPaths.saveFood(food("1,2", 0), uid());
        DbPaths.saveFood(food("31", 10), uid());
        DbPaths.saveFood(food("", 60), uid());
        click(screen().getView(), R.id.food_title);
        assertEquals(1, settledRows(R.id.rv_food));
        selectTab(1);
        assertEquals(2, settledRows(R.id.rv_food));
        selectTab(2);
        assertEquals(3, settledRows(R.id.rv_food));
        LineChartView chart = screen().getView().findViewById(R.id.chartCounts);
        // The chart fills in after the rows, so it gets a longer wait before its points are read.
        idleFor(1000);
        // Point 6 of the first line and the first x label are checked; the 0.1 tolerance absorbs
        // float rounding.
        assertEquals(22f, chart.getLineChartData().getLines().get(0).getValues().get(6).getY(), 0.1f);
        assertEquals("X", new String(chart.getLineChartData().getAxisXBottom().getValues().get(0).getLabelAsChars()));
    }

    @Test
    public void editFoodFreeTodayAndDeleteForACoin() {
        open(R.id.food_title, 10);
        DbPaths.saveFood(food("1", 0), uid());
        idle();
        RecyclerView list = screen().getView().findViewById(R.id.rv_food);
        idleFor(100);
        // Tapping a row opens a dialog whose neutral button edits and negative button deletes.
        list.getChildAt(0).performClick();
        idle();
        // For today's entry, edit leads straight to the editor with no cost confirmation, unlike
        // the older entries below.
        press(DialogInterface.BUTTON_NEUTRAL);
        idleFor(500);
        assertTrue(screen() instanceof FoodEditFragment);
        type(R.id.edt_note, "second helping");
        click(screen().getView(), R.id.btn_add);
        assertEquals("second helping", only(DbPaths.foodRef(uid()), Food.class).getNote());
        // Editing today's entry leaves the balance at 10.
        assertEquals(10, coins());

        // After saving, the screen is a new history fragment, so its list is looked up again.
        list = screen().getView().findViewById(R.id.rv_food);
        idleFor(100);
        list.getChildAt(0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        // The positive button confirms the delete.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, read(DbPaths.foodRef(uid())).getChildrenCount());
        // 10 - 9: deleting costs one coin even for today's entry.
        assertEquals(9, coins());
    }

    @Test
    public void olderEntriesCostCoinsToEditOrDelete() {
        open(R.id.food_title, 10);
        // Entries one and three days old are both past today, so each change needs confirmation
        // and costs coins.
        DbPaths.saveFood(food("1", 1), uid());
        DbPaths.saveFood(food("2", 3), uid());
        idle();
        selectTab(2);
        RecyclerView list = screen().getView().findViewById(R.id.rv_food);
        idleFor(100);
        // The second row's edit button is hidden, while the first row can still be edited through
        // its dialog.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_edit).getVisibility());
        row(list, 0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEUTRAL);
        // For an older entry, the edit is confirmed a second time before the editor opens.
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(500);
        assertTrue(screen() instanceof FoodEditFragment);
        // 10 - 8: editing an older entry costs two coins.
        assertEquals(8, coins());
        main.onBackPressed();
        idle();
        // Going back returns to the first tab, so the all-entries tab is selected again before the
        // row is tapped.
        selectTab(2);
        list = screen().getView().findViewById(R.id.rv_food);
        idleFor(100);
        list.getChildAt(0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, read(DbPaths.foodRef(uid())).getChildrenCount());
        // 8 - 6: deleting an older entry costs two more coins, leaving one stored entry.
        assertEquals(6, coins());
    }

    @Test
    public void foodStatsByTab() {
        signIn();
        DbPaths.saveFood(food("1,2", 0), uid());
        DbPaths.saveFood(food("31", 10), uid());
        // The oldest entry is 200 days back here, and still counts in the third tab's total of 3.
        DbPaths.saveFood(food("", 200), uid());
        click(screen().getView(), R.id.food_title);
        menu(R.id.action_stats);
        assertTrue(screen() instanceof FoodStatsFragment);
        View stats = screen().getView();
        assertEquals(main.getString(R.string.stat_total, 1), text(stats, R.id.val_total));
        selectTab(1);
        assertEquals(main.getString(R.string.stat_total, 2), text(stats, R.id.val_total));
        selectTab(2);
        assertEquals(main.getString(R.string.stat_total, 3), text(stats, R.id.val_total));
        // The expected text is built from the same string resource and floats, so its number
        // formatting matches the screen's.
        assertEquals(main.getString(R.string.stat_avg_d_f, 3 / 365f, 61 / 3f), text(stats, R.id.val_avg_d));
        // Only the monthly average's visibility is checked on this tab.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.val_avg_m).getVisibility());
    }

    @Test
    public void foodLibraryIcon() {
        libraryIconOpensTopic(R.id.food_title, "food");
    }

    // sleep

    @Test
    public void addSleep() {
        open(R.id.sleep_title, 10);
        assertTrue(screen() instanceof SleepHistoryFragment);
        main.fab.performClick();
        idle();
        // Bedtime 22:30 and a duration of 7 h 30 min, typed on the two pickers in turn.
        pick(R.id.actionTime, "2230");
        pick(R.id.actionDuration, "0730");
        type(R.id.edt_note, "deep");
        click(screen().getView(), R.id.btn_add);

        Sleep sleep = only(DbPaths.sleepRef(uid()), Sleep.class);
        // 7 h 30 min is stored as 450 minutes.
        assertEquals(450, sleep.getDurate());
        assertEquals("deep", sleep.getNote());
        java.util.Calendar bed = java.util.Calendar.getInstance();
        bed.setTimeInMillis(sleep.getTimestampCreated());
        // The created timestamp keeps the picked bedtime, 22:30, in the device's time zone.
        assertEquals(22, bed.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, bed.get(java.util.Calendar.MINUTE));
        View row = ((RecyclerView) screen().getView().findViewById(R.id.rv_sleep)).getChildAt(0);
        assertEquals("93", text(row, R.id.txt_percent));
    }

    @Test
    public void addSleepForYesterdayCostsThreeCoins() {
        open(R.id.sleep_title, 10);
        menu(R.id.action_add_old);
        press(DialogInterface.BUTTON_POSITIVE);
        click(screen().getView(), R.id.btn_add);
        long age = System.currentTimeMillis() - only(DbPaths.sleepRef(uid()), Sleep.class).getTimestampCreated();
        assertTrue(age >= DAY && age < DAY + 60_000);
        assertEquals(7, coins());
    }

    @Test
    public void sleepHistoryByTabWithChart() {
        signIn();
        long now = System.currentTimeMillis();
        // Two entries today, then one at 10 and one at 60 days, so the tabs show 2, 3 and 4 rows.
        DbPaths.saveSleep(new Sleep(now, 420, ""), uid());
        DbPaths.saveSleep(new Sleep(now, 60, ""), uid());
        DbPaths.saveSleep(new Sleep(now - 10 * DAY, 400, ""), uid());
        DbPaths.saveSleep(new Sleep(now - 60 * DAY, 400, ""), uid());
        click(screen().getView(), R.id.sleep_title);
        assertEquals(2, settledRows(R.id.rv_sleep));
        selectTab(1);
        assertEquals(3, settledRows(R.id.rv_sleep));
        selectTab(2);
        assertEquals(4, settledRows(R.id.rv_sleep));
        LineChartView chart = screen().getView().findViewById(R.id.chartCounts);
        idleFor(1000);
        // 8 matches today's 420 + 60 = 480 minutes read as hours.
        assertEquals(8f, chart.getLineChartData().getLines().get(0).getValues().get(6).getY(), 0.1f);
    }

    @Test
    public void editAndDeleteSleep() {
        open(R.id.sleep_title, 10);
        DbPaths.saveSleep(new Sleep(System.currentTimeMillis(), 420, "short"), uid());
        idleFor(100);
        ((RecyclerView) screen().getView().findViewById(R.id.rv_sleep)).getChildAt(0).performClick();
        idle();
        // Today's sleep entry opens the editor directly; the pickers keep working there.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof SleepFragment);
        pick(R.id.actionDuration, "0800");
        click(screen().getView(), R.id.btn_add);
        // 08:00 on the duration picker is saved as 480 minutes.
        assertEquals(480, only(DbPaths.sleepRef(uid()), Sleep.class).getDurate());
        idleFor(100);
        ((RecyclerView) screen().getView().findViewById(R.id.rv_sleep)).getChildAt(0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, read(DbPaths.sleepRef(uid())).getChildrenCount());
        // Editing today's entry was free; only the delete took a coin, 10 - 9.
        assertEquals(9, coins());
    }

    @Test
    public void sleepStatsByTab() {
        signIn();
        long now = System.currentTimeMillis();
        DbPaths.saveSleep(new Sleep(now, 420, ""), uid());
        DbPaths.saveSleep(new Sleep(now - 10 * DAY, 400, ""), uid());
        click(screen().getView(), R.id.sleep_title);
        menu(R.id.action_stats);
        assertTrue(screen() instanceof SleepStatsFragment);
        View stats = screen().getView();
        assertEquals(main.getString(R.string.stat_total, 1), text(stats, R.id.val_total));
        selectTab(1);
        assertEquals(main.getString(R.string.stat_total, 2), text(stats, R.id.val_total));
    }

    @Test
    public void sleepLibraryIcon() {
        libraryIconOpensTopic(R.id.sleep_title, "sleep");
    }

    // sport

    @Test
    public void addSport() {
        open(R.id.sport_title, 10);
        assertTrue(screen() instanceof SportHistoryFragment);
        main.fab.performClick();
        idle();
        // A duration of 00:45 is typed and saved as 45 minutes.
        pick(R.id.actionDuration, "0045");
        type(R.id.edt_note, "run");
        click(screen().getView(), R.id.btn_add);
        Sport sport = only(DbPaths.sportRef(uid()), Sport.class);
        assertEquals(45, sport.getDurate());
        assertEquals("run", sport.getNote());
        assertTrue(screen() instanceof SportHistoryFragment);
    }

    @Test
    public void addSportForYesterdayCostsThreeCoins() {
        open(R.id.sport_title, 10);
        menu(R.id.action_add_old);
        press(DialogInterface.BUTTON_POSITIVE);
        click(screen().getView(), R.id.btn_add);
        long age = System.currentTimeMillis() - only(DbPaths.sportRef(uid()), Sport.class).getTimestampCreated();
        // The same three-coin price for a back-dated entry holds for sport.
        assertTrue(age >= DAY && age < DAY + 60_000);
        assertEquals(7, coins());
    }

    @Test
    public void sportHistoryByTabWithChart() {
        signIn();
        long now = System.currentTimeMillis();
        DbPaths.saveSport(new Sport(now, 30, ""), uid());
        DbPaths.saveSport(new Sport(now - 10 * DAY, 60, ""), uid());
        DbPaths.saveSport(new Sport(now - 60 * DAY, 60, ""), uid());
        click(screen().getView(), R.id.sport_title);
        assertEquals(1, settledRows(R.id.rv_sport));
        selectTab(1);
        assertEquals(2, settledRows(R.id.rv_sport));
        selectTab(2);
        assertEquals(3, settledRows(R.id.rv_sport));
        LineChartView chart = screen().getView().findViewById(R.id.chartCounts);
        // Unlike the food chart's first label, the sport chart's last x label is expected not to
        // be "X".
        assertNotEquals("X", new String(chart.getLineChartData().getAxisXBottom().getValues().get(6).getLabelAsChars()));
    }

    @Test
    public void editAndDeleteSport() {
        open(R.id.sport_title, 10);
        DbPaths.saveSport(new Sport(System.currentTimeMillis(), 30, "walk"), uid());
        idleFor(100);
        ((RecyclerView) screen().getView().findViewById(R.id.rv_sport)).getChildAt(0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof SportFragment);
        type(R.id.edt_note, "long walk");
        click(screen().getView(), R.id.btn_add);
        assertEquals("long walk", only(DbPaths.sportRef(uid()), Sport.class).getNote());
        idleFor(100);
        ((RecyclerView) screen().getView().findViewById(R.id.rv_sport)).getChildAt(0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, read(DbPaths.sportRef(uid())).getChildrenCount());
        // 10 - 9: one coin for deleting today's sport entry; the free edit before it left the
        // balance unchanged.
        assertEquals(9, coins());
    }

    @Test
    public void changingTheTimeOfYesterdaysSportKeepsItsDay() {
        open(R.id.sport_title, 10);
        // The entry is one DAY old, so its edit has to be confirmed first.
        DbPaths.saveSport(new Sport(System.currentTimeMillis() - DAY, 30, "walk"), uid());
        idleFor(100);
        ((RecyclerView) screen().getView().findViewById(R.id.rv_sport)).getChildAt(0).performClick();
        idle();
        press(DialogInterface.BUTTON_NEUTRAL);
        // Confirms the edit of yesterday's entry before the editor opens.
        press(DialogInterface.BUTTON_POSITIVE);
        pick(R.id.actionTime, "0630");
        click(screen().getView(), R.id.btn_add);
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(only(DbPaths.sportRef(uid()), Sport.class).getTimestampCreated());
        // Only the time of day changes: the entry stays one calendar day back and now starts at
        // 06:30, i.e. 390 minutes.
        assertEquals(1, AppUtils.dayDifference(System.currentTimeMillis(), saved.getTimeInMillis()));
        assertEquals(6 * 60 + 30, saved.get(Calendar.HOUR_OF_DAY) * 60 + saved.get(Calendar.MINUTE));
    }

    @Test
    public void sportStatsByTab() {
        signIn();
        long now = System.currentTimeMillis();
        DbPaths.saveSport(new Sport(now, 30, ""), uid());
        DbPaths.saveSport(new Sport(now - 10 * DAY, 60, ""), uid());
        click(screen().getView(), R.id.sport_title);
        menu(R.id.action_stats);
        assertTrue(screen() instanceof SportStatsFragment);
        View stats = screen().getView();
        assertEquals(main.getString(R.string.stat_total, 1), text(stats, R.id.val_total));
        selectTab(1);
        assertEquals(main.getString(R.string.stat_total, 2), text(stats, R.id.val_total));
    }

    @Test
    public void sportLibraryIcon() {
        libraryIconOpensTopic(R.id.sport_title, "sport");
    }

    @Test
    public void notesAreEncryptedWhenLocalEncryptionIsOn() {
        // The preferences are written with commit before the UI starts, so the editor sees
        // encryption switched on from its first save.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hLocalEncryption", true).putString("hPrivateKey", "k3y").commit();
        // No coins are seeded: adding today's entries still costs nothing.
        open(R.id.food_title, 0);
        main.fab.performClick();
        idleFor(500);
        type(R.id.edt_note, "secret");
        click(screen().getView(), R.id.btn_add);
        // The stored note differs from what was typed, while the history row below decrypts it
        // back to the plain text.
        assertNotEquals("secret", only(DbPaths.foodRef(uid()), Food.class).getNote());
        idleFor(100);
        View row = ((RecyclerView) screen().getView().findViewById(R.id.rv_food)).getChildAt(0);
        assertEquals("secret", text(row, R.id.txt_note));
        // Back returns to the dashboard, so the sleep and sport titles can be clicked next.
        main.onBackPressed();
        idle();
        click(screen().getView(), R.id.sleep_title);
        main.fab.performClick();
        idle();
        type(R.id.edt_note, "secret");
        click(screen().getView(), R.id.btn_add);
        assertNotEquals("secret", only(DbPaths.sleepRef(uid()), Sleep.class).getNote());
        main.onBackPressed();
        idle();
        click(screen().getView(), R.id.sport_title);
        main.fab.performClick();
        idle();
        type(R.id.edt_note, "secret");
        click(screen().getView(), R.id.btn_add);
        // The same check covers sport, so all three trackers encrypt their notes when saving.
        assertNotEquals("secret", only(DbPaths.sportRef(uid()), Sport.class).getNote());
    }
}
