/*
 * Rebuilds the history list when a tab is picked. It asks the fragment for that tab's query, binds
 * a new adapter to it and attaches the adapter to the recycler. Reselecting or leaving a tab does
 * nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class MedHistoryTabListener implements TabLayout.OnTabSelectedListener {
    private final MedHistoryFragment fragment;

    MedHistoryTabListener(MedHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onTabSelected(TabLayout.Tab tab) {
        fragment.currentQuery = fragment.queryForTab(tab.getPosition());
        fragment.bindAdapter(fragment.currentQuery);
        fragment.historyRecycler.setAdapter(fragment.adapter);
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {

    }
}
