/*
 * Drives the programs screens of the running app under Robolectric and checks both what the views
 * show and what lands in the database. Each test seeds programs with seedProgram and signs in
 * through AppTest helpers. It moves around with drawer and menu, answers dialogs, and then reads
 * DbPaths locations back to compare them with the screen. The static forms of openProgram and
 * runProgram take an AppTest, so other test classes can reach a program's detail or play screen
 * from whatever screen that test is on. Dialogs are found through ShadowDialog, so each step must
 * run after the dialog it answers is shown.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbemex.alive.data.BackHistory;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Programs: browse, details, start and drop, back, flag, play, create and edit. */
public class ProgramsTest extends AppTest {

    /** A program another user made, as the database holds it (counts are stored negated). */
    static String seedProgram(String name, int played) {
        // The map goes into the Program as its creation field, with a fixed timestamp under
        // "timestamp".
        HashMap<String, Object> created = new HashMap<>();
        created.put("timestamp", 1500000000000L);
        // Every seeded program has exactly these two steps. Tests rely on that: the detail screen
        // lists 2 steps, the playing entry has 2 item children, and finishing one step reads 50
        // percent.
        List<ProgItem> items = new ArrayList<>(Arrays.asList(new ProgItem("Walk", "Ten minutes", 0, 5),
                new ProgItem("Read", "One chapter", 1, 5)));
        // The owner id "u2" is not the signed-in user, so the program belongs to someone else.
        // That is why backing it writes history under "u2" and why it can be flagged.
        Program p = new Program(name, "About " + name, "", "Bob", "u2", created, items, true, 10, 20);
        // With played 12 stored as -12 and played 11 as -11, P12 sorts ahead of P11 in ascending
        // order, which matches the P12;P11;... order the first tab is expected to show.
        p.setPlayed(-played);
        // The returned key is what tests use to read the program's own paths back.
        return DbPaths.saveProgram(p);
    }

