/*
 * Rebinds the history list when a tab is picked: it builds that tab's query on the owning
 * fragment, swaps in a new adapter through bindQuery and attaches it to the RecyclerView.
 * Unselecting and reselecting do nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class SportHistoryTabListener implements TabLayout.OnTabSelectedListener {
    final SportHistoryFragment owner;

    SportHistoryTabListener(SportHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        owner.query = owner.buildQuery(tab.getPosition());
        owner.bindQuery(owner.query);
        owner.recyclerView.setAdapter(owner.adapter);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
