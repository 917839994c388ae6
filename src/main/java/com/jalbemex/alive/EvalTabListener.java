/*
 * Rebinds EvalHistoryFragment's list to the query for whichever tab the user picks, replacing and
 * attaching a fresh adapter; unselecting or reselecting a tab does nothing.
 */
package com.jalbemex.alive;

import android.support.design.widget.TabLayout;

class EvalTabListener implements TabLayout.OnTabSelectedListener {
    final EvalHistoryFragment fragment;
    EvalTabListener(EvalHistoryFragment evalHistoryFragment) {
        fragment = evalHistoryFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        fragment.evalQuery = fragment.queryForTab(tab.getPosition());
        fragment.bindEvalQuery(fragment.evalQuery);
        // bindEvalQuery does not attach the adapter, so this line is what makes the new tab's rows
        // appear.
        fragment.evalList.setAdapter(fragment.evalAdapter);


    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