    /**
     * Reads names from the adapter rather than from child views, so rows that are not laid out
     * still count. Each name is followed by ';', and an empty adapter gives "".
     */
    static String names(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // The cast and the later cast to Program assume a FirebaseRecyclerAdapter over Program
        // items; any other adapter throws ClassCastException here.
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            sb.append(((Program) adapter.getItem(i)).getName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void browseProgramsByTabAndFilter() {
        // Twelve programs, played 1 to 12 times, are more than the ten rows the default tab shows,
        // so two must be left out.
        for (int i = 1; i <= 12; i++) seedProgram("P" + i, i);
        signIn();
        drawer(R.id.nav_programs);
        // Gives the list time to load from the database before its rows are read.
        idleFor(1000);
        assertTrue(screen() instanceof FragProgList);
        RecyclerView list = screen().getView().findViewById(R.id.rv_progs);
        // Ten rows, most played first: P1 and P2 are cut off.
        assertEquals("P12;P11;P10;P9;P8;P7;P6;P5;P4;P3;", names(list));
        assertEquals("P12", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        // The last-10 action is expected to list P10 down to P1, so here P11 and P12 are the ones
        // left out.
        menu(R.id.action_last_10);
        assertEquals("P10;P9;P8;P7;P6;P5;P4;P3;P2;P1;", names(list));
        // Showing all removes the ten-row cap. The status line formats the full count, 12, into
        // all_progs.
        menu(R.id.action_filter_all);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(String.format(main.getString(R.string.all_progs), 12),
                ((TextView) screen().getView().findViewById(R.id.txt_status)).getText().toString());
        ((TabLayout) screen().getView().findViewById(R.id.tab_filter)).getTabAt(1).select();
        idle();
        assertTrue(names(list).startsWith("P1;P2;P3;"));
    }

    @Test
    public void newProgramsFromAlerts() {
        // Seeds five programs. The list opened from the alert is expected to hold 3 rows, the same
        // number passed as the third argument to seedStats.
        for (int i = 1; i <= 5; i++) seedProgram("P" + i, i);
        seedStats(0, 0, 3, 0);
        signIn();
        menu(R.id.action_alerts);
        assertTrue(screen() instanceof AlertsFragment);
        ViewGroup alerts = screen().getView().findViewById(R.id.ll_alert);
        alerts.getChildAt(0).performClick();
        idleFor(1000);
        assertTrue(screen() instanceof FragProgList);
        RecyclerView list = screen().getView().findViewById(R.id.rv_progs);
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping the filter label widens the alert's list to all 5 programs.
        click(screen().getView(), R.id.txt_filter);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** Opens the programs list and taps the row of the program with this name. */
    void openProgram(String name) {
        openProgram(this, name);
    }

    static void openProgram(AppTest t, String name) {
        t.drawer(R.id.nav_programs);
        // Showing all first lets a program outside the first ten be found.
        t.menu(R.id.action_filter_all);
        RecyclerView list = t.screen().getView().findViewById(R.id.rv_progs);
        // If the name is not listed, at is -1, findViewHolderForAdapterPosition returns null, and
        // the click below throws NullPointerException.
        int at = Arrays.asList(names(list).split(";")).indexOf(name);
        // The row must be scrolled into view and laid out first, because
        // findViewHolderForAdapterPosition returns null for a position that has no bound view.
        list.scrollToPosition(at);
        idle();
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        idle();
        assertTrue(t.screen() instanceof ProgramDetailFragment);
    }

    /** Starts the program with this name from its detail screen, on a free slot. */
    static void runProgram(AppTest t, String name) {
        openProgram(t, name);
        t.menu(R.id.action_run_program);
        // Confirms the dialog that the run action opens.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void programDetailsShowStepsAndRuns() {
        seedProgram("Calm", 3);
        signIn();
        openProgram("Calm");
        View v = screen().getView();
        assertEquals("Calm", text(v, R.id.txt_name));
        assertEquals("About Calm", text(v, R.id.txt_desc));
        RecyclerView steps = v.findViewById(R.id.recyclerViewSteps);
        assertEquals(2, steps.getAdapter().getItemCount());
        assertEquals("Walk", text(steps.getChildAt(0), R.id.txt_name));
        // A freshly seeded program shows zero for both the canceled count and the completed count.
        assertEquals(String.format(main.getString(R.string.canceled_counts), 0), text(v, R.id.lblCanceled));
        assertEquals(String.format(main.getString(R.string.completed_counts), 0), text(v, R.id.lblCompleted));
    }

    @Test
    public void startAndDropAProgram() {
        String key = seedProgram("Calm", 3);
        signIn();
        runProgram(this, "Calm");
        assertTrue(screen() instanceof FragProgPlay);
        // Starting a program copies its name into the user's playing entry under the same key, and
        // its two steps into the playing items.
        assertEquals("Calm", read(DbPaths.playingRef(uid()).child(key).child("name")).getValue());
        assertEquals(2L, read(DbPaths.playingItemsRef(uid()).child(key)).getChildrenCount());
        main.onBackPressed();
        idle();
        assertTrue(screen() instanceof ProgramDetailFragment);
        // Running from the detail screen of a program that is already playing is expected to drop
        // it. The playing entry becomes null and the canceled label switches to the singular
        // canceled_count text.
        menu(R.id.action_run_program);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, read(DbPaths.playingRef(uid()).child(key)).getValue());
        assertEquals(main.getString(R.string.canceled_count), text(screen().getView(), R.id.lblCanceled));
    }

    @Test
    public void aThirdProgramRentsASlotFor20Coins() {
        seedProgram("A", 1);
        seedProgram("B", 2);
        String c = seedProgram("C", 3);
        signIn();
        // Idles after seeding the coins so the signed-in app picks up the balance of 50 before any
        // slot is rented.
        seedCoins(50);
        idle();
        runProgram(this, "A");
        runProgram(this, "B");
        // A and B take the free slots, so starting C is expected to ask for slot_cost first.
        openProgram("C");
        menu(R.id.action_run_program);
        assertEquals(main.getString(R.string.slot_cost) + "\n" + main.getString(R.string.are_you_sure),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(2000);
        assertEquals(Boolean.TRUE, read(DbPaths.playingRef(uid()).child(c).child("slotRented")).getValue());
        // Renting the slot marks the playing entry slotRented and takes 20 coins: 50 - 20 = 30.
        assertEquals(30, coins());
    }

    @Test
    public void backAProgramWithCoins() {
        String key = seedProgram("Calm", 3);
        signIn();
        seedCoins(5);
        idle();
        openProgram("Calm");
        click(screen().getView(), R.id.img_like);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The back dialog's maximum is the whole balance, 5 coins.
        assertEquals("5", text(dialog, R.id.txt_max_val));
        ((SeekBar) dialog.findViewById(R.id.seeker)).setProgress(2);
        assertEquals(String.format(main.getString(R.string.back_value_), 3), text(dialog, R.id.txt_cur_val));
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(2000);
        assertEquals(2, coins());
        // The program's value and backers are stored negated like played, so one backing of 3
        // reads -3 and -1.
        assertEquals(-3, (int) read(DbPaths.programsRef().child(key).child("value")).getValue(Integer.class));
        assertEquals(-1, (int) read(DbPaths.programsRef().child(key).child("backers")).getValue(Integer.class));
        // The backing is recorded in the owner's back history, under "u2", with the amount 3.
        assertEquals(3, read(DbPaths.backHistoryRef("u2")).getChildren().iterator().next().getValue(BackHistory.class).getValue());
        assertEquals("3 coins, 1 backer", text(screen().getView(), R.id.txt_count));
    }

    /** The shown dialog that holds a view with this id. */
    static AlertDialog dialogWith(int id) {
        // Returns the first shown dialog whose views contain this id, or null if none does. The
        // cast assumes that dialog is an AlertDialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(id) != null) return (AlertDialog) d;
        return null;
    }

    @Test
    public void flagAProgramWithAReason() {
        String key = seedProgram("Calm", 3);
        signIn();
        openProgram("Calm");
        click(screen().getView(), R.id.imgFlag);
        // The flag icon first opens a dialog whose negative button is expected to lead on to the
        // reason dialog with the spinner.
        press(DialogInterface.BUTTON_NEGATIVE);
        // Looks the reason dialog up by its spinner, and clicks that dialog's own button below,
        // instead of relying on whichever dialog was shown last.
        AlertDialog dialog = dialogWith(R.id.sp_flags);
        ((Spinner) dialog.findViewById(R.id.sp_flags)).setSelection(2);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(2000);
        Program stored = read(DbPaths.programsRef().child(key)).getValue(Program.class);
        // Spinner position 2 is expected to be stored as a flags value of 3, with the flagging
        // user's id in flager.
        assertEquals(3, stored.getFlags());
        assertEquals(uid(), stored.getFlager());
        String reason = main.getResources().getStringArray(R.array.program_flagging)[2];
        // The detail screen shows the chosen reason, the same entry at index 2 of
        // program_flagging.
        assertEquals(String.format(main.getString(R.string.flagged), reason), text(screen().getView(), R.id.txtReason));
    }

    @Test
    public void backingAndFlaggingRules() {
        seedProgram("Calm", 3);
        signIn();
        openProgram("Calm");
        click(screen().getView(), R.id.img_like);
        // With no coins, backing only shows the not_money snackbar, and no dialog opens.
        assertEquals(main.getString(R.string.not_money), snack());
        // Leaves the detail screen before seeding coins, so that reopening it reads the new
        // balance.
        drawer(R.id.nav_dashboard);
        seedCoins(5);
        idle();
        openProgram("Calm");
        click(screen().getView(), R.id.img_like);
        // Confirms the back dialog at its default value. The second tap below is then refused with
        // already_backed.
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(2000);
        click(screen().getView(), R.id.img_like);
        assertEquals(main.getString(R.string.already_backed), snack());
    }

    @Test
    public void playAProgramToItsEnd() {
        String key = seedProgram("Calm", 3);
        signIn();
        runProgram(this, "Calm");
        RecyclerView items = screen().getView().findViewById(R.id.rv_play);
        // Touching a step opens a dialog with a note field.
        touchRow(items, 0);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ed_note)).setText("Nice walk");
        press(DialogInterface.BUTTON_POSITIVE);
        // One of two steps done gives 50 percent. The note shows on that row, and the step's index
        // "0" is stored in itemsDone.
        assertEquals(String.format(main.getString(R.string.percent_done), 50), text(screen().getView(), R.id.txt_note));
        assertEquals("Nice walk", text(items.getChildAt(0), R.id.txt_note));
        assertEquals("0", read(DbPaths.playingRef(uid()).child(key).child("itemsDone")).getValue());
        touchRow(items, 1);
        // The second step is answered with the negative button and still brings the count to 100
        // percent. In the finished record it appears as -1, giving "0,-1".
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(String.format(main.getString(R.string.percent_done), 100), text(screen().getView(), R.id.txt_note));
        // At 100 percent a further dialog is answered negative, which is expected to finish the
        // program. The playing entry and its items are removed, while the finished entry and its
        // items are written.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, read(DbPaths.playingRef(uid()).child(key)).getValue());
        PlayProgram done = read(DbPaths.finishedRef(uid())).getChildren().iterator().next()
                .getValue(PlayProgram.class);
        assertEquals("0,-1", done.getItemsDone());
        String finished = read(DbPaths.finishedRef(uid())).getChildren().iterator().next().getKey();
        assertNotNull(read(DbPaths.finishedItemsRef(uid()).child(finished)).getValue());
        assertNull(read(DbPaths.playingItemsRef(uid()).child(key)).getValue());
        assertTrue(screen() instanceof ProgramDetailFragment);
        assertEquals(main.getString(R.string.completed_count), text(screen().getView(), R.id.lblCompleted));
    }

    /** A peer's answer to this user's peer request, as the peer's app writes it. */
    void acceptedBy(String peerId, String peerName, String progId) {
        // Keys the request by "r" plus the peer id, so each peer gets its own entry, and ties it
        // to the program through progId.
        DbPaths.requestsRef(uid()).child("r" + peerId).setValue(new Request(
                "r" + peerId, peerId, peerName, null, "Join me?", "Sure", progId, "Calm", 1, true));
    }

    @Test
    public void pickAPeerWhilePlaying() {
        String key = seedProgram("Calm", 3);
        signIn();
        acceptedBy("u2", "Bob", key);
        acceptedBy("u3", "Cat", key);
        runProgram(this, "Calm");
        // Before any peer is picked, the peer label shows the tap_chat hint.
        assertEquals(main.getString(R.string.tap_chat), text(screen().getView(), R.id.lbl_peer));
        click(screen().getView(), R.id.icon_peer);
        ListView peers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 is the second accepted peer. The row is built straight from the list adapter
        // because the dialog's list is not laid out here.
        View row = peers.getAdapter().getView(1, null, peers);
        assertEquals("Cat", text(row, R.id.title));
        // Picking Cat is expected to open PeerSelection titled with the chat text followed by the
        // peer's name.
        peers.performItemClick(row, 1, 1);
        idle();
        assertTrue(screen() instanceof PeerSelection);
        assertEquals(main.getString(R.string.chat) + "Cat", screenTitle());
    }

    /** Drags a row of a list by its move handle, one row at a time, as a finger does. */
    static void drag(RecyclerView list, int from, int to) {
        // Needs at least two laid-out rows, since the row pitch is measured from child 1.
        View handle = list.getChildAt(from).findViewById(R.id.img_move);
        int[] l = new int[2], h = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        // dispatchTouchEvent on the list takes list-relative coordinates. The handle's window
        // position is therefore shifted by the list's own window position, then moved to the
        // handle's center.
        float x = h[0] - l[0] + handle.getWidth() / 2f, y = h[1] - l[1] + handle.getHeight() / 2f;
        float step = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves per row of distance, each 0.3 of a row, carry the finger 1.2 rows per row.
        // For example, from 0 to 1 with rows 100 px apart, four moves of 30 px end 120 px lower,
        // past the next row's midpoint.
        for (int i = 1; i <= 4 * Math.abs(to - from); i++) {
            // signum sets the direction: a negative to - from moves up and a positive one moves
            // down.
            y += Math.signum(to - from) * step * 0.3f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
            // Runs queued work between moves so each one is handled before the next arrives.
            idleFor(20);
        }
        // Lifting at t + 500 ends the gesture well after the last move at t + 10 * n.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void addItem(View page, String name, String desc) {
        // Opens the item dialog, fills in its name and description, and confirms it, so the item
        // is appended to the program's list.
        click(page, R.id.btn_add_item);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edt_name)).setText(name);
        ((TextView) d.findViewById(R.id.edt_desc)).setText(desc);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Unlike names, this reads laid-out child views, so it lists only the rows currently on
     * screen.
     */
    static String itemNames(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) sb.append(text(list.getChildAt(i), R.id.txt_name)).append(';');
        return sb.toString();
    }

