package com.jalbemex.alive;

import android.view.View;

import com.jalbemex.alive.tools.AppUtils;

/**
 * After an expanded section body is laid out once, scrolls the dashboard so its bottom shows.
 */
class SectionLayoutListener implements View.OnLayoutChangeListener {
    final OverviewFragment overview;

    SectionLayoutListener(OverviewFragment overview) {
        this.overview = overview;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        // Pixels of the body below the scroller's visible bottom; nothing to do when it fits.
        int hidden = AppUtils.verticalOffset(v, overview.scroller) - overview.scroller.getHeight();
        if (hidden > 0) overview.scroller.smoothScrollBy(0, hidden);
    }
}
