/*
 * Callback that PageNavigator invokes after a navigation button moves position.
 */
package com.jalbemex.alive;

public interface PageChangeListener {
    void onPageChanged();
}
