/*
 * Lists unseen news per category, plus optional rows for pending chat requests and unread chats.
 * Positions 0 to 3 index the parallel lists newStats, oldNews and oldNewsTime of
 * activity.alertStatus, and a category shows when its new count exceeds its seen count; tags 4 and
 * 5 mark the request and chat rows. Tapping a row marks it seen, saves, closes this screen and
 * opens the matching one, while the delete icon only marks it seen. Both paths rebuild the rows
 * with populateAlerts and tell the activity when no news rows remain.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.tools.AppUtils;

import java.util.Date;

/**
 * A fragment showing user alerts
 */

public class AlertsFragment extends Fragment
{

    private ActivityMain activity;
    private LinearLayoutCompat alertContainer;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener itemClickListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain)getActivity();
        deleteClickListener = v -> {

            int pos = (int) v.getTag();
            // Request and chat rows are ignored here; populateAlerts hides their delete icon.
            if(pos == 4 || pos == 5) //Requests or chats
                return;

            markAlertSeen(pos);

            // When the last news row is gone the activity is updated and this screen is left.
            if (populateAlerts())
            {
                activity.onNewsLoaded(activity.alertStatus);
                activity.onBackPressed();
            }
            // Saved after every dismissal, whether or not rows remain.
            activity.alertStatus.saveOldNews();
        };

        itemClickListener = v -> {

            int pos = (int) v.getTag();
            // Request and chat rows only navigate; they do not touch the news counters.
            if(pos == 4) //Requests
            {
                activity.onBackPressed();
                activity.showFragment(new RequestsFragment());
                return;
            }
            if(pos == 5) //Chats
            {
                activity.onBackPressed();
                activity.showFragment(new ChatHistoryFragment());
                return;
            }

            Fragment frag;
            Bundle args = new Bundle();
            // The unseen count is taken before markAlertSeen below sets oldNews equal to newStats,
            // which would make it 0.
            args.putInt("news_news", activity.alertStatus.newStats.get(pos) - activity.alertStatus.oldNews.get(pos));
            switch(pos)
            {
                case 0:
                    args.putInt("curItem", 0);
                    args.putString("curText", getString(R.string.new_i));
                    frag = new FragChannel();
                    break;
                case 1:
                    args.putInt("curItem", 1);
                    args.putString("curText", getString(R.string.new_l));
                    frag = new LibraryFragment();
                    break;
                case 3:
                    args.putInt("curItem", 2);
                    args.putString("curText", getString(R.string.new_s));
                    frag = new SparksFragment();
                    break;
                // Position 2, and any other value, opens the program list, with no curItem.
                default:
                    args.putString("curText", getString(R.string.new_p));
                    frag = new FragProgList();
            }

            markAlertSeen(pos);

            if (populateAlerts())
                activity.onNewsLoaded(activity.alertStatus);
            activity.alertStatus.saveOldNews();

            frag.setArguments(args);
            // This screen is closed through the back action before the target fragment is shown.
            activity.onBackPressed();
            activity.showFragment(frag);
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_alert, container, false);

        alertContainer = (LinearLayoutCompat) v.findViewById(R.id.ll_alert);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.hideFab();

        activity.setTitleText(getString(R.string.frag_name_alert));
        activity.setBackdropResource(R.drawable.pic_forest_dash);

        populateAlerts();
    }

    //Marks the current news of one type as seen
    private void markAlertSeen(int pos)
    {
        // Records the day number of the dismissal, which formatStartDate later shows as the start
        // of the next batch.
        int today = AppUtils.toLocalDayNumber(new Date().getTime());
        activity.alertStatus.oldNews.set(pos, activity.alertStatus.newStats.get(pos));
        activity.alertStatus.oldNewsTime.set(pos, today);
    }

    //Adds alert views to the alert container, returns true if there are no news alerts
    private boolean populateAlerts()
    {
        // Rows are rebuilt from scratch each time, so repeated calls never duplicate them.
        alertContainer.removeAllViews();

        int num = 0;
        for(int i = 0; i < activity.alertStatus.newStats.size(); i++)
        {
            // Only categories with more new items than seen ones get a row, e.g. newStats 7 and
            // oldNews 4 gives a row for 3 alerts.
            if(activity.alertStatus.newStats.get(i) > activity.alertStatus.oldNews.get(i))
            {
                addAlertView(i);
                num++;
            }
        }

        //Requests
        if(activity.hasPendingRequests())
        {
            // Extra rows use tags 4 and 5 so the click listener can route them; they do not count
            // toward the return value.
            View v = activity.getLayoutInflater().inflate(R.layout.item_alert, alertContainer, false);
            v.setTag(4);
            v.setOnClickListener(itemClickListener);
            v.findViewById(R.id.img_delete).setVisibility(View.INVISIBLE);
            ((TextView)v.findViewById(R.id.txt_name)).setText(R.string.chat_reqs);
            v.findViewById(R.id.txt_date).setVisibility(View.INVISIBLE);
            ((ImageView)v.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_chat_bubble);

            alertContainer.addView(v);
        }

        //Chats
        if(activity.notifier.getUnreadCount() > 0)
        {
            View v = activity.getLayoutInflater().inflate(R.layout.item_alert, alertContainer, false);
            v.setTag(5);
            v.setOnClickListener(itemClickListener);
            v.findViewById(R.id.img_delete).setVisibility(View.INVISIBLE);
            ((TextView)v.findViewById(R.id.txt_name)).setText(String.format(getString(R.string.chat_chats), activity.notifier.getUnreadCount()));
            v.findViewById(R.id.txt_date).setVisibility(View.INVISIBLE);
            ((ImageView)v.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_chat_bubble);

            alertContainer.addView(v);
        }

        // True when no category row was added, even if request or chat rows were.
        return num == 0;
    }

    /**
     * The position is tagged on both the row and its delete icon, since each listener reads it
     * from its own view.
     */
    private void addAlertView(int count)
    {
        View v = activity.getLayoutInflater().inflate(R.layout.item_alert, alertContainer, false);
        v.setTag(count);
        v.setOnClickListener(itemClickListener);
        View delete = v.findViewById(R.id.img_delete);
        delete.setTag(count);
        delete.setOnClickListener(deleteClickListener);
        ((TextView)v.findViewById(R.id.txt_name)).setText(formatAlertTitle(count));
        ((TextView)v.findViewById(R.id.txt_date)).setText(formatStartDate(count));
        ((ImageView)v.findViewById(R.id.img_icon)).setImageResource(getItemIcon(count));

        alertContainer.addView(v);
    }

    //Formats date
    private String formatStartDate(int pos)
    {
        int val = activity.alertStatus.oldNewsTime.get(pos);
        // Widening to long before multiplying avoids int overflow: day 19000 times 86400000 ms is
        // 1641600000000, far past the int range.
        long date = val;
        return String.format(getString(R.string.start_from), AppUtils.formatRelativeDate(activity, date * 86400000));
    }

    //Formats alert title
    private String formatAlertTitle(int pos)
    {
        int alerts = activity.alertStatus.newStats.get(pos) - activity.alertStatus.oldNews.get(pos);
        // A count of exactly one uses the singular name; any other count uses the plural form with
        // the number.
        if(alerts == 1)
            return String.format(getString(R.string.one_alert), getItemName(pos));
        else
            return String.format(getString(R.string.many_alerts), alerts, getItemNamePlural(pos));

    }

    //Gets the name of a list item
    private String getItemName(int pos)
    {
        switch(pos)
        {
            case 0: return getString(R.string.idea);
            case 1: return getString(R.string.lib_item);
            case 2: return getString(R.string.prog);
            case 3: return getString(R.string.spark);
        }

        // Positions outside 0 to 3 have no name and yield null.
        return null;
    }

    //Gets the plural name of a list item
    private String getItemNamePlural(int pos)
    {
        switch(pos)
        {
            case 0: return getString(R.string.ideas);
            case 1: return getString(R.string.lib_items);
            case 2: return getString(R.string.progs);
            case 3: return getString(R.string.sparks);
        }

        return null;
    }

    //Gets item icon drawable
    private int getItemIcon(int pos)
    {
        switch(pos)
        {
            case 0: return R.drawable.ic_lightbulb;
            case 1: return R.drawable.ic_library;
            case 2: return R.drawable.ic_video_library;
            case 3: return R.drawable.ic_flash;
        }

        // Unknown positions fall back to a generic icon.
        return R.drawable.ic_add;
    }
}
