/*
 * Animates the indicator's dot by rewriting its angle on every frame. The starting angle is read
 * once, in the constructor, so the indicator's start angle must already be set when the animation
 * is made. Later changes to it do not affect a run in progress.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Moves the dot of a BOWOSolarIndicator from the angle the indicator starts at, when the animation
 * is made, to targetAngle over the animation's duration, redrawing the view on each step.
 */
public class BOWOSolarIndicatorAnimation extends Animation {

    private final BOWOSolarIndicator indicator;
    private final float fromAngle;
    private final int targetAngle;

    public BOWOSolarIndicatorAnimation(BOWOSolarIndicator indicator, int targetAngle) {
        this.indicator = indicator;
        this.fromAngle = indicator.getStartAngle();
        this.targetAngle = targetAngle;
        // The angle follows the clock, so it moves at a constant rate.
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend from the captured start to the target. For example, fromAngle 270,
        // targetAngle 360 and interpolatedTime 0.5 give 270 + 90 × 0.5 = 315.
        float angle = fromAngle + (targetAngle - fromAngle) * interpolatedTime;
        // setAngle stores startAngle + value and onDraw draws the dot at startAngle minus what is
        // stored, so the dot lands at minus the value given.
        indicator.setAngle(-angle);
        indicator.invalidate();
    }
}
