/*
 * Robolectric tests of the main activity's shell: drawer and header navigation, dashboard cards,
 * the customize dialog, coin collection, suggestions, the start-up quote, badge and first-start
 * dialogs, sharing, alerts and ads. Most tests sign in, seed data through DbPaths references, run
 * the main looper so listeners deliver, then read views of the current screen or of shown dialogs.
 * Navigation checks are paired with back() so each loop step starts again from the dashboard. The
 * dialog helpers scan every dialog Robolectric has recorded as shown and skip ones already
 * dismissed.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.BackHistory;
import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.Quote;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.data.UserStatus;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ShellTest extends AppTest {

    /** The showing dialog that holds the given view. */
    private static Dialog dialogWith(int id) {
        // Returns the first recorded dialog that is still showing and contains the id, or null
        // when none does; the quote tests rely on that null to prove no quote dialog opened.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /**
     * True when the texts gathered from a showing dialog's decor view contain the given string;
     * dismissed dialogs stay in Robolectric's list, hence the isShowing check.
     */
    private static boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    private boolean alertsItemShown() {
        // Idles first so work queued on the main looper has run before the toolbar menu item's
        // visibility is read.
        idle();
        return ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_alerts).isVisible();
    }

    private void back() {
        // The idle lets the pop of the back stack finish before the caller inspects screen().
        main.onBackPressed();
        idle();
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndBackReturns() {
        signIn();
        // Each pair is a drawer id and the fragment class it must show; the Object array needs the
        // Integer cast at use.
        Object[][] items = {
                {R.id.nav_activity, ActivitiesFragment.class}, {R.id.nav_programs, FragProgList.class},
                {R.id.nav_comm, FragCommunity.class}, {R.id.nav_badges, BadgesFragment.class},
                {R.id.nav_rewards, RewardsFragment.class}, {R.id.nav_top10, Top10Fragment.class},
                {R.id.nav_happy, DefinitionHappyFragment.class}, {R.id.nav_eval, EvalHistoryFragment.class},
                {R.id.nav_diary, DiaryHistoryFragment.class}, {R.id.nav_smileometer, SmileOMeterFragment.class},
                {R.id.nav_library, LibrarySectionsFragment.class}, {R.id.nav_support, SupportPhotoFragment.class},
                {R.id.nav_quotes, FragQuotes.class}, {R.id.nav_earn_money, CoinsFragment.class},
                {R.id.nav_no_ads, AdsFragment.class}, {R.id.nav_settings, SettingsFragment.class},
                {R.id.nav_help, HelpFragment.class}, {R.id.nav_dashboard, OverviewFragment.class}};
        for (Object[] item : items) {
            drawer((Integer) item[0]);
            assertEquals(item[1], screen().getClass());
            back();
            assertTrue(screen() instanceof OverviewFragment);
        }
        drawer(R.id.nav_about);
        assertEquals(ActivityAbout.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerHeaderShowsTheUserAndOpensItsScreens() {
        // The header shows the signed-in user and each of its views opens a screen; the edit
        // button and the avatar both lead to ProfileEditFragment.
        signIn();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("ann", text(header, R.id.txt_name));
        assertEquals(EMAIL, text(header, R.id.txt_email));
        assertNotNull(((android.widget.ImageView) header.findViewById(R.id.icon_head)).getDrawable());
        Object[][] buttons = {{R.id.btn_garden, GardenFragment.class}, {R.id.btn_alert, AlertsFragment.class},
                {R.id.img_edit, ProfileEditFragment.class}, {R.id.icon_head, ProfileEditFragment.class}};
        for (Object[] button : buttons) {
            click(header, (Integer) button[0]);
            assertEquals(button[1], screen().getClass());
            back();
        }
        menu(R.id.action_garden);
        assertTrue(screen() instanceof GardenFragment);
    }

    @Test
    public void theDashboardShowsStatusSectionsAndRunningPrograms() {
        signIn();
        String u = uid();
        UserStatus status = new UserStatus();
        status.setMoney(20);
        status.setExperience(50);
        DbPaths.userRef(u).child("status").setValue(status);
        DbPaths.moodRef(u).push().setValue(new Mood(3, "0,,,1", ""));
        DbPaths.expCatRef(u).child("0").setValue(7);
        DbPaths.expCatRef(u).child("70").setValue(5);
        // One program marked playing, so the running list gets exactly one row named Walks.
        DbPaths.playingRef(u).child("p1").setValue(
                new PlayProgram("p1", "Walks", System.currentTimeMillis(), false, 4, "1", 10, 0, ""));
        long now = System.currentTimeMillis();
        // The history key starts with "1_", and the most recent activity row is expected to carry
        // the name of main.tasks[1].
        DbPaths.activitiesRef(u).child("history").child("1_" + now).setValue(now);
        int today = com.jalbemex.alive.tools.AppUtils.toLocalDayNumber(now);
        // Today gets 30 and yesterday 15; the bar heights are compared against these below.
        DbPaths.expDayRef(u).child(Integer.toString(today)).setValue(30);
        DbPaths.expDayRef(u).child(Integer.toString(today - 1)).setValue(15);
        // Gives the database listeners time to deliver all seeded values to the dashboard.
        idleFor(2000);
        View dash = screen().getView();
        assertEquals("50", text(dash, R.id.txt_exp));
        assertEquals("20", text(dash, R.id.txt_money));
        // Category key "0" holds 7 and is expected in the mood field; key "70" holds 5 and is
        // expected in both the daily and the food field.
        assertEquals("7", text(dash, R.id.txt_mood_exp));
        assertEquals("5", text(dash, R.id.txt_daily_exp));
        assertEquals("5", text(dash, R.id.txt_food_exp));
        assertEquals(main.getString(main.tasks[1].getNameRes()), text(dash, R.id.txt_name_recent0));
        ViewGroup week = dash.findViewById(R.id.wrp_exp_mini);
        // The last of the week bars is today with the largest value, 30; yesterday's 15 must draw
        // at half its height within one pixel, and the day before, with no experience, lower than
        // that.
        int full = week.getChildAt(6).getLayoutParams().height;
        assertEquals(full / 2, week.getChildAt(5).getLayoutParams().height, 1);
        assertTrue(week.getChildAt(4).getLayoutParams().height < full / 2);

        click(dash, R.id.mood_title);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.mood_body).getVisibility());
        assertTrue(text(dash, R.id.txt_mood_note).contains(main.getString(R.string.mood_note_1)));
        // Opening the programs section must close the mood section that was opened just before.
        click(dash, R.id.prog_title);
        assertEquals(View.GONE, dash.findViewById(R.id.mood_body).getVisibility());
        View row = ((ViewGroup) dash.findViewById(R.id.list_prog_playing)).getChildAt(0);
        assertEquals("Walks", text(row, R.id.txt_name));
        row.performClick();
        idle();
        assertTrue(screen() instanceof FragProgPlay);
    }

    @Test
    public void dashboardCardsTitlesFabAndMenuOpenTheirScreens() {
        signIn();
        Object[][] targets = {
                {R.id.mood_body, MoodHistoryFragment.class}, {R.id.mood_stat, MoodStatsFragment.class},
                {R.id.happy_body, ActivitiesFragment.class}, {R.id.prog_body, FragProgList.class},
                {R.id.adviceHappy, ActionFragment.class}, {R.id.diary_title, DiaryHistoryFragment.class},
                {R.id.food_title, FoodHistoryFragment.class}, {R.id.sleep_title, SleepHistoryFragment.class},
                {R.id.sport_title, SportHistoryFragment.class}, {R.id.med_title, MedHistoryFragment.class},
                {R.id.flow_title, FlowHistoryFragment.class}, {R.id.water_title, WaterHistoryFragment.class}};
        for (Object[] target : targets) {
            click(screen().getView(), (Integer) target[0]);
            assertEquals(target[1], screen().getClass());
            back();
        }
        main.fab.performClick();
        idle();
        assertTrue(screen() instanceof SuggestionsFragment);
        back();
        Object[][] items = {{R.id.action_mood, MoodCheckerFragment.class},
                {R.id.action_sugg, SuggestionsFragment.class}, {R.id.action_def_happy, DefinitionHappyFragment.class}};
        for (Object[] item : items) {
            menu((Integer) item[0]);
            assertEquals(item[1], screen().getClass());
            back();
        }
    }

    @Test
    public void theCustomizeDialogHidesAndShowsSections() {
        signIn();
        View dash = screen().getView();
        menu(R.id.action_customize);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag("2").performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, dash.findViewById(R.id.mood_title).getVisibility());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.happy_title).getVisibility());
        // All six sections start visible, mask 63; unticking the box tagged "2" hides the mood
        // section and saves 63 - 2 = 61.
        assertEquals(63 - 2, PreferenceManager.getDefaultSharedPreferences(main).getInt("hMainDashVisibility", 0));

        menu(R.id.action_customize);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the same box again restores the mood section.
        dialog.getWindow().getDecorView().findViewWithTag("2").performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.mood_title).getVisibility());

        // Unchecking every box is refused with a message and the dialog stays.
        menu(R.id.action_customize);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // All six boxes are ticked at this point, so one click each leaves none ticked.
        for (String tag : new String[]{"1", "2", "4", "8", "16", "32"})
            dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(dialogShows(main.getString(R.string.must_selected)));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.mood_title).getVisibility());
    }

    @Test
    public void coinsThatBackersPaidAreCollectedOnceOnTheDashboard() {
        signIn();
        // Starts from 15 coins; the two backs of 4 and 7 must bring the total to 15 + 4 + 7 = 26.
        seedCoins(15);
        Map<String, Object> backs = new java.util.HashMap<>();
        backs.put("b1", new BackHistory("bob", "p1", 4));
        backs.put("b2", new BackHistory("carl", "p2", 7));
        DbPaths.backHistoryRef(uid()).updateChildren(backs);
        idleFor(1000);
        assertEquals(true, read(DbPaths.backHistoryRef(uid()).child("b1").child("consumed")).getValue());
        assertEquals(26, coins());
        Map<?, ?> log = (Map<?, ?>) read(DbPaths.userRef(uid()).child("money_log")).getValue();
        assertEquals(2, log.size());
        // The log entries are compared as a set of "eventId fromId amount" strings because their
        // order in the map is not fixed; both must carry event id 11.
        java.util.Set<String> paid = new java.util.HashSet<>();
        for (Object entry : log.values())
            paid.add(((Map<?, ?>) entry).get("eventId") + " " + ((Map<?, ?>) entry).get("fromId") + " " + ((Map<?, ?>) entry).get("amount"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("11 bob 4", "11 carl 7")), paid);
        assertEquals("26", text(screen().getView(), R.id.txt_money));
    }

    @Test
    public void withoutAMoodTodaySuggestionsOfferTheFirstSteps() {
        signIn();
        menu(R.id.action_sugg);
        // Waits three seconds of looper time so the suggestions list is filled before it is read.
        idleFor(3000);
        View sugg = screen().getView();
        assertEquals(main.getString(R.string.no_mood), text(sugg, R.id.txt_stat));
        View first = ((ViewGroup) sugg.findViewById(R.id.ll_sugg)).getChildAt(0);
        assertEquals(main.getString(R.string.sugg_default1), text(first, R.id.txt_name));
        first.performClick();
        idle();
        assertTrue(screen() instanceof MoodHistoryFragment);
    }

    @Test
    public void suggestionsFollowTheLastMoodAndJumpToTheirScreens() {
        signIn();
        DbPaths.moodRef(uid()).push().setValue(new Mood(4, "0,,,1", ""));
        idle();
        menu(R.id.action_sugg);
        idleFor(3000);
        View sugg = screen().getView();
        // Only the part of the format string before its first % is compared, so the filled-in
        // values do not matter.
        assertTrue(text(sugg, R.id.txt_stat).startsWith(main.getString(R.string.last_mood_check).split("%")[0]));
        assertTrue(text(sugg, R.id.txt_keys_plus).startsWith("+ " + main.getResources().getStringArray(R.array.mood_good)[1]));
        ViewGroup list = sugg.findViewById(R.id.ll_sugg);
        assertTrue(list.getChildCount() > 0);
        java.util.List<String> names = new java.util.ArrayList<>();
        // Untagged rows are left out; the names are gathered first because the list is rebuilt on
        // each return.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() != null) names.add(text(list.getChildAt(i), R.id.txt_name));
        for (String name : names) {
            // Each visit counts, so a suggestion for a screen seen since may be gone.
            list = screen().getView().findViewById(R.id.ll_sugg);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (!name.equals(text(list.getChildAt(i), R.id.txt_name))) continue;
                // Cleared so the check below sees only an activity this click starts.
                shadowOf(main).clearNextStartedActivities();
                list.getChildAt(i).performClick();
                idle();
                Intent started = shadowOf(main).getNextStartedActivity();
                assertTrue(name, started != null || !(screen() instanceof SuggestionsFragment));
                // Back is pressed only when the click changed screens; a started activity leaves
                // the suggestions screen in place.
                if (!(screen() instanceof SuggestionsFragment)) back();
                idleFor(3000);
                break;
            }
        }
    }

    private static void seedQuotes() {
        // Forty quotes with keys "_1" to "_40", texts "Quote n" and likes stored as -n, plus a
        // count of 40.
        for (int i = 1; i <= 40; i++) {
            Quote quote = new Quote();
            quote.setId("_" + i);
            quote.setText("Quote " + i);
            quote.setAuthor("Author " + i);
            quote.setLikes(-i);
            DbPaths.quotesRef().child("_" + i).setValue(quote);
        }
        DbPaths.quotesCntRef().setValue(40);
    }

    @Test
    public void aQuoteShowsAtStartAndCanBeLikedSharedSkippedAndOptedOut() {
        seedQuotes();
        signIn();
        Dialog quote = dialogWith(R.id.txt_quote);
        String first = text(quote.getWindow().getDecorView(), R.id.txt_quote);
        // Rebuilds the quote's key from its text; the count field must show that same number.
        String key = "_" + first.substring("Quote ".length());
        assertEquals(key.substring(1), text(quote.getWindow().getDecorView(), R.id.txt_count));

        quote.findViewById(R.id.img_like).performClick();
        idleFor(1000);
        // A like lowers the stored negative value by one: quote _7 goes from -7 to -8.
        assertEquals((long) -(Integer.parseInt(key.substring(1)) + 1),
                read(DbPaths.quotesRef().child(key).child("likes")).getValue());

        quote.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(first));

        quote.findViewById(R.id.img_next).performClick();
        idle();
        assertNotEquals(first, text(quote.getWindow().getDecorView(), R.id.txt_quote));

        // Ticking the box saves hMainNotQuote, which keeps the next start, below, from showing a
        // quote.
        quote.findViewById(R.id.chk_start).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("hMainNotQuote", false));
        quote.findViewById(R.id.img_close).performClick();
        assertFalse(quote.isShowing());

        start(ActivityMain.class, new Intent());
        assertNull(dialogWith(R.id.txt_quote));
    }

    @Test
    public void offlineNoQuoteShowsAtStartButTheMenuStillOpensOne() {
        seedQuotes();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before sign-in is what makes the start see the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn();
        assertNull(dialogWith(R.id.txt_quote));
        menu(R.id.action_quote);
        assertTrue(text(dialogWith(R.id.txt_quote).getWindow().getDecorView(), R.id.txt_quote).startsWith("Quote "));
    }

    @Test
    public void aNewBadgeShowsItsDialogWithABurst() {
        signIn();
        idleFor(1000);
        // Another user accepted this user's peer request: the first request won earns a badge.
        DbPaths.requestsRef(uid()).child("r1").setValue(
                new Request("r1", "bob", "Bob", "", "", "", "p1", "Walks", 1, true));
        // Runs the main looper one task at a time, at most 100, until the badge dialog shows, so
        // the image can be read before its animation runs.
        for (int i = 0; i < 100 && dialogWith(R.id.image) == null; i++)
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        View image = dialogWith(R.id.image).findViewById(R.id.image);
        assertEquals(0.1f, image.getScaleX(), 0.01f);
        idle();
        assertEquals(1f, image.getScaleX(), 0.01f);
        // The expected badge name is entry 15 of the badge names.
        String name = main.getResources().getStringArray(R.array.badges_name)[15];
        assertTrue(dialogShows(String.format(main.getString(R.string.badge_new), name)));
    }

    @Test
    public void whatsNewDisclaimerAndCookiePolicyShowOnTheFirstStartOnly() {
        signIn();
        String[] titles = {main.getString(R.string.title_whatisnew), main.getString(R.string.title_disc),
                main.getString(R.string.title_cook_pol)};
        for (String title : titles) assertTrue(dialogShows(title));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        start(ActivityMain.class, new Intent());
        for (String title : titles) assertFalse(dialogShows(title));
    }

    @Test
    public void shareInvitesThroughAChooser() {
        signIn();
        shadowOf(main).clearNextStartedActivities();
        menu(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.app_name)));
    }

    @Test
    public void alertsListNewsRequestsAndChatsAndOpenOrDismissThem() {
        signIn();
        assertFalse(alertsItemShown());
        CommunityTest.seedChannel(0, "Ideas", 2);
        ProgramsTest.seedProgram("Walks", 1);
        DbPaths.requestsRef(uid()).child("r1").setValue(
                new Request("r1", "bob", "Bob", "", "", "", "p1", "Walks", 0, false));
        DbPaths.chatRef(uid()).child("c1").setValue(new Chat("m1", "carl", "Carl", "", 3, new java.util.HashMap<>(
                java.util.Collections.singletonMap("timestamp", (Object) System.currentTimeMillis()))));
        idle();
        assertTrue(alertsItemShown());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.btn_alert).getVisibility());

        menu(R.id.action_alerts);
        ViewGroup list = screen().getView().findViewById(R.id.ll_alert);
        // Rows: channel news counted as 2 ideas, a second row, requests, and chats counted as 1.
        assertEquals(4, list.getChildCount());
        assertEquals(String.format(main.getString(R.string.many_alerts), 2, main.getString(R.string.ideas)),
                text(list.getChildAt(0), R.id.txt_name));
        assertEquals(main.getString(R.string.chat_reqs), text(list.getChildAt(2), R.id.txt_name));
        assertEquals(String.format(main.getString(R.string.chat_chats), 1), text(list.getChildAt(3), R.id.txt_name));

        click(list.getChildAt(0), R.id.img_delete);
        assertEquals(3, list.getChildCount());
        // Dismissing the news row stores the seen count in hOldNews, 2 in the first of four
        // semicolon-ended fields.
        assertEquals("2;0;0;0;", PreferenceManager.getDefaultSharedPreferences(main).getString("hOldNews", ""));

        // The former second row now comes first and opens the program list; after that visit the
        // list no longer holds it, so the requests row is first and the chats row second.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(screen() instanceof FragProgList);
        back();
        menu(R.id.action_alerts);
        list = screen().getView().findViewById(R.id.ll_alert);
        list.getChildAt(0).performClick();
        idle();
        assertTrue(screen() instanceof RequestsFragment);
        back();
        menu(R.id.action_alerts);
        list = screen().getView().findViewById(R.id.ll_alert);
        list.getChildAt(1).performClick();
        idle();
        assertTrue(screen() instanceof ChatHistoryFragment);
    }

    @Test
    public void adsAreRequestedButNeverFillAndTheScreensGoOn() {
        signIn();
        idle();
        assertEquals(View.GONE, main.bannerAd.getVisibility());
        idleFor(270_000);
        assertTrue(screen() instanceof OverviewFragment);
        drawer(R.id.nav_earn_money);
        assertEquals(main.getString(R.string.watch_not_ava), text(screen().getView(), R.id.txt_watch));
    }
}
