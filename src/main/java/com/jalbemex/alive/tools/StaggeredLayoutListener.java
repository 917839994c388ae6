package com.jalbemex.alive.tools;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class StaggeredLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final int extraWidth;
    final boolean fullWidth;
    final StaggeredTextGridView grid;

    StaggeredLayoutListener(StaggeredTextGridView grid, View view, boolean fullWidth, int extraWidth) {
        this.grid = grid;
        this.view = view;
        this.fullWidth = fullWidth;
        this.extraWidth = extraWidth;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onGlobalLayout() {
        // Runs after layout, so the measured width is known; pictureViewHeight holds that width.
        // For example, width 100 px plus extraWidth 20 gives 120 px.
        int pictureViewHeight = this.view.getWidth();
        // The right margin is 4 dp in pixels, which is 8 px at density 2.0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) (4.0f * this.grid.density), 0);
        if (!this.fullWidth) {
            params.width = pictureViewHeight + this.extraWidth;
        }
        this.view.setLayoutParams(params);
        // Removing itself keeps the relayout caused by setLayoutParams from adding extraWidth
        // again on every pass.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
