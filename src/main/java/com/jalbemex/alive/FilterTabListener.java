/*
 * Reloads the owning FragProgList's programs whenever a filter tab is selected, rebuilding the
 * query and attaching the new adapter; unselect and reselect events do nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class FilterTabListener implements TabLayout.OnTabSelectedListener {

  final FragProgList owner;

  FilterTabListener(FragProgList progList) {
    owner = progList;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    owner.listPrograms(owner.buildQuery());
    owner.progList.setAdapter(owner.adapter);
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {}
  @Override public void onTabReselected(TabLayout.Tab tab) {}
}
