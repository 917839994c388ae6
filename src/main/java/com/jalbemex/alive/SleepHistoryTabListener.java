/*
 * Rebuilds the history list's query when another tab is chosen; the chart's separate query is left
 * alone, and only onTabSelected acts.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class SleepHistoryTabListener implements TabLayout.OnTabSelectedListener {

    final SleepHistoryFragment historyFragment;

    SleepHistoryTabListener(SleepHistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

    @Override
    public void onTabSelected (TabLayout.Tab tab) {
        // Build query for the selected period
        historyFragment.tabQuery = historyFragment.buildQuery(tab.getPosition());
        // bindQuery stops the old adapter and creates a new one, so the list needs the adapter set
        // again below.
        historyFragment.bindQuery(historyFragment.tabQuery);
        // Re-set the adapter to bump its data
        historyFragment.recyclerView.setAdapter(historyFragment.adapter);
    }

    @Override
    public void onTabUnselected (TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected (TabLayout.Tab tab) {
    }
}
