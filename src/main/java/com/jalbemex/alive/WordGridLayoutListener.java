/*
 * One-shot layout listener: on the support dialog's first layout it unregisters itself and
 * attaches the word adapter to the grid the fragment found.
 */
package com.jalbemex.alive;

import android.view.View;
import android.view.ViewTreeObserver;

class WordGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SupportPhotoFragment outer;
    final View rootView;

    WordGridLayoutListener(SupportPhotoFragment fragment, View rootView) {
        this.outer = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        outer.wordGrid.setAdapter(outer.wordAdapter);
    }
}
