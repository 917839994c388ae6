/*
 * Rebuilds the history list for the newly selected tab: builds a new query for the tab position,
 * attaches a fresh adapter that stops the old one, and sets it on the RecyclerView.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class FoodHistoryTabListener implements TabLayout.OnTabSelectedListener {

    final FoodHistoryFragment fragment;

    FoodHistoryTabListener(FoodHistoryFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        fragment.query = fragment.buildQuery(tab.getPosition());
        fragment.attachAdapter(fragment.query);
        fragment.recyclerView.setAdapter(fragment.adapter);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
