/*
 * Swaps the stats query when a tab is chosen. The listener is removed from the old query before
 * the field is replaced, so the old period stops delivering results, and is then added to the new
 * query. The period label is updated to match. Reselecting or leaving a tab does nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

import com.jalbemex.alive.tools.ChartUtils;

class MedStatsTabListener implements TabLayout.OnTabSelectedListener {
    final MedStatsFragment fragment;

    MedStatsTabListener(MedStatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onTabSelected(TabLayout.Tab tab) {
        fragment.query.removeEventListener(fragment.valueListener);
        fragment.query = fragment.queryForInterval(tab.getPosition());
        fragment.query.addValueEventListener(fragment.valueListener);
        ChartUtils.setPeriodLabel(tab.getPosition(), fragment.getString(R.string.format_interval), fragment.intervalLabel);
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {

    }
}
