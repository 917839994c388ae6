/*
 * Shows one card per day, from today going back, each with a relative date title and a garden
 * picture drawn from the host's `moodGrid` and `checkColors`. On each resume the titles are set
 * right away, and the pictures are drawn half a second later through the host's handler. The
 * refresh button redraws them at once. A `FlowerBackground` turns each day's color value into the
 * card's background color and draws the picture. The options menu offers a legend dialog.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;

import java.util.Calendar;

/** Shows a garden card for today and for each of the previous days. */
public class GardenFragment extends Fragment {


    private ActivityMain activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = ((ActivityMain) getActivity());

        // Created once with the host, and reused on every redraw.
        cardStyler = new FlowerBackground(activity);
        // A single stored `Runnable`, so the same task object is posted on each resume.
        refreshTask = GardenFragment.this::updateGardenCards;
    }

    private Runnable refreshTask;
    private FlowerBackground cardStyler;
    /**
     * Filled in `onCreateView`; `updateGardenCards` and `updateDayTitles` index into it, so they
     * need the view to exist first.
     */
    private View[] cardViews;

    public void updateGardenCards() {
        int c;
        // The loop stops one short of `checkColors.length`, and the same `i` picks the card, the
        // `moodGrid` entry and the color value.
        for (int i=0; i < activity.checkColors.length -1; i++) {
            // The color value is raised by 30 percent and truncated, for example 10 gives (int)
            // 13.0, which is 13.
            c = cardStyler.getBackgroundColor((int)(activity.checkColors[i] + activity.checkColors[i]*0.3));
            ((CardView) cardViews[i]).setCardBackgroundColor(c);
            // The title strip gets the same color, so it blends into the card.
            cardViews[i].findViewById(R.id.txtTitle).setBackgroundColor(c);
            cardStyler.drawInto(
                    (ImageView) cardViews[i].findViewById(R.id.imgGarden),
                    activity.moodGrid[i],
                    activity.checkColors[i]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_garden, container, false);
        v.findViewById(R.id.btn_refresh).setOnClickListener(view -> updateGardenCards());
        cardViews = new View[] {
            v.findViewById(R.id.itm_0),
            v.findViewById(R.id.itm_1),
            v.findViewById(R.id.itm_2),
            v.findViewById(R.id.itm_3),
            v.findViewById(R.id.itm_4),
            v.findViewById(R.id.itm_5),
            v.findViewById(R.id.itm_6),
        };
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.the_garden));
        activity.setBackdropResource(R.drawable.pic_future2);
        updateDayTitles();
        // Posted after 500 ms through the host's handler instead of drawing at once, after the
        // cards have been found in `onCreateView`.
        activity.handler.postDelayed(refreshTask, 500);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    // Update titles to relative date names.. eg: "today, "yesterday"
    private void updateDayTitles() {
        ((TextView) cardViews[0].findViewById(R.id.txtTitle)).setText(R.string.today);
        Calendar calendar = Calendar.getInstance();
        // Card 0 is already titled today; each later pass moves the calendar back one more day, so
        // card `i` shows the date `i` days ago.
        for (int i=1; i < cardViews.length; i++) {
            calendar.add(Calendar.DATE, -1);
            ((TextView) cardViews[i].findViewById(R.id.txtTitle)).setText(
                    AppUtils.formatRelativeDate(activity, calendar.getTimeInMillis()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Counts each start of this screen in the host's info object.
        activity.getInfoWeb().garden++;
    }

    @Override
    public void onCreateOptionsMenu(Menu om, MenuInflater mi) {
        super.onCreateOptionsMenu(om, mi);
        // Clears items left by other screens before inflating this screen's menu.
        om.clear();
        mi.inflate(R.menu.garden, om);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_legend:
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog_legend, null);
                new AlertDialog.Builder(activity, ResourceIds.textIds[activity.settings.theme])
                        .setCustomTitle(DialogUtils.createHeaderView(activity, getString(R.string.legend), activity.density, R.drawable.g_clover))
                        .setView(v)
                        .setPositiveButton(R.string.close, null).show();
                // Returns true for the legend action; any other item returns false so other
                // handlers can take it.
                return true;
        }
        return false;
    }
}
