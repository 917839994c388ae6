package com.jalbemex.alive.tools;

/**
 * Told when a NewsChecker has loaded the latest news counts.
 */
public interface NewsCallback {
    void onNewsLoaded(NewsChecker checker);
}
