/*
 * Draws a full-screen burst overlay centred on a target view while growing that view from one
 * tenth of its size. animateBurst records the target and size, notifies the listener and starts
 * the view's overshoot scale. It then calls startProgressAnimation, which drives progress from 0
 * to 1 over one second and rebuilds the particle list. Each progress update invalidates the view,
 * and onDraw reads progress to draw, in turn, a growing filled circle, a thinning ring, and
 * coloured particles that move outward and shrink. AnimationEndListener reports the end through
 * the shared listener field.
 */
package com.jalbemex.alive.libs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Custom {@link android.view.View} which animates like small bang on some action.
 * Animation starts from center of target view.
 */
public class SmallBangPlus extends View {

    /**
     * Reused on every frame to hold the target's visible bounds, which are then shifted into this
     * view's coordinates.
     */
    private Rect targetRect;
    /**
     * Filled by getLocationInWindow with this view's x and y offset in the window.
     */
    private final int[] origin = new int[2];

    /**
     * Holds particleCount × 2 entries after createParticles; onDraw reads them in pairs of one
     * large dot and one small dot.
     */
    private final List<Particle> particles = new ArrayList<>();
    private View target;
    private float targetSize;

    /**
     * Packed ARGB ints. The first two are the blend colours for the opening circle, and any of
     * them can be picked for a particle.
     */
    private int[] colors = {
            -2145656,
            -3306504,
            -13918734,
            -5968204,
            -2058294,
            -3494714,
            -3824132,
            -672746,
            -860216,
            -1982834,
            -3618915
    };
    /**
     * Animation fraction from 0 to 1, written by the progress animator and read by onDraw.
     */
    private float progress;
    /**
     * These defaults are overwritten by setBurstRadius on every draw.
     */
    private float maxRadius = 150f;
    private Paint paint;
    private float burstRadius = 100;
    private int particleCount = 16;
    private float particleSize = 8f;
    private float smallParticleSize = 5f;

    /**
     * Package-visible so AnimationEndListener can read it. It carries over between bursts, because
     * animateBurst only replaces it when the new listener is non-null.
     */
    BangListener listener;

    public SmallBangPlus(Context context) {
        super(context);
        initialize(null, 0);
    }

