/*
 * Maps a linear animation fraction, normally 0 to 1, onto one of many easing curves chosen by
 * EasingType. interpolate sends each type either to an inline formula or to a private helper. The
 * power families share powerIn, powerOut and powerInOut, with exponents 2 through 5. The class
 * keeps no state, so several animators can call it without affecting one another.
 */
package com.jalbemex.alive.libs;

final class Easing {

    /**
     * Returns time unchanged for LINEAR and for any type without its own case. The in-out variants
     * split at 0.5, and each half uses a scaled copy of the in or the out curve.
     */
    public static float interpolate(final EasingType type, float time) {
        switch (type) {
            case QUAD_IN:
                return powerIn(time, 2.0);
            case QUAD_OUT:
                return powerOut(time, 2.0);
            case QUAD_IN_OUT:
                return powerInOut(time, 2.0);
            case CUBIC_IN:
                return powerIn(time, 3.0);
            case CUBIC_OUT:
                return powerOut(time, 3.0);
            case CUBIC_IN_OUT:
                return powerInOut(time, 3.0);
            case QUART_IN:
                return powerIn(time, 4.0);
            case QUART_OUT:
                return powerOut(time, 4.0);
            case QUART_IN_OUT:
                return powerInOut(time, 4.0);
            case QUINT_IN:
                return powerIn(time, 5.0);
            case QUINT_OUT:
                return powerOut(time, 5.0);
            case QUINT_IN_OUT:
                return powerInOut(time, 5.0);
            case SINE_IN:
                // Starts at 0 when time is 0 and reaches 1 when time is 1, because cos(π/2) is 0.
                return (float) (1 - Math.cos(time * (Math.PI / 2)));
            case SINE_OUT:
                return (float) (Math.sin(time * (Math.PI / 2)));
            case SINE_IN_OUT:
                return (float) (-0.5f * (Math.cos(time * Math.PI) - 1));
            case BACK_IN:
                // Dips below 0 early on: at time 0.3 the value is 0.09 × (0.81 − 1.7) ≈ −0.08,
                // which gives the pull-back at the start.
                return (float) (time * time * (time * 2.7 - 1.7));
            case BACK_OUT:
                // Shifts time into −1..0 so the mirrored back curve ends at exactly 1 when time is
                // 1.
                time -= 1;
                return (float) (time * time * (time * 2.7 + 1.7) + 1);
            case BACK_IN_OUT:
                return backInOut(time, 1.7f);
            case CIRC_IN:
                return (float) (-(Math.sqrt(1 - time * time) - 1));
            case CIRC_OUT:
                time -= 1;
                return (float) (Math.sqrt(1 - time * time));
            case CIRC_IN_OUT:
                return circInOut(time);
            case BOUNCE_IN:
                return bounceIn(time);
            case BOUNCE_OUT:
                return bounceOut(time);
            case BOUNCE_IN_OUT:
                // Each half runs a full bounce curve on doubled time and scales the result into
                // 0..0.5 or 0.5..1.
                if (time < 0.5f) {
                    return bounceIn(time * 2) * 0.5f;
                } else {
                    return bounceOut(time * 2 - 1) * 0.5f + 0.5f;
                }
            case ELASTIC_IN:
                return elasticIn(time, 1.0, 0.3);
            case ELASTIC_OUT:
                return elasticOut(time, 1.0, 0.3);
            case ELASTIC_IN_OUT:
                // The in-out elastic uses a longer period, 0.45, than the one-sided versions,
                // which use 0.3.
                return elasticInOut(time, 1.0, 0.45);
            case LINEAR:
            default:
                return time;
        }
    }

    private static float powerIn(float time, final double power) {
        //noinspection SuspiciousNameCombination
        return (float) Math.pow(time, power);
    }

    private static float powerOut(float time, final double power) {
        return (float) (1 - Math.pow(1 - time, power));
    }

