/*
 * Callbacks that a SmallBangPlus burst uses to report when its animation starts and ends.
 */
package com.jalbemex.alive.libs;

public interface BangListener {
    void onAnimationStart();

    void onAnimationEnd();
}
