/*
 * Moves the stats fragment's data listener to a query for the newly selected tab and updates the
 * interval text. The old listener is removed first so results for the previous period stop
 * arriving.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

import com.jalbemex.alive.tools.ChartUtils;

class SleepStatsTabListener implements TabLayout.OnTabSelectedListener {

    final SleepStatsFragment statsFragment;

    SleepStatsTabListener(SleepStatsFragment statsFragment) {
        this.statsFragment = statsFragment;
    }

    @Override
    public void onTabSelected (TabLayout.Tab tab) {
        statsFragment.query.removeEventListener(statsFragment.dataListener);
        statsFragment.query = statsFragment.buildQuery(tab.getPosition());
        statsFragment.query.addValueEventListener(statsFragment.dataListener);
        ChartUtils.setPeriodLabel(tab.getPosition(), statsFragment.getString(R.string.format_interval), statsFragment.intervalText);
    }

    @Override
    public void onTabUnselected (TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected (TabLayout.Tab tab) {
    }
}
