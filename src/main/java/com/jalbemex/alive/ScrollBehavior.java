/*
 * Makes the floating action button take part in every nested scroll. While one of several screens
 * is visible, it redraws the options menu on each pre-scroll step. Both overrides only delegate to
 * public methods that hold the logic.
 */
package com.jalbemex.alive;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

/**
 * Floating action button behavior that refreshes the options menu while
 * content scrolls.
 */
class ScrollBehavior extends FloatingActionButton.Behavior {

    final ActivityMain activity;

    ScrollBehavior(ActivityMain activity) { this.activity = activity; }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dx, int dy, int[] consumed, int type) {
        handleNestedPreScroll(coordinatorLayout, (FloatingActionButton) child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        return shouldStartNestedScroll(coordinatorLayout, (FloatingActionButton) child, directTargetChild, target, axes, type);
    }

    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dx, int dy, int[] consumed, int type) {
        // The base behaviour runs first so its own handling is kept. The menu is then invalidated
        // if the cache, notifier, player, downloader, storage or settings screen is visible, or if
        // the store's state is not null and visible.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (activity.screens.getCache().isVisible()
                || activity.screens.getNotifier().isVisible()
                || activity.screens.getPlayer().isVisible()
                || activity.screens.getDownloader().isVisible()
                || activity.screens.getStorage().isVisible()
                || activity.screens.getSettings().isVisible()
                || activity.screens.getStore().state != null && activity.screens.getStore().state.isVisible()) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Always true, so nested scrolls on any axis reach this behaviour; onNestedPreScroll is only
     * called for scrolls accepted here.
     */
    public boolean shouldStartNestedScroll (CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        return true;
    }
}
