/*
 * Rebuilds the history list when a tab is picked: the tab position becomes a new filtered query,
 * bindAdapter swaps in a fresh adapter for it, and that adapter is then attached to the
 * RecyclerView.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class HistoryTabListener
        implements TabLayout.OnTabSelectedListener
{
    final MoodHistoryFragment owner;

    HistoryTabListener (MoodHistoryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTabSelected (TabLayout.Tab tab)
    {
        owner.filteredQuery = owner.buildQuery(tab.getPosition());
        owner.bindAdapter(owner.filteredQuery);

        // bindAdapter only creates and starts the adapter, so without this line the list would
        // keep showing the previous one.
        owner.historyList.setAdapter(owner.historyAdapter);
    }

    @Override
    public void onTabUnselected (TabLayout.Tab tab)
    {

    }

    @Override
    public void onTabReselected (TabLayout.Tab tab)
    {

    }
}
