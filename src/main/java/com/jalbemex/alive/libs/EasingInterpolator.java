/*
 * Wraps Easing as an Android TimeInterpolator so an animator can follow an EasingType curve; the
 * curve is fixed when the object is built.
 */
package com.jalbemex.alive.libs;

import android.animation.TimeInterpolator;

class EasingInterpolator implements TimeInterpolator {

    private final EasingType easing;

    public EasingInterpolator(EasingType easing) {
        this.easing = easing;
    }

    @Override
    public float getInterpolation(float time) {
        return Easing.interpolate(this.easing, time);
    }

}
