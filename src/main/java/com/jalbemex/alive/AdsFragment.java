/*
 * Sells ads-free time for in-app coins: three buttons buy 1, 7 or 30 days at 10 coins per day. A
 * purchase needs a connection and enough coins, then a confirmation dialog; confirming deducts the
 * coins, extends the stored expiry, saves it and reloads the banner ad. The status line shows the
 * expiry date while a subscription is active.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;

import java.util.Date;

public class AdsFragment extends Fragment
{
    private ActivityMain activity;
    private TextView statusView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ads, container, false);

        statusView = (TextView) v.findViewById(R.id.status);
        v.findViewById(R.id.btn_buy_day).setOnClickListener(btn -> buyAdsFree(1));
        v.findViewById(R.id.btn_buy_week).setOnClickListener(btn -> buyAdsFree(7));
        v.findViewById(R.id.btn_buy_month).setOnClickListener(btn -> buyAdsFree(30));
        return v;
    }

    /**
     * Buys and runs ads-free version
     * @param days Number of days to buy
     */
    private void buyAdsFree(int days)
    {
        if(!activity.releaser.connected)
        {
            activity.showShortMessage(getString(R.string.cannot_offline));
            return;
        }

        // The price is 10 coins per day: 10, 70 or 300 for the three buttons.
        if(ToolsUserStatus.getInstance().data.getMoney() < days * 10)
        {
            activity.showShortMessage(getString(R.string.not_enough_coins));
            return;
        }

        // The day pack message is the default for any count other than 7 or 30.
        int packMsg = R.string.buy_ads_free_msg_day;
        if(days == 7)
            packMsg = R.string.buy_ads_free_msg_week;
        else if(days == 30)
            packMsg = R.string.buy_ads_free_msg_month;

        DialogUtils.createTextMessageDialog(activity, R.string.buy_ads_free_title,
                getString(packMsg) + "\n" + getString(R.string.are_you_sure),
                ResourceIds.textIds[activity.settings.theme],
                (dialogInterface, i) -> {
                    activity.showShortMessage(getString(R.string.thanks_buy_free));
                    // Coins are deducted only after confirmation, and before the expiry is
                    // extended.
                    ToolsUserStatus.getInstance().modifyMoney(activity, -10 * days);
                    extendAdsFree(days);
                }).show();
    }

    /**
     * Extends the duration of ads-free time
     * @param days The number of days to extend for
     */
    private void extendAdsFree(int days)
    {
        // An active subscription is extended from its current expiry; otherwise the new period
        // starts from now.
        if(!activity.settings.subscribed)
            activity.settings.subscriptionExpiry = new Date().getTime();
        switch(days)
        {
            case 1:
                activity.settings.subscriptionExpiry += 86400000;
                break;
            case 7:
                // The week pack adds eight days; 86400000 * 8 = 691200000 still fits in an int.
                activity.settings.subscriptionExpiry += 86400000 * 8;
                break;
            default:
                // Any other count, the 30-day button included, adds 37 days; 86400000 * 37 =
                // 3196800000 exceeds the int range, hence the long literal.
                activity.settings.subscriptionExpiry += 86400000L * 37;
        }

        // Saves through the default shared preferences before refreshing the status line and the
        // banner.
        activity.settings.saveSubscription(PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()));
        updateStatus();
        activity.loadBannerAd();
    }

    private void updateStatus()
    {
        // Without an active subscription the status text is left as it is.
        if(activity.settings.subscribed)
            statusView.setText(String.format(getString(R.string.ads_until), AppUtils.formatDateLong(activity.settings.subscriptionExpiry)));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.no_ads));
        activity.setBackdropResource(R.drawable.pic_coins);
        updateStatus();
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        activity.unlockAppBar(getView());
    }
}