    @Test
    public void createAProgramEarnsCoins() throws Exception {
        signIn();
        drawer(R.id.nav_programs);
        menu(R.id.action_add_program);
        // The dialog shown on adding a program is answered negative, which is expected to open the
        // add screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof AddProgramFragment);
        View v = screen().getView();
        ((TextView) v.findViewById(R.id.edt_name)).setText("Morning");
        ((TextView) v.findViewById(R.id.edt_desc)).setText("A calm start");
        click(v, R.id.btn_image);
        // Takes the gallery pick intent the image button started. The test then answers it with a
        // 40 by 30 PNG written to a temp file, as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File picture = File.createTempFile("gallery", ".png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The icon loads after the result arrives. The loop polls up to 50 times, 100 ms apart, so
        // about five seconds, until a drawable appears.
        for (int i = 0; i < 50 && ((ImageView) v.findViewById(R.id.imgIcon)).getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        ((SeekBar) v.findViewById(R.id.seeker_start)).setProgress(2);
        // Start seek bar progress 2 is expected to show 30, the same value saved as startExp.
        assertEquals("30", text(v, R.id.txt_max_val_start));
        addItem(v, "Stretch", "Five minutes");
        addItem(v, "Tea", "");
        addItem(v, "Walk", "Around the block");
        RecyclerView items = v.findViewById(R.id.rv_prog);
        // Renames the second row, Tea, to Green tea. The drag then moves Stretch from the first
        // row down one place.
        click(items.getChildAt(1), R.id.imgEdit);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name)).setText("Green tea");
        press(DialogInterface.BUTTON_POSITIVE);
        drag(items, 0, 1);
        assertEquals("Green tea;Stretch;Walk;", itemNames(items));
        menu(R.id.action_save0);
        idleFor(3000);
        DataSnapshot saved = read(DbPaths.programsRef()).getChildren().iterator().next();
        Program p = saved.getValue(Program.class);
        assertEquals("Morning", p.getName());
        assertEquals(uid(), p.getUserId());
        assertEquals(30, p.getStartExp());
        assertEquals("Green tea", p.getItems().get(0).getName());
        assertEquals("Walk", p.getItems().get(2).getName());
        // The saved image's file name must begin with the program's key and an underscore. The
        // path goes into the failure message.
        assertTrue(p.getImg(), new File(Uri.parse(p.getImg()).getPath()).getName().startsWith(saved.getKey() + "_"));
        // Creating a program with three items is expected to earn 3 * 5 + 15 = 30 coins.
        assertEquals(3 * 5 + 15, coins());
    }

    /** A new install: the counts start at 0 and follow the programs and photos users make. */
    @Test
    public void aNewInstallCountsProgramsAndSupportPhotosFromZero() throws Exception {
        signIn();
        drawer(R.id.nav_programs);
        // On a fresh database the first tab's status reads 0 programs.
        assertEquals(String.format(main.getString(R.string.f10_progs), 0), text(R.id.txt_status));
        menu(R.id.action_add_program);
        ((TextView) view(R.id.edt_name)).setText("Morning");
        addItem(screen().getView(), "Stretch", "");
        addItem(screen().getView(), "Tea", "");
        menu(R.id.action_save1);
        idleFor(2000);
        // Going to another screen and back reloads the list, so the status shows the new count of
        // 1.
        drawer(R.id.nav_activity);
        drawer(R.id.nav_programs);
        assertEquals(String.format(main.getString(R.string.f10_progs), 1), text(R.id.txt_status));
        menu(R.id.action_logout);
        // Logging out starts ActivityLogin. The test signs in there as a second account and
        // restarts ActivityMain.
        ActivityLogin login = start(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).get();
        main = start(ActivityMain.class, signInOn(login, "bob@example.org")).get();
        menu(R.id.action_alerts);
        ViewGroup alerts = screen().getView().findViewById(R.id.ll_alert);
        assertEquals(1, alerts.getChildCount());
        // The other user sees exactly one alert, naming a program.
        assertEquals(String.format(main.getString(R.string.one_alert), main.getString(R.string.prog)), text(alerts.getChildAt(0), R.id.txt_name));
        main.onBackPressed();
        drawer(R.id.nav_support);
        CommunityTest.postSupportPhoto(this, "Hold on");
        CommunityTest.postSupportPhoto(this, "Keep going");
        // Two support photos posted by this user bring the support count to 2.
        assertEquals(String.format(main.getString(R.string.f10_supp), 2), text(R.id.txt_status));
    }

    @Test
    public void editOnesOwnProgram() {
        signIn();
        drawer(R.id.nav_programs);
        menu(R.id.action_add_program);
        View v = screen().getView();
        ((TextView) v.findViewById(R.id.edt_name)).setText("Morning");
        addItem(v, "Stretch", "");
        addItem(v, "Tea", "");
        menu(R.id.action_save1);
        idleFor(2000);
        // The user's only program is the one just saved, so the first child's key is its key.
        String key = read(DbPaths.programsRef()).getChildren().iterator().next().getKey();
        openProgram("Morning");
        click(screen().getView(), R.id.imgFlag);
        // Owners cannot flag their own program and only get the owner notice.
        assertEquals(main.getString(R.string.no_flag_notice_owner), snack());
        menu(R.id.action_edit);
        assertTrue(screen() instanceof AddProgramFragment);
        v = screen().getView();
        assertEquals("Morning", text(v, R.id.edt_name));
        RecyclerView items = v.findViewById(R.id.rv_prog);
        // Items of a saved program show no delete icon.
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.imgDelete).getVisibility());
        drag(items, 0, 1);
        // The drag is expected to leave saved items in place: the order is still Stretch;Tea;.
        assertEquals("Stretch;Tea;", itemNames(items));
        ((TextView) v.findViewById(R.id.edt_desc)).setText("Slow mornings");
        menu(R.id.action_save0);
        Program p = read(DbPaths.programsRef().child(key)).getValue(Program.class);
        assertEquals("Slow mornings", p.getDesc());
        // Saving an edit is expected to raise the version to 1 while keeping the item order.
        assertEquals(1, p.getVersion());
        assertEquals("Stretch", p.getItems().get(0).getName());
    }
}
