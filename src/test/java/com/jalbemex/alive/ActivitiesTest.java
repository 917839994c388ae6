package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbemex.alive.data.Diary;
import com.jalbemex.alive.data.Evaluation;
import com.jalbemex.alive.data.HActivity;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import lecho.lib.hellocharts.view.LineChartView;

/** Positive activities, the definition of happiness, the diary and the evaluation. */
public class ActivitiesTest extends AppTest {


    /**
     * Robolectric's spinner calls its listener inside every setSelection, even for the selected
     * item, which a device never does: ask for the real spinner while these tests run.
     */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private View row(int listId, int index) {
        RecyclerView list = (RecyclerView) view(listId);
        list.scrollToPosition(index);
        idle();
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the edit text of the open dialog and presses its positive button. */
    private static void write(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private float chartPoint(int index) {
        return ((LineChartView) view(R.id.chartCounts)).getLineChartData().getLines().get(0).getValues().get(index).getY();
    }

    // Activities

    @Test
    public void activitiesWithCountsAndChart() {
        signIn();
        long now = System.currentTimeMillis();
        DatabaseReference history = DbPaths.activitiesRef(uid()).child("history");
        history.child("1_" + now).setValue(now);
        history.child("1_" + (now - 1000)).setValue(now - 1000);
        history.child("3_" + (now - 2 * DAY)).setValue(now - 2 * DAY);
        drawer(R.id.nav_activity);
        assertEquals(8, rows(R.id.rv_activities));
        assertEquals(main.getString(R.string.act_try), ((TextView) row(R.id.rv_activities, 0).findViewById(R.id.txt_info)).getText().toString());
        assertEquals("Done 2 times, last Today", ((TextView) row(R.id.rv_activities, 1).findViewById(R.id.txt_info)).getText().toString());
        assertEquals(2f, chartPoint(6), 0.01f);
        assertEquals(1f, chartPoint(4), 0.01f);
    }

    @Test
    public void doAnActivity() {
        signIn();
        drawer(R.id.nav_activity);
        touchRow((RecyclerView) view(R.id.rv_activities), 2);
        assertTrue(screen() instanceof ActionFragment);
        assertEquals(main.getString(main.tasks[2].getHelpRes()), text(R.id.txt_help));
        click(screen().getView(), R.id.txt_more);
        assertTrue(dialog().isShowing());
        main.fab.performClick();
        idle();
        write("it could be worse");
        DataSnapshot notes = read(DbPaths.activitiesRef(uid()).child("2"));
        assertEquals("it could be worse", notes.getChildren().iterator().next().getValue(HActivity.class).getNote());
        assertEquals(1, read(DbPaths.activitiesRef(uid()).child("history")).getChildrenCount());
    }

    /** Today's note can be edited after a confirmation; an older one takes no tap. */
    @Test
    public void editTodaysActivityNote() {
        signIn();
        HActivity old = new HActivity(2, "old");
        old.setTimestampCreated(System.currentTimeMillis() - 2 * DAY);
        old.setNewFirst(-old.getTimestampCreated());
        DbPaths.saveActivity(old, uid());
        DbPaths.saveActivity(new HActivity(2, "new"), uid());
        drawer(R.id.nav_activity);
        touchRow((RecyclerView) view(R.id.rv_activities), 2);
        assertFalse(row(R.id.rv_act, 1).hasOnClickListeners());
        row(R.id.rv_act, 0).performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        write("newer");
        int newer = 0;
        for (DataSnapshot note : read(DbPaths.activitiesRef(uid()).child("2")).getChildren()) {
            if ("newer".equals(note.getValue(HActivity.class).getNote())) newer++;
        }
        assertEquals(1, newer);
    }

    @Test
    public void activityFromTheDashboardCard() {
        signIn();
        View card = screen().getView().findViewById(R.id.adviceHappy);
        int item = (int) card.getTag();
        card.performClick();
        idle();
        assertTrue(screen() instanceof ActionFragment);
        assertEquals(main.getString(main.tasks[item].getHelpRes()), text(R.id.txt_help));
        main.onBackPressed();
        idle();
        // type 2, done three times before the two newest, is counted and so not advised
        main.random = new java.util.Random() {
            @Override public int nextInt(int bound) { return 0; }
        };
        long now = System.currentTimeMillis();
        DatabaseReference history = DbPaths.activitiesRef(uid()).child("history");
        history.child("0_" + now).setValue(now);
        history.child("1_" + (now - 1000)).setValue(now - 1000);
        for (int day = 1; day <= 3; day++) history.child("2_" + (now - day * DAY)).setValue(now - day * DAY);
        idle();
        assertEquals(3, (int) screen().getView().findViewById(R.id.adviceHappy).getTag());
    }

    // Definition of happiness

    @Test
    public void defineHappiness() {
        signIn();
        DbPaths.saveDefinition("old<s!l>words<s!l>here", uid());
        drawer(R.id.nav_happy);
        assertEquals(1, rows(R.id.rv_defs));
        assertEquals("old", text(R.id.edt1));
        type(R.id.edt1, "family");
        type(R.id.edt2, "health");
        type(R.id.edt3, "friends");
        click(screen().getView(), R.id.btn_add);
        assertEquals(2, read(DbPaths.definitionsRef(uid())).getChildrenCount());
        assertEquals(2, rows(R.id.rv_defs));
        assertEquals("family\nhealth\nfriends", ((TextView) row(R.id.rv_defs, 0).findViewById(R.id.txt_note)).getText().toString());
    }

    @Test
    public void copyAndClapADefinition() {
        signIn();
        DbPaths.saveDefinition("love<s!l>work<s!l>play", uid());
        drawer(R.id.nav_happy);
        View definition = row(R.id.rv_defs, 0);
        definition.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("love\nwork\nplay", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ImageView clap = definition.findViewById(R.id.img_clap);
        clap.performClick();
        assertEquals(R.drawable.clapped, shadowOf(clap.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void happinessNeedsThreeWords() {
        signIn();
        drawer(R.id.nav_happy);
        type(R.id.edt1, "family");
        click(screen().getView(), R.id.btn_add);
        assertFalse(read(DbPaths.definitionsRef(uid())).exists());
        assertTrue(dialog().isShowing());
    }

    // Diary

    private DatabaseReference today() {
        return DbPaths.diaryEntryRef(uid(), AppUtils.toLocalDayNumber(System.currentTimeMillis()));
    }

    @Test
    public void writeADiaryEntry() {
        signIn();
        drawer(R.id.nav_diary);
        main.fab.performClick();
        idle();
        assertTrue(screen() instanceof DiaryFragment);
        type(R.id.txt_diary, "A good day");
        ((Spinner) view(R.id.sp_font)).setSelection(2);
        idle();
        ((Spinner) view(R.id.sp_size)).setSelection(6);
        idle();
        click(screen().getView(), R.id.txt_bold);
        click(screen().getView(), R.id.txt_italic);
        click(screen().getView(), R.id.img_color);
        dialog().getWindow().getDecorView().findViewWithTag("8").performClick();
        idle();
        click(screen().getView(), R.id.img_sticker);
        dialog().getWindow().getDecorView().findViewWithTag("5").performClick();
        idle();
        click(screen().getView(), R.id.btn_add);
        DataSnapshot day = read(today());
        assertEquals(1, day.getChildrenCount());
        Diary diary = day.getChildren().iterator().next().getValue(Diary.class);
        assertEquals("A good day", diary.getNote());
        assertEquals(2, diary.getFontId());
        assertEquals(6, diary.getFontSize());
        assertEquals(3, diary.getFontStyle());
        assertEquals(main.getResources().getColor(R.color.redA100), diary.getFontColor());
        assertEquals(5, diary.getSticker());
        assertTrue(screen() instanceof DiaryHistoryFragment);
    }

    @Test
    public void diaryEntryNeedsText() {
        signIn();
        drawer(R.id.nav_diary);
        main.fab.performClick();
        idle();
        click(screen().getView(), R.id.btn_add);
        assertTrue(screen() instanceof DiaryFragment);
        assertNotNull(((android.support.design.widget.TextInputLayout) view(R.id.wrp_text)).getError());
        assertFalse(read(today()).exists());
    }

    @Test
    public void diaryPictureFromTheGallery() throws Exception {
        signIn();
        drawer(R.id.nav_diary);
        main.fab.performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen().getView(), R.id.img_pic);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        java.io.File picture = java.io.File.createTempFile("gallery", ".png");
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        for (int i = 0; i < 50 && view(R.id.wrp_sample_pic).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        type(R.id.txt_diary, "with a picture");
        click(screen().getView(), R.id.btn_add);
        Diary diary = read(today()).getChildren().iterator().next().getValue(Diary.class);
        assertNotNull(diary.getImage());
    }

    private String marks(int day) {
        return ((TextView) row(R.id.rv_calendar, day).findViewById(R.id.txt_entries)).getText().toString();
    }

    /** The calendar shows the days with their entry counts; a day's entries open for edit and delete. */
    @Test
    public void diaryCalendarEditAndDelete() {
        signIn();
        seedCoins(10);
        int todayNum = AppUtils.toLocalDayNumber(System.currentTimeMillis());
        for (String note : new String[]{"one", "two"}) {
            Diary d = new Diary(System.currentTimeMillis());
            d.setNote(note);
            DbPaths.saveDiary(d, uid(), todayNum);
        }
        Diary older = new Diary(System.currentTimeMillis() - 3 * DAY);
        older.setNote("older");
        DbPaths.saveDiary(older, uid(), todayNum - 3);
        drawer(R.id.nav_diary);
        assertEquals("●", marks(0));
        assertEquals("●●", marks(1));
        assertEquals(2, rows(R.id.rv_diary));
        row(R.id.rv_diary, 0).performClick();
        idle();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof DiaryFragment);
        type(R.id.txt_diary, "edited");
        click(screen().getView(), R.id.btn_add);
        row(R.id.rv_diary, 1).performClick();
        idle();
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        DataSnapshot day = read(today());
        assertEquals(1, day.getChildrenCount());
        assertEquals("edited", day.getChildren().iterator().next().getValue(Diary.class).getNote());
        assertEquals(9, coins());
        row(R.id.rv_calendar, 0).performClick();
        idle();
        assertEquals(1, rows(R.id.rv_diary));
        assertNull(row(R.id.rv_diary, 0).getTag());
    }

    // Evaluation

    private void answerAll() {
        for (int q : new int[]{R.id.q1, R.id.q2, R.id.q3, R.id.q4, R.id.q5}) {
            view(q).findViewById(R.id.eval2).performClick();
        }
    }

    @Test
    public void fillAnEvaluation() {
        signIn();
        seedCoins(20);
        drawer(R.id.nav_eval);
        main.fab.performClick();
        idle();
        assertTrue(screen() instanceof EvalFragment);
        answerAll();
        type(R.id.edt_note, "fine");
        click(screen().getView(), R.id.btn_add);
        DataSnapshot all = read(DbPaths.evalRef(uid()));
        Evaluation eval = all.getChildren().iterator().next().getValue(Evaluation.class);
        assertEquals(30, eval.getQ1() + eval.getQ2() + eval.getQ3() + eval.getQ4() + eval.getQ5());
        assertEquals("fine", eval.getNote());
        assertEquals(20, coins());
        assertTrue(screen() instanceof EvalHistoryFragment);
        assertEquals(1, rows(R.id.rv_eval));
        assertEquals(30f, chartPoint(6), 0.01f);
    }

    /** A new evaluation within 30 days of the last costs 10 coins, after a confirmation. */
    @Test
    public void anotherEvaluationWithin30DaysCostsTenCoins() {
        signIn();
        seedCoins(20);
        DbPaths.saveEvaluation(new Evaluation(System.currentTimeMillis() - 10 * DAY, 7, 7, 7, 7, 7, ""), uid());
        drawer(R.id.nav_eval);
        main.fab.performClick();
        idle();
        assertTrue(screen() instanceof EvalHistoryFragment);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof EvalFragment);
        assertEquals(10, coins());
        click(screen().getView(), R.id.btn_add);
        assertTrue(screen() instanceof EvalFragment);
        assertEquals(1, read(DbPaths.evalRef(uid())).getChildrenCount());
    }
}