    private static float powerInOut(float time, final double power) {
        // Doubles time so each half reads 0..1. With power 2 at time 0.25, time becomes 0.5 and
        // the result is 0.25 × 0.5 = 0.125. At time 0.75, time becomes 1.5 and the result is 1 −
        // 0.25 × 0.5 = 0.875.
        time = time * 2;
        if (time < 1) {
            return (float) (Math.pow(time, power) * 0.5);
        } else {
            return (float) (1 - Math.abs(Math.pow(2 - time, power)) * 0.5);
        }
    }

    private static float circInOut(float time) {
        time = time * 2f;
        if (time < 1) {
            return (float) (-0.5 * (Math.sqrt(1 - time * time) - 1));
        } else {
            // Moves the second half into −1..0 so the square root stays real and the curve ends at
            // 1.
            time = time - 2f;
            return (float) (0.5 * (Math.sqrt(1 - time * time) + 1));
        }
    }

    private static float bounceIn(float time) {
        // Mirrors bounceOut on both axes, so the bounces come at the start instead of the end.
        return 1 - bounceOut(1 - time);
    }

    private static float elasticIn(float time, final double amplitude, final double period) {
        // The endpoints are returned exactly and skip the oscillation formula. With amplitude 1,
        // asin(1) is π/2, so s works out to period / 4.
        if (time == 0 || time == 1) return time;
        double s = (period / (2 * Math.PI)) * Math.asin(1f / amplitude);
        // Shifts time into −1..0, so 2^(10·time) grows from about 0.001 to 1 as the oscillation
        // swells.
        time = time - 1;
        return (float) -(amplitude * Math.pow(2, 10f * time) * Math.sin((time - s) * (2 * Math.PI) / period));
    }

    private static float elasticOut(float time, final double amplitude, final double period) {
        if (time == 0 || time == 1) return time;
        double s = (period / (2 * Math.PI)) * Math.asin(1f / amplitude);
        return (float) (amplitude * Math.pow(2, -10f * time) * Math.sin((time - s) * (2 * Math.PI) / period) + 1);
    }

    private static float elasticInOut(float time, final double amplitude, final double period) {
        double s = (period / (2 * Math.PI)) * Math.asin(1f / amplitude);
        time = time * 2f;
        if (time < 1) {
            time = time - 1;
            return (float) (amplitude * Math.pow(2, 10f * time) * Math.sin((time - s) * (2 * Math.PI) / period) * -0.5);
        } else {
            time = time - 1;
            return (float) (amplitude * Math.pow(2, -10f * time) * Math.sin((time - s) * (2 * Math.PI) / period) * 0.5 + 1);
        }
    }

    private static float backInOut(float time, float tension) {
        // Scales tension by 1.525 for the in-out shape, so the 1.7 passed in becomes about 2.59.
        tension = (float) (tension * 1.525);
        time = time * 2f;
        if (time < 1) {
            return (float) (time * time * ((tension + 1) * time - tension) * 0.5);
        } else {
            time = time - 2f;
            return (float) ((time * time * ((tension + 1) * time + tension) + 2) * 0.5);
        }
    }

    private static float bounceOut(float time) {
        float ret = time;
        // Splits time into four parabolic arcs at 1/2.75, 2/2.75 and 2.5/2.75. Each later arc is
        // centred on its shift point and lifted by 0.75, 0.9375 or 0.984375, which are the low
        // points of its bounce. For example, time 0.5 shifts to −0.045, and 7.5625 × 0.00207 +
        // 0.75 ≈ 0.766.
        if (ret < 1 / 2.75) {
            ret = (float) (7.5625 * ret * ret);
        } else if (ret < 2 / 2.75) {
            ret -= 1.5 / 2.75;
            ret = (float) (7.5625 * ret * ret + 0.75);
        } else if (ret < 2.5 / 2.75) {
            ret -= 2.25 / 2.75;
            ret = (float) (7.5625 * ret * ret + 0.9375);
        } else {
            ret -= 2.625 / 2.75;
            ret = (float) (7.5625 * ret * ret + 0.984375);
        }
        return ret;
    }

}
