/*
 * Exercises the library screens of ActivityMain against data written straight to the database.
 * seed fills two sections, five items and two sparks. Each test then moves by drawer, menu or taps
 * and checks row texts, dialogs and stored values. Helpers lay each RecyclerView out at a fixed
 * size so its rows exist, and read those rows in display order. Likes are stored negated and shown
 * positive, so a like lowers the stored number by one; signIn, idle, menu and the main field come
 * from AppTest.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.jalbemex.alive.data.LibraryData;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class LibraryTest extends AppTest {

    /**
     * Builds a map from alternating keys and values, e.g. map("title", "Reading", "count", 5). An
     * odd number of arguments throws on pairs[i + 1], a non-String key throws on the cast, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            out.put((String) pairs[i], pairs[i + 1]);
        return out;
    }

    /** What the service has written: two library sections, five items, two sparks, news counts. */
    private void seed() {
        // Section titles and counts feed the sections list, which shows count 5 as "5 messages".
        DbPaths.channelRef(1).setValue(map("title", "Reading", "desc", "Items", "count", 5));
        DbPaths.channelRef(2).setValue(map("title", "Sparks", "desc", "Ideas", "count", 2));
        String[] titles = {"Calm sounds", "Short film", "Good article", "Long book", "Online course"};
        int[] durations = {20, 10, 5, 300, 360};
        // These are stored negated: -9 shows as 9 likes, which puts Good article first under
        // popularity and Long book, at 0, last.
        int[] likes = {-5, -1, -9, 0, -2};
        String[] keys = {"sleep", "food", "sleep", "stress", "sport"};
        for (int i = 0; i < 5; i++) {
            // Item i gets mediaType i + 1 and timestamp base + i, so date order equals index
            // order. Only i0 names a spark, and it matches the title of spark s0.
            DbPaths.channelDataRef(1).child("i" + i).setValue(map("title", titles[i], "text", "About " + i,
                    "author", "Author " + i, "duration", durations[i], "likes", likes[i], "mediaType", i + 1,
                    "key", keys[i], "link", "https://example.org/" + i, "userId", "bob", "userName", "Bob",
                    "spark", i == 0 ? "Be kind" : "", "timestampCreated", map("timestamp", 1500000000000L + i)));
        }
        DbPaths.channelDataRef(2).child("s0").setValue(map("title", "Be kind", "text", "Kindness helps.", "sparkImg", ""));
        DbPaths.channelDataRef(2).child("s1").setValue(map("title", "Walk", "text", "Go outside.", "sparkImg", ""));
        seedStats(0, 2, 0, 1);
        idle();
    }

    private RecyclerView list(int id) {
        return laidOut(screen().getView().findViewById(id));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Without a measure and layout pass the list has no child rows. measure(0, 0) passes an
        // unspecified spec, and the 10000-pixel height leaves room for many rows at once.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /** The text of one view of each row of the list, in the order shown. */
    private String rows(int listId, int textId) {
        RecyclerView list = list(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append('|');
        return out.toString();
    }

    /** Taps a row as a finger does, for lists that listen to touches. */
    private void tapRow(int listId, int index) {
        RecyclerView list = list(listId);
        View row = list.getChildAt(index);
        // The touch lands one pixel inside the row's top-left corner, so it hits that row and not
        // its neighbour.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart read as a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void openChannel() {
        signIn();
        seed();
        drawer(R.id.nav_library);
        tapRow(R.id.messageRecyclerView, 0);
    }

    @Test
    public void sectionsFromDrawer() {
        signIn();
        seed();
        drawer(R.id.nav_library);
        assertTrue(screen() instanceof LibrarySectionsFragment);
        assertEquals("Reading|Sparks|", rows(R.id.messageRecyclerView, R.id.txtTitle));
        assertEquals("5 messages|2 messages|", rows(R.id.messageRecyclerView, R.id.txt_count));
        tapRow(R.id.messageRecyclerView, 0);
        assertTrue(screen() instanceof LibraryFragment);
        // Back returns from the channel to the sections list so that the second row can be tapped.
        main.onBackPressed();
        idle();
        tapRow(R.id.messageRecyclerView, 1);
        assertTrue(screen() instanceof SparksFragment);
    }

    @Test
    public void channelShowsEachMediaType() {
        openChannel();
        assertEquals("Calm sounds|Short film|Good article|Long book|Online course|",
                rows(R.id.messageRecyclerView, R.id.txtTitle));
        // Durations depend on media type: 20, 10 and 5 show as minutes, 300 on a book shows as 150
        // pages, and 360 on a course shows as 3 days.
        assertEquals("20 min|10 min|5 min|150 pages|3 days|", rows(R.id.messageRecyclerView, R.id.txtDuration));
        assertEquals("5|1|9|0|2|", rows(R.id.messageRecyclerView, R.id.txt_count));
    }

    @Test
    public void sortAndFilterChannel() {
        openChannel();
        // Popularity orders by shown likes, high to low: 9, 5, 2, 1, 0. Duration runs from 5 to
        // 360, and date restores the seeded order.
        menu(R.id.action_sort_pop);
        assertEquals("Good article|Calm sounds|Online course|Short film|Long book|",
                rows(R.id.messageRecyclerView, R.id.txtTitle));
        menu(R.id.action_sort_dur);
        assertEquals("Good article|Short film|Calm sounds|Long book|Online course|",
                rows(R.id.messageRecyclerView, R.id.txtTitle));
        menu(R.id.action_sort_date);
        assertEquals("Calm sounds|Short film|Good article|Long book|Online course|",
                rows(R.id.messageRecyclerView, R.id.txtTitle));
        menu(R.id.action_filter_book);
        assertEquals("Long book|", rows(R.id.messageRecyclerView, R.id.txtTitle));
        menu(R.id.action_filter_key);
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 6 of the topics list selects the Sleep filter, leaving the two items keyed
        // sleep.
        topics.getListView().performItemClick(null, 6, 6);
        idle();
        assertEquals("Calm sounds|Good article|", rows(R.id.messageRecyclerView, R.id.txtTitle));
        assertEquals("Filter: Sleep", text(R.id.txt_filter));
        // Tapping the filter label clears the filter, so all five rows return.
        click(screen().getView(), R.id.txt_filter);
        assertEquals(5, list(R.id.messageRecyclerView).getChildCount());
        assertEquals("First 10 of 2 items", text(R.id.txt_status));
        menu(R.id.action_last_10);
        assertEquals(main.getString(R.string.l10_flib, "2"), text(R.id.txt_status));
    }

    private View row(int index) {
        return list(R.id.messageRecyclerView).getChildAt(index);
    }

    @Test
    public void openItemLink() {
        openChannel();
        // A row tap opens its link with ACTION_VIEW; row 1 is item i1, so the intent carries i1's
        // link.
        row(1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/1", view.getDataString());
    }

    @Test
    public void likeItem() {
        openChannel();
        click(row(0), R.id.img_like);
        // A second of clock lets the like's write and the row refresh run, moving the stored -5 to
        // -6, which shows as 6.
        idleFor(1000);
        assertEquals(-6, (long) read(DbPaths.channelDataRef(1).child("i0/likes")).getValue(Long.class));
        assertTrue(main.favourites.items.contains("i0"));
        assertEquals("6", ((TextView) row(0).findViewById(R.id.txt_count)).getText().toString());
    }

    /** The add/edit dialog of library items, among the dialogs shown. */
    private AlertDialog itemDialog() {
        // The item dialog is found by its title field, because the latest dialog need not be it:
        // in addItem the latest holds the warn_lib warning. It returns null when none is showing,
        // so callers fail on first use.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.edt_title) != null)
                return (AlertDialog) d;
        return null;
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void addItem() {
        openChannel();
        main.fab.performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.warn_lib)));
        AlertDialog dialog = itemDialog();
        ((Spinner) dialog.findViewById(R.id.sp_type)).setSelection(3);
        type(dialog, R.id.edt_title, "My book");
        type(dialog, R.id.edt_text, "Worth reading");
        type(dialog, R.id.edt_link, "https://example.org/mine");
        type(dialog, R.id.edt_author, "Someone");
        type(dialog, R.id.edt_length, "120");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertFalse(dialog.isShowing());
        LibraryData added = null;
        for (DataSnapshot item : read(DbPaths.channelDataRef(1)).getChildren())
            if ("My book".equals(item.getValue(LibraryData.class).getTitle()))
                added = item.getValue(LibraryData.class);
        assertEquals(4, added.getMediaType());
        assertEquals(240, added.getDuration());
        assertEquals(uid(), added.getUserId());
        // Adding raises the section's stored count from the seeded 5 to 6.
        assertEquals(6L, read(DbPaths.channelRef(1).child("count")).getValue());
    }

    /** An item this user saved earlier (from another device). */
    private void seedOwn() {
        // The uid() owner makes this row editable, and a timestamp later than every seeded item
        // puts it sixth, at row 5.
        DbPaths.channelDataRef(1).child("mine").setValue(map("title", "My course", "text", "Learn", "author", "Me",
                "duration", 360, "likes", -3, "mediaType", 5, "link", "https://example.org/m", "userId", uid(),
                "userName", "Ann", "timestampCreated", map("timestamp", 1600000000000L)));
        idle();
    }

    @Test
    public void editOwnItem() {
        openChannel();
        seedOwn();
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.owner_stuff).getVisibility());
        click(row(5), R.id.imgEdit);
        AlertDialog dialog = itemDialog();
        // The stored 360 on mediaType 5 comes back as 3 days, and the spinner sits at position 4,
        // one below the media type.
        assertEquals("3", ((EditText) dialog.findViewById(R.id.edt_length)).getText().toString());
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.sp_type)).getSelectedItemPosition());
        type(dialog, R.id.edt_title, "My long course");
        // Two days are stored as 240, the same 120 per day; likes stay at -3 through the edit.
        type(dialog, R.id.edt_length, "2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        LibraryData mine = read(DbPaths.channelDataRef(1).child("mine")).getValue(LibraryData.class);
        assertEquals("My long course", mine.getTitle());
        assertEquals(240, mine.getDuration());
        assertEquals(-3, mine.getLikes());
        assertEquals("My long course", ((TextView) row(5).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void addRefusesEmptyFields() {
        openChannel();
        menu(R.id.action_add_msg);
        AlertDialog dialog = itemDialog();
        // With every field empty, the text error is set first. Once text and title are filled,
        // that error clears and the link error shows, the dialog stays open and nothing is
        // written.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextInputLayout text = dialog.findViewById(R.id.wrp_text);
        assertEquals(main.getString(R.string.empty_text), text.getError().toString());
        type(dialog, R.id.edt_text, "Some text");
        type(dialog, R.id.edt_title, "A title");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(null, text.getError());
        assertEquals(main.getString(R.string.empty_link), ((TextInputLayout) dialog.findViewById(R.id.wrp_link)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(5, read(DbPaths.channelDataRef(1)).getChildrenCount());
    }

    @Test
    public void trackerIconOpensItsTopic() {
        signIn();
        seed();
        // From the dashboard, opening the sleep tracker and then its library icon lands on the
        // channel filtered to Sleep.
        click(screen().getView(), R.id.sleep_title);
        click(screen().getView(), R.id.img_lib);
        assertTrue(screen() instanceof LibraryFragment);
        assertEquals("Filter: Sleep", text(R.id.txt_filter));
        assertEquals("Calm sounds|Good article|", rows(R.id.messageRecyclerView, R.id.txtTitle));
    }

    /** Taps the alert row of one news type. */
    private void tapAlert(int type) {
        menu(R.id.action_alerts);
        // findViewWithTag compares with equals, so the alert rows must carry the boxed Integer
        // type, not a String.
        screen().getView().findViewWithTag(type).performClick();
        idle();
    }

    @Test
    public void alertsOpenNewItemsAndSparks() {
        signIn();
        seed();
        tapAlert(1);
        assertTrue(screen() instanceof LibraryFragment);
        assertEquals("Filter: New", text(R.id.txt_filter));
        // Each alert lists only the newest entries: the last two items by timestamp here, and
        // spark s1 below.
        assertEquals("Long book|Online course|", rows(R.id.messageRecyclerView, R.id.txtTitle));
        tapAlert(3);
        assertTrue(screen() instanceof SparksFragment);
        assertEquals("Walk|", rows(R.id.messageRecyclerView, R.id.txtTitle));
    }

    @Test
    public void sparkWithItsLibraryItems() {
        signIn();
        seed();
        drawer(R.id.nav_library);
        tapRow(R.id.messageRecyclerView, 1);
        assertEquals("Be kind|Walk|", rows(R.id.messageRecyclerView, R.id.txtTitle));
        row(0).performClick();
        idle();
        assertTrue(screen() instanceof SparkDetailFragment);
        assertEquals("Be kind", ((CollapsingToolbarLayout) main.findViewById(R.id.collapsingToolbarLayout)).getTitle().toString());
        assertEquals("Kindness helps.", text(R.id.txtDesc));
        Fragment items = screen().getChildFragmentManager().findFragmentById(R.id.sub_container);
        RecyclerView list = laidOut(items.getView().findViewById(R.id.messageRecyclerView));
        // Only i0 names the spark "Be kind", so the detail's nested list holds one row.
        assertEquals(1, list.getChildCount());
        assertEquals("Calm sounds", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void likeTogglesAndRefusesOwnItems() {
        openChannel();
        click(row(0), R.id.img_like);
        click(row(0), R.id.img_like);
        // Two taps cancel out: the stored -5 goes to -6 and back to -5, and i0 leaves favourites.
        idleFor(2000);
        assertEquals(-5, (long) read(DbPaths.channelDataRef(1).child("i0/likes")).getValue(Long.class));
        assertFalse(main.favourites.items.contains("i0"));
        seedOwn();
        // A like on the user's own item is refused with a snack, and its stored -3 is kept.
        click(row(5), R.id.img_like);
        assertEquals(main.getString(R.string.not_own_msg), snack());
        assertEquals(-3, (long) read(DbPaths.channelDataRef(1).child("mine/likes")).getValue(Long.class));
    }

    private void seedQuotes() {
        // Quote i has likes -i, so _15 is the most liked. The keys sort as strings: _1, _10 to
        // _15, then _2 to _9.
        for (int i = 1; i <= 15; i++)
            DbPaths.quotesRef().child("_" + i).setValue(map("id", "_" + i, "text", "Quote " + i,
                    "author", "Writer", "likes", -i));
        DbPaths.quotesCntRef().setValue(15);
        idle();
    }

    @Test
    public void quotesPageSortAndLike() {
        signIn();
        seedQuotes();
        drawer(R.id.nav_quotes);
        assertTrue(screen() instanceof FragQuotes);
        assertEquals(11, list(R.id.rv_quotes).getChildCount());
        // The first page holds 11 quotes in key order: _1, _10 to _15 and _2 to _5.
        assertEquals("1–11 of 15", text(R.id.status));
        click(screen().getView(), R.id.next_page);
        // The next page starts again at the 11th key, _5, and runs to _9: five rows, 11–15 of 15.
        assertEquals("Quote 5|Quote 6|Quote 7|Quote 8|Quote 9|", rows(R.id.rv_quotes, R.id.txt_text));
        assertEquals("11–15 of 15", text(R.id.status));
        menu(R.id.action_sort);
        // Sorting by likes puts -15, Quote 15, first; liking it stores -16 and adds _15 to
        // favourites.
        assertEquals("Quote 15", ((TextView) list(R.id.rv_quotes).getChildAt(0).findViewById(R.id.txt_text)).getText().toString());
        click(list(R.id.rv_quotes).getChildAt(0), R.id.img_like);
        idleFor(1000);
        assertTrue(main.favourites.items.contains("_15"));
        assertEquals(-16, (long) read(DbPaths.quotesRef().child("_15/likes")).getValue(Long.class));
    }
}
