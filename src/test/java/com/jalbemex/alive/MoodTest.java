/*
 * Exercises the mood checker, history and statistics screens through the UI and checks the mood
 * records stored under the user's path. seedMood writes past moods as raw maps so tests can date
 * them freely. onlyMood reads back a single stored mood and fails unless exactly one exists. The
 * assertions show each mood_N button storing level N − 1, and a tapped word setting a 1 in one
 * comma-separated slot of keys. Short waits follow screen changes so that lists and word choices
 * have loaded before they are read.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.view.LineChartView;

public class MoodTest extends AppTest {


    /** A mood of an earlier day, stored as the checker stores one. */
    private void seedMood(int daysAgo, int level) {
        // The time is now minus whole DAYs, so the entry lands on the day daysAgo back.
        long time = System.currentTimeMillis() - daysAgo * DAY;
        Map<String, Object> mood = new HashMap<>();
        mood.put("level", level);
        mood.put("keys", ",,,");
        mood.put("note", "");
        mood.put("timestampCreated", time);
        // newFirst holds the negated time, so a later mood has a smaller value. The two time
        // fields are written from the same time.
        mood.put("newFirst", -time);
        DbPaths.moodRef(uid()).push().setValue(mood);
        // Idling lets the write settle before the screen under test reads the path.
        idle();
    }

    private Mood onlyMood() {
        DataSnapshot moods = read(DbPaths.moodRef(uid()));
        // Fails unless exactly one mood is stored, so a save that duplicated an entry would show
        // up here.
        assertEquals(1, moods.getChildrenCount());
        return moods.getChildren().iterator().next().getValue(Mood.class);
    }

    /** Opens the checker from the dashboard menu and waits for its words. */
    private View openChecker() {
        menu(R.id.action_mood);
        // The 500 ms wait lets the checker load the words that tapText looks for.
        idleFor(500);
        assertTrue(screen() instanceof MoodCheckerFragment);
        return screen().getView();
    }

    private static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private int rows() {
        // A short wait lets the list's adapter take in the latest data before its items are
        // counted.
        idleFor(100);
        return ((RecyclerView) screen().getView().findViewById(R.id.rv_mood)).getAdapter().getItemCount();
    }

    @Test
    public void logAMood() {
        signIn();
        View checker = openChecker();
        click(checker, R.id.mood_5);
        assertTrue(tapText(checker, "calm"));
        ((EditText) checker.findViewById(R.id.edt_note)).setText("sunny day");
        click(checker, R.id.btn_add);

        Mood mood = onlyMood();
        // mood_5 stores level 4, and tapping "calm" turns the keys ",,," into ",,,1".
        assertEquals(4, mood.getLevel());
        assertEquals(",,,1", mood.getKeys());
        assertEquals("sunny day", mood.getNote());
        assertTrue(screen() instanceof MoodHistoryFragment);
        TextView note = screen().getView().findViewById(R.id.txt_note);
        assertEquals("sunny day", note.getText().toString());
        // Back from history reaches the dashboard, whose mood note must include the first mood
        // note string.
        main.onBackPressed();
        idle();
        assertTrue(((TextView) screen().getView().findViewById(R.id.txt_mood_note)).getText().toString()
                .contains(main.getString(R.string.mood_note_1)));
    }

    @Test
    public void lowLevelsPickBadWordsAndTheNoteIsEncryptedWhenAsked() {
        // Local encryption and a private key are set in the default preferences before sign-in, so
        // the session starts with them on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hLocalEncryption", true).putString("hPrivateKey", "k3y").commit();
        signIn();
        click(screen().getView(), R.id.mood_title);
        click(screen().getView(), R.id.mood_body);
        menu(R.id.action_add);
        idleFor(500);
        View checker = screen().getView();
        // mood_2 gives level 1. The second wait lets the word list change before "tired" is
        // tapped.
        click(checker, R.id.mood_2);
        idleFor(500);
        assertTrue(tapText(checker, "tired"));
        ((EditText) checker.findViewById(R.id.edt_note)).setText("secret");
        main.fab.performClick();
        idle();

        Mood mood = onlyMood();
        assertEquals(1, mood.getLevel());
        assertEquals("1,,,", mood.getKeys());
        // The stored note differs from the plain text, while the history screen shows it
        // decrypted.
        assertNotEquals("secret", mood.getNote());
        assertEquals("secret", ((TextView) screen().getView().findViewById(R.id.txt_note)).getText().toString());
    }

    @Test
    public void widgetButtonPresetsTheLevel() {
        // A Mood extra of 1, as sent from the widget, must open the checker with level 0 already
        // chosen; it is saved without any tap on a level.
        Intent fromWidget = new Intent().putExtra("Mood", 1);
        Intent next = signInOn(openLogin(fromWidget), EMAIL);
        main = start(ActivityMain.class, next).get();
        idleFor(500);
        assertTrue(screen() instanceof MoodCheckerFragment);
        click(screen().getView(), R.id.btn_add);
        assertEquals(0, onlyMood().getLevel());
    }

    @Test
    public void historyByTabWithItsChart() {
        signIn();
        seedMood(0, 3);
        seedMood(2, 1);
        seedMood(10, 0);
        seedMood(40, 4);
        click(screen().getView(), R.id.mood_title);
        click(screen().getView(), R.id.mood_body);
        assertTrue(screen() instanceof MoodHistoryFragment);
        // Moods at 0, 2, 10 and 40 days give 2, 3 and 4 rows across the three tabs.
        assertEquals(2, rows());
        selectTab(1);
        assertEquals(3, rows());
        selectTab(2);
        assertEquals(4, rows());

        LineChartView chart = screen().getView().findViewById(R.id.chartCounts);
        java.util.List<AxisValue> days = chart.getLineChartData().getAxisXBottom().getValues();
        // Axis point 0 is six days back, has no mood and is labelled X. Points 4 and 6, two days
        // back and today, have moods and other labels.
        assertEquals("X", new String(days.get(0).getLabelAsChars()));
        assertNotEquals("X", new String(days.get(4).getLabelAsChars()));
        assertNotEquals("X", new String(days.get(6).getLabelAsChars()));
    }

    @Test
    public void editTodaysMoodOnly() {
        signIn();
        seedMood(1, 0);
        View checker = openChecker();
        click(checker, R.id.mood_3);
        click(checker, R.id.btn_add);
        selectTab(2);
        RecyclerView list = screen().getView().findViewById(R.id.rv_mood);
        assertEquals(2, rows());
        View today = list.getChildAt(0);
        View yesterday = list.getChildAt(1);
        // Yesterday's row hides its edit button and takes no clicks; only today's mood can be
        // changed.
        assertEquals(View.GONE, yesterday.findViewById(R.id.btn_edit).getVisibility());
        assertFalse(yesterday.hasOnClickListeners());

        today.performClick();
        idle();
        // The click asks first. After confirming, the checker opens in modify mode.
        confirm();
        idleFor(500);
        View editor = screen().getView();
        assertEquals(main.getString(R.string.modify), ((TextView) editor.findViewById(R.id.btn_add)).getText().toString());
        click(editor, R.id.mood_4);
        ((EditText) editor.findViewById(R.id.edt_note)).setText("better now");
        click(editor, R.id.btn_add);

        DataSnapshot moods = read(DbPaths.moodRef(uid()));
        // There are still two moods: the edit replaced today's record instead of adding one, and
        // mood_4 stored level 3.
        assertEquals(2, moods.getChildrenCount());
        boolean found = false;
        for (DataSnapshot s : moods.getChildren()) {
            Mood m = s.getValue(Mood.class);
            if ("better now".equals(m.getNote())) {
                assertEquals(3, m.getLevel());
                found = true;
            }
        }
        assertTrue(found);
        assertTrue(screen() instanceof MoodHistoryFragment);
    }

    @Test
    public void libraryIconOpensTheLibrary() {
        signIn();
        click(screen().getView(), R.id.mood_title);
        click(screen().getView(), R.id.mood_body);
        click(screen().getView(), R.id.img_lib);
        assertTrue(screen() instanceof LibraryFragment);
        // The library opens on one of these four topics, passed as the curKey argument.
        assertTrue(Arrays.asList("happiness", "health", "psychology", "stress")
                .contains(screen().getArguments().getString("curKey")));
    }

    @Test
    public void statisticsPerTab() {
        signIn();
        seedMood(0, 4);
        seedMood(1, 2);
        seedMood(20, 0);
        // Moods at 0, 1, 20 and 200 days give totals of 2 in the first tab, 3 in the second and 4
        // in the third.
        seedMood(200, 1);
        click(screen().getView(), R.id.mood_title);
        click(screen().getView(), R.id.mood_stat);
        assertTrue(screen() instanceof MoodStatsFragment);
        View stats = screen().getView();
        assertEquals(main.getString(R.string.stat_total, 2), ((TextView) stats.findViewById(R.id.val_total)).getText().toString());
        // The daily average is formatted from 2 / 7 and 4. The monthly average row is hidden in
        // tab 0 and shown in tab 2.
        assertEquals(main.getString(R.string.stat_avg_d, 2 / 7f, 4f), ((TextView) stats.findViewById(R.id.val_avg_d)).getText().toString());
        assertEquals(View.GONE, stats.findViewById(R.id.val_avg_m).getVisibility());
        selectTab(1);
        // The same stats view is kept, so its text fields update in place when the tab changes.
        assertEquals(main.getString(R.string.stat_total, 3), ((TextView) stats.findViewById(R.id.val_total)).getText().toString());
        selectTab(2);
        assertEquals(main.getString(R.string.stat_total, 4), ((TextView) stats.findViewById(R.id.val_total)).getText().toString());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.val_avg_m).getVisibility());
    }
}
