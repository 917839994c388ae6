package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

/**
 * Reloads the history list when a tab is selected
 */
class WaterHistoryTabListener implements TabLayout.OnTabSelectedListener 
{
    final WaterHistoryFragment fragment;

    WaterHistoryTabListener(WaterHistoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Remove the old listener and add the new one and update the list items
        fragment.tabQuery = fragment.buildQuery(tab.getPosition());
        // startAdapter stops the old adapter first. Position 2 lists every record.
        fragment.startAdapter(fragment.tabQuery);
        // The RecyclerView must be given the new adapter, or it keeps showing the stopped one.
        fragment.recyclerView.setAdapter(fragment.adapter);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
}
