/*
 * Rebinds the history list to the tab the user picks; reselecting or leaving a tab does nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class FlowHistoryTabListener implements TabLayout.OnTabSelectedListener {

    final FlowHistoryFragment history;

    FlowHistoryTabListener(FlowHistoryFragment history) {
        this.history = history;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The new adapter from bindQuery must be set on the recycler view, or the old one stays
        // shown.
        history.currentQuery = history.queryForTab(tab.getPosition());
        history.bindQuery(history.currentQuery);
        history.recyclerView.setAdapter(history.adapter);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
