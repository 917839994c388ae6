/*
 * Moves SportStatsFragment's value listener to the query for the newly picked tab and refreshes
 * the interval label. The listener is removed from the old query before the field is replaced;
 * otherwise the previous period's query would keep delivering snapshots to loadStats alongside the
 * new one.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

import com.jalbemex.alive.tools.ChartUtils;

class SportStatsTabListener implements TabLayout.OnTabSelectedListener {
    final SportStatsFragment owner;

    SportStatsTabListener(SportStatsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        owner.query.removeEventListener(owner.valueListener);
        owner.query = owner.buildQuery(tab.getPosition());
        owner.query.addValueEventListener(owner.valueListener);
        ChartUtils.setPeriodLabel(tab.getPosition(), owner.getString(R.string.format_interval), owner.intervalLabel);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
