/*
 * Re-points the fragment's shared value listener at a query for the newly selected tab and updates
 * the interval label, so the next snapshot redraws the charts through showStats.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

import com.jalbemex.alive.tools.ChartUtils;

class MoodTabListener implements TabLayout.OnTabSelectedListener
{
    final MoodStatsFragment fragment;

    MoodTabListener(MoodStatsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Detaching before fragment.query is replaced stops the old period from also feeding
        // showStats.
        fragment.query.removeEventListener(fragment.listener);
        fragment.query = fragment.periodQuery(tab.getPosition());
        fragment.query.addValueEventListener(fragment.listener);
        ChartUtils.setPeriodLabel(tab.getPosition(), fragment.getString(R.string.format_interval), fragment.il);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }
}
