/*
 * Moves the stats fragment's value listener to a query for the newly selected tab and updates the
 * interval label. The removal from the old query comes first, so only the current period keeps
 * feeding populateStats.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

import com.jalbemex.alive.tools.ChartUtils;

class FoodStatsTabListener implements TabLayout.OnTabSelectedListener {

    final FoodStatsFragment statsFragment;

    FoodStatsTabListener(FoodStatsFragment statsFragment) {

        this.statsFragment = statsFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        statsFragment.query.removeEventListener(statsFragment.valueListener);
        statsFragment.query = statsFragment.buildQuery(tab.getPosition());
        statsFragment.query.addValueEventListener(statsFragment.valueListener);
        ChartUtils.setPeriodLabel(tab.getPosition(), statsFragment.getString(R.string.format_interval), statsFragment.intervalLabel);


    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
