/*
 * Holds the start and end colour that one burst particle blends between, along with its owning
 * SmallBangPlus.
 */
package com.jalbemex.alive.libs;

class Particle {
    int endColor;
    int startColor;
    final SmallBangPlus owner;

    Particle(SmallBangPlus smallBang25) {
        super();
        owner = smallBang25;
    }
}
