/*
 * Robolectric tests for BOWOSolarIndicator. Each test starts an animation over a time window and
 * checks the dot's drawn angle, the circle's size and colour, the time labels and the animation
 * that follows. The Choreographer is paused so frames advance only with the stepped clock. Drawing
 * goes to a bitmap canvas whose shadow records each circle and text call. The dot angle is
 * recovered from the first two recorded circles.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class BOWOSolarIndicatorTest {

    /**
     * One hour in milliseconds. Tests build their time windows around the current moment from it.
     */
    private static final long HOUR = 3600000;
    private Activity activity;

    @Before
    public void setUp() {
        // Frames then follow the clock that the test steps, so a cycle of animations does not
        // run through at the first idle.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Attaches the indicator to the Activity so animations can run on it.
     */
    private BOWOSolarIndicator indicator(AttributeSet attrs) {
        BOWOSolarIndicator indicator = new BOWOSolarIndicator(activity, attrs);
        activity.setContentView(indicator);
        return indicator;
    }

    /** Steps the clock a frame at a time: a paused Choreographer draws a frame per step. */
    private static void idle(long millis) {
        // The loop runs whole frame steps until at least millis have passed, so it may overshoot
        // by less than one frame.
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long elapsed = 0; elapsed < millis; elapsed += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    /**
     * Measuring with a spec of 0 (UNSPECIFIED) lets the view choose its own size. The bitmap is
     * then made to match that size.
     */
    private static ShadowCanvas draw(BOWOSolarIndicator indicator) {
        indicator.measure(0, 0);
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getMeasuredWidth(), indicator.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        return shadowOf(canvas);
    }

    /** The dot's angle on the circle, counterclockwise from 3 o'clock, as drawn. */
    private static double dotAngle(ShadowCanvas canvas) {
        // The dot is the first circle recorded and the track circle is the second, so the test
        // depends on that drawing order.
        ShadowCanvas.CirclePaintHistoryEvent dot = canvas.getDrawnCircle(0);
        ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(1);
        double degrees = Math.toDegrees(Math.atan2(circle.centerY - dot.centerY, dot.centerX - circle.centerX));
        // Adding 360 before the modulo maps atan2's (−180, 180] range onto [0, 360).
        return (degrees + 360) % 360;
    }

    @Test
    public void dotStandsAtTheAngleOfNowAndLabelsShowBothTimes() {
        BOWOSolarIndicator indicator = indicator(Robolectric.buildAttributeSet().build());
        long now = new Date().getTime();
        // Now sits exactly halfway through a two-hour window, and the false flag skips the
        // pre-animation.
        indicator.startAnimation(now - HOUR, now + HOUR, false);

        assertEquals(270, indicator.getStartAngle(), 0);
        assertTrue(indicator.getAnimation() instanceof BOWOSolarIndicatorAnimation);
        // The duration is about the remaining hour until the end time. The tolerance is one
        // minute.
        assertEquals(HOUR, indicator.getAnimation().getDuration(), 60000);

        ShadowCanvas canvas = draw(indicator);
        assertEquals(270, dotAngle(canvas), 1);
        float density = activity.getResources().getDisplayMetrics().density;
        // The default radius is 233 dp, converted to pixels with the screen density.
        assertEquals(233 * density, canvas.getDrawnCircle(1).radius, 0.01);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // The labels show the start time first and the end time second, formatted as HH:mm.
        assertEquals(format.format(now - HOUR), canvas.getDrawnTextEvent(0).text);
        assertEquals(format.format(now + HOUR), canvas.getDrawnTextEvent(1).text);
    }

    @Test
    public void attributesReplaceSettersWhenTheAnimationStarts() {
        // Attributes set start 90°, end 270°, a 100 px radius and a red circle.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.start_angle, "90")
                .addAttribute(R.attr.end_angle, "270")
                .addAttribute(R.attr.circle_radius, "100px")
                .addAttribute(R.attr.circle_color, "#FF0000")
                .build();
        BOWOSolarIndicator indicator = indicator(attrs);
        // Radius and circle colour set in code are replaced by the attributes when the animation
        // starts. The dot colour has no attribute here, so the setter's blue stays.
        indicator.setCircleRadius(50);
        indicator.setCircleColor(Color.GREEN);
        indicator.setPointIndicatorColor(Color.BLUE);
        long now = new Date().getTime();
        indicator.startAnimation(now - HOUR, now + HOUR, false);

        ShadowCanvas canvas = draw(indicator);
        // Halfway between 90° and 270° is 180°.
        assertEquals(180, dotAngle(canvas), 1);
        assertEquals(100, canvas.getDrawnCircle(1).radius, 0.01);
        assertEquals(Color.RED, canvas.getDrawnCircle(1).paint.getColor());
        assertEquals(Color.BLUE, canvas.getDrawnCircle(0).paint.getColor());
    }

    @Test
    public void dotMovesWithTimeThenTheNextCycleStarts() {
        BOWOSolarIndicator indicator = indicator(Robolectric.buildAttributeSet().build());
        long now = new Date().getTime();
        // This is a four-second window centred on now. After 500 ms, the dot is 2500 of 4000 ms
        // in, a fraction of 0.625.
        indicator.startAnimation(now - 2000, now + 2000, false);
        idle(500);
        // Since 0.5 gives 270°, the dot moves 180° over the whole window. So 0.625 gives 292.5°,
        // and the 4° tolerance covers frame rounding.
        assertEquals(292.5, dotAngle(draw(indicator)), 4);

        // Once the end time passes, a new cycle starts from 180° and lasts about a day.
        idle(2500);
        assertEquals(180, indicator.getStartAngle(), 0);
        assertEquals(24 * HOUR, indicator.getAnimation().getDuration(), 60000);
    }

    @Test
    public void preAnimationCarriesTheDotToNowFirst() {
        BOWOSolarIndicator indicator = indicator(Robolectric.buildAttributeSet().build());
        long now = new Date().getTime();
        // With the pre-animation flag, a 2000 ms animation first carries the dot from 180° to the
        // angle of now.
        indicator.startAnimation(now - HOUR, now + HOUR, true);
        assertEquals(2000, indicator.getAnimation().getDuration());
        idle(1000);
        // Half of the 2000 ms pre-animation puts the dot midway between 180° and 270°.
        assertEquals(225, dotAngle(draw(indicator)), 5);

        // By 2100 ms the pre-animation has ended and the regular animation runs from 270° over the
        // remaining hour.
        idle(1100);
        assertEquals(270, indicator.getStartAngle(), 0);
        assertEquals(HOUR, indicator.getAnimation().getDuration(), 60000);
    }

    @Test
    public void pastEndTimeSchedulesNothing() {
        BOWOSolarIndicator indicator = indicator(Robolectric.buildAttributeSet().build());
        long now = new Date().getTime();
        // Both times are in the past, so startAnimation attaches no animation.
        indicator.startAnimation(now - 2 * HOUR, now - HOUR, false);
        assertNull(indicator.getAnimation());
    }
}