    public SmallBangPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public SmallBangPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    /**
     * Adds a new overlay that fills the activity's content frame and returns it; each call adds
     * one more view.
     */
    public static SmallBangPlus attachTo(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        SmallBangPlus kaboom = new SmallBangPlus(activity);
        content.addView(kaboom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return kaboom;
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        targetRect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
    }

    /**
     * Derives the other sizes from r. With r at 100, maxRadius becomes 110, particleSize 7 and
     * smallParticleSize 3.5.
     */
    private void setBurstRadius(float r) {
        burstRadius = r;
        maxRadius = burstRadius * 1.1f;
        particleSize = burstRadius * 0.07f;
        smallParticleSize = particleSize * 0.5f;
    }

    private void setListener(BangListener listener) {
        this.listener = listener;
    }

    /**
     * size is the burst radius in pixels, or −1 to take the radius from the larger side of the
     * target's visible bounds.
     */
    public void animateBurst(View v, float size, BangListener listener) {
        this.target = v;
        this.targetSize = size;

        if (listener != null) {
            setListener(listener);
            listener.onAnimationStart();
        }

        // Shrinks the view first so it stays small during the 300 ms start delay before it grows.
        v.setScaleX(0.1f);
        v.setScaleY(0.1f);

        ValueAnimator view_anim = ValueAnimator.ofFloat(0, 1).setDuration(500);
        view_anim.addUpdateListener(valueAnimator -> {
            // Maps the fraction onto a scale of 0.1 to 1. The overshoot interpolator briefly
            // pushes the fraction past 1, so the view swells beyond full size before settling.
            float f = valueAnimator.getAnimatedFraction() * 0.9f + 0.1f;
            v.setScaleX(f);
            v.setScaleY(f);
        });
        view_anim.setInterpolator(new OvershootInterpolator(2f));
        view_anim.setStartDelay(300);
        view_anim.start();

        startProgressAnimation();
    }

    public void wobbleRight(View v) {
        // Moves the view 25 px right and back over 1.5 s after a 0.5 s delay, following the
        // elastic in-out curve.
        ObjectAnimator shake_right = ObjectAnimator.ofFloat(v, "translationX", 0, 25, 0);
        shake_right.setInterpolator(new EasingInterpolator(EasingType.ELASTIC_IN_OUT));
        shake_right.setStartDelay(500);
        shake_right.setDuration(1500);
        shake_right.start();
    }

    public void wobbleLeft(View v) {
        // Same as wobbleRight, but moves the view 25 px to the left.
        ObjectAnimator shake_left = ObjectAnimator.ofFloat(v, "translationX", 0, -25, 0);
        shake_left.setInterpolator(new EasingInterpolator(EasingType.ELASTIC_IN_OUT));
        shake_left.setStartDelay(500);
        shake_left.setDuration(1500);
        shake_left.start();
    }

    private void startProgressAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // Each update stores the latest value and asks for a redraw, so onDraw works from the
            // current progress.
            progress = (float) valueAnimator1.getAnimatedValue();
            invalidate();
        });
        valueAnimator.start();
        valueAnimator.addListener(new AnimationEndListener(this));
        // The particles are built just after the animator starts; onDraw only reads them once
        // progress reaches 0.28.
        createParticles();
    }

    private void createParticles() {
        // Seeded from the clock, so each burst gets a different mix of colours.
        Random rnd = new Random(System.currentTimeMillis());
        particles.clear();
        // Makes two particles per step: the even index is the large dot and the next odd index is
        // the small dot beside it.
        for (int i = 0; i < particleCount * 2; i++) {
            Particle p = new Particle(this);
            p.startColor = colors[rnd.nextInt(99999) % colors.length];
            p.endColor = colors[rnd.nextInt(99999) % colors.length];
            particles.add(p);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Get target's visible bounds in global coordinates, then in this overlay's own
        if (target == null) return;
        target.getGlobalVisibleRect(targetRect);
        getLocationInWindow(origin);
        targetRect.offset(-origin[0], -origin[1]);

        // Get target visual center point
        int cX = targetRect.left + targetRect.width() / 2;
        int cY = targetRect.top + targetRect.height() / 2;

        // Update burst radius
        if (targetSize == -1f)
            setBurstRadius(Math.max(targetRect.width(), targetRect.height()));
        else
            setBurstRadius(targetSize);

        // Picks the phase from progress: 0 to 0.15 draws the filled circle, 0.15 to 0.3 draws the
        // ring, and particles start at 0.28, so the ring and particles overlap briefly.
        if (progress >= 0f && progress <= .15f) {
            // Draw circle
            float ratio = progress * 6.666666666f;
            // Caps ratio at 1 so the circle never grows past burstRadius.
            if (ratio > 1f) ratio = 1f;

            int startColor = colors[0];
            int endColor = colors[1];

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(blendColor(startColor, endColor, ratio));
            canvas.drawCircle(cX, cY, burstRadius * ratio, paint);
        } else if (progress > .15f) {
            if (progress > .15f && progress <= .3f) {
                // Draw ring
                float ratio = (progress - .15f) / .15f;
                if (ratio < 0) ratio = 0;
                if (ratio > 1) ratio = 1;

                paint.setStyle(Paint.Style.STROKE);
                // The stroke width shrinks as ratio grows. Centring the stroke at
                // burstRadius·ratio + width/2 keeps the outer edge at burstRadius while the hole
                // widens. For example, at ratio 0.5 with burstRadius 100 the width is 50 and the
                // radius 75, so the paint spans 50 to 100.
                float minRadius = burstRadius * (1.0f - ratio);
                paint.setStrokeWidth(minRadius);
                minRadius = burstRadius * ratio + minRadius / 2f;
                canvas.drawCircle(cX, cY, minRadius, paint);
            }

            if (progress >= 0.28f) {
                // Draw particles
                paint.setStyle(Paint.Style.FILL);

                // Maps progress 0.28..1 onto 0..1. At progress 0.64 the ratio is 0.5, so with
                // burstRadius 100 the dots sit at radius 105 and are drawn at half size.
                float ratio = (progress - .28f) / 0.72f;
                float radius = burstRadius + (maxRadius - burstRadius) * ratio;

                // Steps by two so each pass draws one pair. The direction angle is
                // 2·i·π/particleCount; with particleCount 16 and i = 2, that is π/4.
                for (int i = 0; i < particles.size(); i += 2) {
                    Particle particle = particles.get(i);
                    paint.setColor(blendColor(particle.startColor, particle.endColor, ratio));
                    canvas.drawCircle(
                            cX + (float) (radius * Math.cos(2 * i * Math.PI / particleCount)),
                            cY + (float) (radius * Math.sin(2 * i * Math.PI / particleCount)),
                            particleSize * (1 - ratio),
                            paint
                    );
                    // The partner dot sits 0.2 radians further around and uses the smaller size.
                    particle = particles.get(i + 1);
                    paint.setColor(blendColor(particle.startColor, particle.endColor, ratio));
                    canvas.drawCircle(
                            cX + (float) (radius * Math.cos(2 * i * Math.PI / particleCount + 0.2)),
                            cY + (float) (radius * Math.sin(2 * i * Math.PI / particleCount + 0.2)),
                            smallParticleSize * (1 - ratio),
                            paint
                    );
                }

            }
        }
    }

    private int blendColor(int from, int to, float ratio) {
        // The ends return the exact colour; in between, each ARGB channel moves linearly, so a
        // channel going from 0 to 200 at ratio 0.25 becomes 50.
        if (ratio <= 0) return from;
        if (ratio >= 1) return to;

        final int a = from >> 24 & 0xff;
        final int r = from >> 16 & 0xff;
        final int g = from >> 8 & 0xff;
        final int b = from & 0xff;

        // Each channel's difference is truncated toward zero before being shifted back into
        // position.
        return (a + (int) (((to >> 24 & 0xff) - a) * ratio)) << 24
                | (r + (int) (((to >> 16 & 0xff) - r) * ratio)) << 16
                | (g + (int) (((to >> 8 & 0xff) - g) * ratio)) << 8
                | b + (int) (ratio * ((to & 0xff) - b));
    }
}
