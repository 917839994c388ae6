/*
 * Covers badges, rewards, the garden, the top ten lists, coin packs and ad-free time bought with
 * coins. checkMood is the shared way to earn a badge and put a garden day on record. earnCoins
 * claims a coin reward and then restarts the app through ActivityLogin, so later screens read the
 * new balance. reward and top build the database records that the rewards and top ten screens
 * list.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.data.Reward;
import com.jalbemex.alive.data.UserStatus;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RewardsTest extends AppTest {

    @Test
    public void earnedBadgesShowTheirDescriptionOnTap() {
        signIn();
        checkMood();
        drawer(R.id.nav_badges);
        RecyclerView list = screen().getView().findViewById(R.id.rv_badges);
        // Index 21 of badges_name is the badge a mood check earns; aMoodCheckEarnsItsBadge checks
        // that the stored type id is 21.
        assertEquals(main.getResources().getStringArray(R.array.badges_name)[21], text(list.getChildAt(0), R.id.txt_name));
        touchRow(list, 0);
        assertEquals(main.getResources().getStringArray(R.array.badges_desc)[21], snack());
    }

    @Test
    public void aMoodCheckEarnsItsBadge() {
        signIn();
        checkMood();
        Badge badge = read(DbPaths.badgesRef(uid())).getChildren().iterator().next().getValue(Badge.class);
        assertEquals(21, badge.getTypeId());
        String name = main.getResources().getStringArray(R.array.badges_name)[21];
        // Earning the badge shows a dialog that contains its name.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(name));
        // Badge counts are stored as one comma-separated string, and the entry at index 21 is
        // expected to be 1.
        assertEquals("1", read(DbPaths.badgesCountRef(uid())).getValue(String.class).split(",")[21]);
    }

    @Test
    public void allBadgeTypesShowTheEarnedOnesGold() {
        signIn();
        checkMood();
        drawer(R.id.nav_badges);
        click(screen().getView(), R.id.btn_all_badges);
        ViewGroup all = screen().getView().findViewById(R.id.llc_badges);
        String[] names = main.getResources().getStringArray(R.array.badges_name);
        ImageView earned = null, first = null, second = null;
        for (int i = 0; i < all.getChildCount(); i++) {
            View row = all.getChildAt(i);
            ImageView icon = row.findViewById(R.id.img_play);
            // Sorts the rows: the earned badge by its name, and the first two other rows as
            // unearned examples. The test needs at least two unearned rows, or first or second
            // stays null.
            if (text(row, R.id.txt_name).equals(names[21])) earned = icon;
            else if (first == null) first = icon;
            else if (second == null) second = icon;
        }
        // The full list is expected to show 11 fewer rows than there are badge names.
        assertEquals(names.length - 11, all.getChildCount());
        // Unearned badges share one drawable, while the earned one is expected to have a different
        // one.
        assertSame(first.getDrawable(), second.getDrawable());
        assertNotSame(first.getDrawable(), earned.getDrawable());
    }

    @Test
    public void rewardClaimAddsCoinsAndExperience() {
        signIn();
        DbPaths.rewardsUserRef(uid()).child("r1").setValue(reward("r1", "Early bird", 20, 50));
        drawer(R.id.nav_rewards);
        RecyclerView list = screen().getView().findViewById(R.id.rv_rewards);
        View row = list.getChildAt(0);
        assertEquals("Early bird", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        click(row, R.id.btn_claim);
        // The negative button on the claim dialog is the one expected to claim the reward. The 50
        // coins and 20 experience then land in the user's status.
        press(DialogInterface.BUTTON_NEGATIVE);
        UserStatus status = read(DbPaths.userRef(uid()).child("status")).getValue(UserStatus.class);
        assertEquals(50, status.getMoney());
        assertEquals(20, status.getExperience());
        assertEquals(Boolean.TRUE, read(DbPaths.rewardsUserRef(uid()).child("r1/claimed")).getValue());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_claimed).getVisibility());
    }

    @Test
    public void allRewardsAreListed() {
        DbPaths.rewardsRef().child("r1").setValue(reward("r1", "Early bird", 20, 50));
        DbPaths.rewardsRef().child("r2").setValue(reward("r2", "Night owl", 5, 10));
        signIn();
        drawer(R.id.nav_rewards);
        click(screen().getView(), R.id.btn_all_rewards);
        RecyclerView list = screen().getView().findViewById(R.id.rv_rewards);
        // Both rewards come from the shared rewards path, not the user's own. The one with fewer
        // coins, Night owl, is expected in the second row.
        assertEquals(2, list.getChildCount());
        assertEquals("Night owl", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void gardenShowsTodayAndSixDaysBeforeWithALegend() {
        signIn();
        checkMood();
        menu(R.id.action_garden);
        idleFor(600);
        View v = screen().getView();
        assertEquals(main.getString(R.string.today), text(v.findViewById(R.id.itm_0), R.id.txtTitle));
        // The seventh card is titled with the relative date six days back.
        long sixDaysAgo = System.currentTimeMillis() - 6 * 86400000L;
        assertEquals(AppUtils.formatRelativeDate(main, sixDaysAgo), text(v.findViewById(R.id.itm_6), R.id.txtTitle));
        ImageView garden = v.findViewById(R.id.itm_0).findViewById(R.id.imgGarden);
        assertTrue(garden.getDrawable() instanceof BitmapDrawable);
        // The card background of today, which has a mood check, is expected to differ in color
        // from yesterday's.
        assertEquals(0xff54690c, ((CardView) v.findViewById(R.id.itm_0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xff908613, ((CardView) v.findViewById(R.id.itm_1)).getCardBackgroundColor().getDefaultColor());
        menu(R.id.action_legend);
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        assertTrue(texts(legend.getWindow().getDecorView()).contains(main.getString(R.string.legend)));
    }

    @Test
    public void topTenCategoryShowsItsLeaders() {
        // Bob is written before Cid. Cid's 30 is still expected above Bob's 12, so leaders are
        // listed by value.
        FirebaseDatabase.getInstance().getReference("top10/1/a").setValue(top("Bob", 12));
        FirebaseDatabase.getInstance().getReference("top10/1/b").setValue(top("Cid", 30));
        signIn();
        drawer(R.id.nav_top10);
        RecyclerView list = screen().getView().findViewById(R.id.rv_top10);
        // The top ten screen is expected to list 9 categories.
        assertEquals(9, list.getAdapter().getItemCount());
        touchRow(list, 1);
        assertTrue(screen() instanceof FragTop10Details);
        assertEquals(main.getResources().getStringArray(R.array.top10_names)[1], screenTitle());
        list = screen().getView().findViewById(R.id.rv_top10);
        View bob = list.findViewHolderForAdapterPosition(0).itemView, cid = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cid", text(cid, R.id.txt_name));
        assertEquals("30", text(cid, R.id.txt_count));
        assertTrue(cid.getTop() < bob.getTop());
        main.onBackPressed();
        idle();
        // Category 2 has no records, so its detail shows the no-records label.
        touchRow((RecyclerView) screen().getView().findViewById(R.id.rv_top10), 2);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.lbl_no_recs).getVisibility());
    }

    @Test
    public void coinPacksGoToTheStoreWhichTakesNoPayment() {
        signIn();
        drawer(R.id.nav_earn_money);
        for (int pack : new int[] {R.id.btn_buy_100, R.id.btn_buy_500, R.id.btn_buy_1000}) {
            click(screen().getView(), pack);
            // Each coin pack only shows unexpected_error, and the balance stays at 0.
            assertEquals(main.getString(R.string.unexpected_error), snack());
        }
        assertEquals(0, coins());
    }

    @Test
    public void aGrantedPurchaseAddsItsCoins() {
        signIn();
        drawer(R.id.nav_earn_money);
        BillingClient.deliverTestPurchase("coins_500");
        idle();
        // Delivering the coins_500 purchase adds 500 coins and shows the coins_received snackbar.
        assertEquals(500, coins());
        assertEquals(String.format(main.getString(R.string.coins_received), 500), snack());
    }

    @Test
    public void theRewardedVideoIsNeverFilled() {
        signIn();
        drawer(R.id.nav_earn_money);
        click(screen().getView(), R.id.btn_watch);
        assertEquals(main.getString(R.string.no_reward_available), snack());
        // The rewarded video never loads, so tapping it gives no coins and the watch label reads
        // watch_not_ava.
        assertEquals(main.getString(R.string.watch_not_ava), text(screen().getView(), R.id.txt_watch));
        assertEquals(0, coins());
    }

    @Test
    public void coinsScreenLinksToPrograms() {
        signIn();
        drawer(R.id.nav_earn_money);
        click(screen().getView(), R.id.btn_prog);
        assertTrue(screen() instanceof FragProgList);
    }

    @Test
    public void coinsBuyAWeekWithoutAds() {
        earnCoins(400);
        drawer(R.id.nav_no_ads);
        click(screen().getView(), R.id.btn_buy_week);
        press(DialogInterface.BUTTON_POSITIVE);
        // A week of no ads costs 400 - 330 = 70 coins. The status shows the end date as 8 days
        // from now.
        assertEquals(330, coins());
        assertEquals(String.format(main.getString(R.string.ads_until),
                AppUtils.formatDateLong(System.currentTimeMillis() + 8 * 86400000L)), text(screen().getView(), R.id.status));
        assertTrue(main.settings.subscribed);
        assertEquals(View.GONE, main.bannerAd.getVisibility());
    }

    @Test
    public void adsFreeDaysAddUpAndNeedEnoughCoins() {
        signIn();
        drawer(R.id.nav_no_ads);
        click(screen().getView(), R.id.btn_buy_day);
        // With no coins, buying a day only shows not_enough_coins and leaves the user
        // unsubscribed.
        assertEquals(main.getString(R.string.not_enough_coins), snack());
        assertEquals(false, main.settings.subscribed);

        earnCoins(400);
        drawer(R.id.nav_no_ads);
        click(screen().getView(), R.id.btn_buy_day);
        press(DialogInterface.BUTTON_POSITIVE);
        click(screen().getView(), R.id.btn_buy_month);
        press(DialogInterface.BUTTON_POSITIVE);
        // A day and a month together cost 400 - 90 = 310 coins. Their days add up to an end date
        // 38 days from now.
        assertEquals(90, coins());
        assertEquals(String.format(main.getString(R.string.ads_until),
                AppUtils.formatDateLong(System.currentTimeMillis() + 38 * 86400000L)), text(screen().getView(), R.id.status));
    }

    /** Claims a reward of the given coins, then opens the program again so it reads the new balance. */
    void earnCoins(int coins) {
        // Signs in only when no activity is running yet, so this works both as a test's first step
        // and partway through.
        if (main == null) signIn();
        DbPaths.rewardsUserRef(uid()).child("gift").setValue(reward("gift", "Gift", 0, coins));
        drawer(R.id.nav_rewards);
        click(((RecyclerView) screen().getView().findViewById(R.id.rv_rewards)).getChildAt(0), R.id.btn_claim);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Finishing and starting ActivityLogin again makes ActivityMain start fresh from login, so
        // it reads the new balance.
        main.finish();
        Intent next = shadowOf(start(ActivityLogin.class, new Intent()).get()).getNextStartedActivity();
        main = start(ActivityMain.class, next).get();
    }

    /** Checks the mood from the dashboard's menu with the checker's defaults. */
    void checkMood() {
        menu(R.id.action_mood);
        assertTrue(screen() instanceof MoodCheckerFragment);
        click(screen().getView(), R.id.btn_add);
        idleFor(1000);
    }

    /**
     * Builds a top ten record: the user id is the name in lower case, the score is under value,
     * and it is stamped with the current time.
     */
    static java.util.Map<String, Object> top(String name, int value) {
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        m.put("userId", name.toLowerCase());
        m.put("userName", name);
        m.put("value", value);
        m.put("keys", "");
        m.put("timestampLastChanged", System.currentTimeMillis());
        return m;
    }

    static Reward reward(String id, String title, int exp, int coins) {
        Reward r = new Reward();
        r.setId(id);
        r.setTitle(title);
        r.setExp(exp);
        r.setCoins(coins);
        // The timestamp is negated and moved down by 1000 ms per coin: 50 coins gives
        // -1500000050000 and 10 coins gives -1500000010000. In allRewardsAreListed the 50-coin
        // reward comes first, which matches ascending order of this value.
        r.setTimestampCreated(-1500000000000L - coins * 1000L);
        return r;
    }


}
