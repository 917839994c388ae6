/*
 * On each tab selection, moves FlowStatsFragment's single value listener from the old query to a
 * query for the new period and updates the interval label; unselect and reselect do nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

import com.jalbemex.alive.tools.ChartUtils;

class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    final FlowStatsFragment owner;

    TabSelectionListener(FlowStatsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The listener is removed from the old query before statsQuery is reassigned, so only one
        // query stays registered.
        owner.statsQuery.removeEventListener(owner.valueListener);
        owner.statsQuery = owner.queryForPeriod(tab.getPosition());
        owner.statsQuery.addValueEventListener(owner.valueListener);
        ChartUtils.setPeriodLabel(tab.getPosition(), owner.getString(R.string.format_interval), owner.intervalText);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // no op
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // no op
    }

}
