/*
 * Replaces the fragment's query with one for the newly selected tab, rebinds a new adapter to it
 * and puts that adapter on the list. Unselecting or reselecting a tab does nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class SmileTabListener implements TabLayout.OnTabSelectedListener {

    final SmileOMeterFragment fragment;

    SmileTabListener(SmileOMeterFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        fragment.query = fragment.buildQuery(tab.getPosition());

        fragment.bindQuery(fragment.query);

        fragment.recyclerView.setAdapter(fragment.adapter);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
