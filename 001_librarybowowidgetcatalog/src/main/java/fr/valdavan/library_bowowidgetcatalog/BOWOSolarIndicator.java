/*
 * Draws a circle with a dot that moves along it from startAngle toward endAngle as the clock moves
 * from a start to an end time. It also draws an HH:mm label and a short tick at each end.
 * startAnimation has to run before anything else, because it reloads the XML attributes and builds
 * the paints that onDraw uses. It computes the current angle and can sweep the dot there over two
 * seconds. It then animates toward endAngle for the remaining real time and, when that ends,
 * starts again for the span from endTime to startTime plus one day. The setters only store values.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BOWOSolarIndicator extends View {

    protected static final int DEFAULT_CIRCLE_COLOR = Color.WHITE;
    protected static final float DEFAULT_CIRCLE_STROKE_WIDTH = 1;
    protected static final float DEFAULT_CIRCLE_RADIUS = 233;
    protected static final int DEFAULT_POINT_INDICATOR_COLOR = Color.WHITE;
    protected static final float DEFAULT_POINT_INDICATOR_RADIUS = 10;
    protected static final int DEFAULT_START_ANGLE = 180;
    protected static final int DEFAULT_END_ANGLE = 360;
    protected static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    protected static final float DEFAULT_TEXT_SIZE = 13f;
    /**
     * Screen density, used to turn dp into pixels. At a density of 2.0, the default radius of 233
     * dp becomes 466 px.
     */
    protected final float DPTOPX_SCALE = getResources().getDisplayMetrics().density;
    int circleColor;
    float circleStrokeWidth;
    float circleRadius;
    int pointIndicatorColor;
    float pointIndicatorRadius;
    int startAngle;
    int endAngle;
    int textColor;
    Paint circlePaint;
    Paint pointIndicatorPaint;
    Paint textViewPaint;
    Paint linePaint;
    RectF rect;
    long startTime;
    long endTime;
    Context context;
    int firstStartAngle;
    long firstStartTime;
    /**
     * Kept so that each startAnimation call, including every daily restart, reads the attributes
     * again.
     */
    TypedArray attrArray;
    private float angle;
    float textSize;

    public BOWOSolarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleColor = DEFAULT_CIRCLE_COLOR;
        circleStrokeWidth = DEFAULT_CIRCLE_STROKE_WIDTH;
        circleRadius = DEFAULT_CIRCLE_RADIUS;
        pointIndicatorColor = DEFAULT_POINT_INDICATOR_COLOR;
        pointIndicatorRadius = DEFAULT_POINT_INDICATOR_RADIUS;
        startAngle = DEFAULT_START_ANGLE;
        endAngle = DEFAULT_END_ANGLE;
        startTime = 0;
        endTime = 0;
        textColor = DEFAULT_TEXT_COLOR;
        textSize = DEFAULT_TEXT_SIZE;
        firstStartAngle = 0;
        firstStartTime = 0;
        this.context = context;
        attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.BOWOSolarIndicator, 0, 0);
    }

    protected void initAttributes() {
        circleColor = attrArray.getColor(R.styleable.BOWOSolarIndicator_circle_color, circleColor);
        // Dimension defaults come from the constants rather than the current fields, so setter
        // values for stroke, radii, angles and text size are replaced here. The color defaults use
        // the current fields, so setter colors survive when the XML omits them.
        circleStrokeWidth = attrArray.getDimension(R.styleable.BOWOSolarIndicator_circle_stroke_width, DEFAULT_CIRCLE_STROKE_WIDTH * DPTOPX_SCALE);
        circleRadius = attrArray.getDimension(R.styleable.BOWOSolarIndicator_circle_radius, DEFAULT_CIRCLE_RADIUS * DPTOPX_SCALE);
        pointIndicatorColor = attrArray.getColor(R.styleable.BOWOSolarIndicator_point_indicator_color, pointIndicatorColor);
        pointIndicatorRadius = attrArray.getDimension(R.styleable.BOWOSolarIndicator_point_indicator_radius, DEFAULT_POINT_INDICATOR_RADIUS * DPTOPX_SCALE);
        startAngle = attrArray.getInt(R.styleable.BOWOSolarIndicator_start_angle, DEFAULT_START_ANGLE);
        endAngle = attrArray.getInt(R.styleable.BOWOSolarIndicator_end_angle, DEFAULT_END_ANGLE);
        textColor = attrArray.getColor(R.styleable.BOWOSolarIndicator_solar_text_color, textColor);
        textSize = attrArray.getDimension(R.styleable.BOWOSolarIndicator_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, context.getResources().getDisplayMetrics()));
    }

    public void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        // The paints copy the field values at this moment, so later setter calls change nothing
        // until initPaints runs again.
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setColor(circleColor);
        pointIndicatorPaint = new Paint();
        pointIndicatorPaint.set(circlePaint);
        pointIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointIndicatorPaint.setColor(pointIndicatorColor);
        rect = new RectF(pointIndicatorRadius, pointIndicatorRadius, circleRadius + pointIndicatorRadius, circleRadius + pointIndicatorRadius);
        // Resets the dot offset at the start of each cycle.
        angle = 0;
        textViewPaint = new Paint();
        textViewPaint.setColor(textColor);
        textViewPaint.setTextSize(textSize);
        textViewPaint.setAntiAlias(true);
        textViewPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1 * DPTOPX_SCALE);
        linePaint.setColor(circleColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dot sits at startAngle - angle degrees. The sine is negated because screen y grows
        // downward, and adding circleRadius moves the origin to the circle centre (r, r).
        int currentAngleX = (int) (circleRadius * Math.cos(Math.toRadians(startAngle - angle)) + circleRadius);
        int currentAngleY = (int) (circleRadius * -Math.sin(Math.toRadians(startAngle - angle)) + circleRadius);

        // Every shape is shifted by pointIndicatorRadius so that a dot on the circle's edge stays
        // inside the measured bounds.
        canvas.drawCircle(currentAngleX + pointIndicatorRadius, currentAngleY + pointIndicatorRadius, pointIndicatorRadius, pointIndicatorPaint);
        canvas.drawCircle(circleRadius + pointIndicatorRadius, circleRadius + pointIndicatorRadius, circleRadius, circlePaint);

        // The labels use firstStartAngle because startAngle is moved to the current position while
        // a cycle runs. With the default 180 and 360, the start point is (0, r) on the left and
        // the end point is (2r, r) on the right.
        int startTimeX = (int) (circleRadius * Math.cos(Math.toRadians(firstStartAngle)) + circleRadius);
        int startTimeY = (int) (circleRadius * -Math.sin(Math.toRadians(firstStartAngle)) + circleRadius);
        int endTimeX = (int) (circleRadius * Math.cos(Math.toRadians(endAngle)) + circleRadius);
        int endTimeY = (int) (circleRadius * -Math.sin(Math.toRadians(endAngle)) + circleRadius);

        // Uses the 24-hour clock in the default time zone; the timestamps are in epoch
        // milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        // The start label sits 25 px to the right of its tick and the end label 75 px to its left;
        // these offsets are raw pixels and are not scaled by density.
        canvas.drawText(simpleDateFormat.format(firstStartTime), startTimeX + 25 + pointIndicatorRadius, startTimeY + pointIndicatorRadius + textSize / 2, textViewPaint);
        canvas.drawText(simpleDateFormat.format(endTime), endTimeX - 75 + pointIndicatorRadius, endTimeY + pointIndicatorRadius + textSize / 2, textViewPaint);
        canvas.drawLine(startTimeX + pointIndicatorRadius - 10, startTimeY + pointIndicatorRadius, startTimeX + pointIndicatorRadius + 10, startTimeY + pointIndicatorRadius, linePaint);
        canvas.drawLine(endTimeX + pointIndicatorRadius - 10, endTimeY + pointIndicatorRadius, endTimeX + pointIndicatorRadius + 10, endTimeY + pointIndicatorRadius, linePaint);
    }

    public void setAngle(float angle) {
        // The stored value is startAngle plus the argument, so callers pass an offset from the
        // start angle.
        this.angle = startAngle + angle;
    }

    public void setStartAngle(int angle) {
        this.startAngle = angle;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and reports a square that holds the circle plus one dot radius
        // on each side. For example, r = 466 and p = 20 give 972.
        setMeasuredDimension((int) (2 * (circleRadius + pointIndicatorRadius)), (int) (2 * (circleRadius + pointIndicatorRadius)));
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleStrokeWidth(float circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setPointIndicatorColor(int pointIndicatorColor) {
        this.pointIndicatorColor = pointIndicatorColor;
    }

    public void setPointIndicatorRadius(float pointIndicatorRadius) {
        this.pointIndicatorRadius = pointIndicatorRadius;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void startAnimation(final long startTime, final long endTime, boolean displayPreAnimation) {

        initAttributes();
        initPaints();

        // Keeps the cycle's original start angle for the labels and for the reset once the cycle
        // ends.
        firstStartAngle = startAngle;
        firstStartTime = startTime;
        // Position of the current time between startTime and endTime, mapped onto the arc
        final int angle = (int) (((endTime - startTime - (endTime - new Date().getTime())) * (endAngle - startAngle)) / (endTime - startTime)) + startAngle;
        this.startTime = startTime;
        this.endTime = endTime;
        if (displayPreAnimation) {
            // Sweeps the dot from the start to the current angle in 2000 ms.
            final BOWOSolarIndicatorAnimation animation = new BOWOSolarIndicatorAnimation(this, angle);
            animation.setDuration(2000);
            this.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The current angle becomes the new start, so the second animation continues
                    // from where the sweep stopped.
                    setStartAngle(angle);
                    BOWOSolarIndicatorAnimation secondAnimation = new BOWOSolarIndicatorAnimation(BOWOSolarIndicator.this, endAngle);
                    // When endTime has already passed, nothing more is scheduled and the cycle
                    // stops.
                    if (endTime - new Date().getTime() >= 0) {
                        // The duration equals the time left, so the dot reaches endAngle at
                        // endTime.
                        secondAnimation.setDuration((endTime - new Date().getTime()));
                        BOWOSolarIndicator.this.startAnimation(secondAnimation);
                        secondAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Restores the start angle that setStartAngle replaced with the
                                // current angle.
                                BOWOSolarIndicator.this.startAngle = BOWOSolarIndicator.this.firstStartAngle;
                                // The next cycle runs from endTime to startTime one day later,
                                // for example 18:00 to 06:00 the next day, without the
                                // pre-animation.
                                BOWOSolarIndicator.this.startAnimation(endTime, startTime + DateUtils.DAY_IN_MILLIS, false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // The same path as after the pre-animation, but without the two-second sweep.
            setStartAngle(angle);
            BOWOSolarIndicatorAnimation secondAnimation = new BOWOSolarIndicatorAnimation(BOWOSolarIndicator.this, endAngle);
            if (endTime - new Date().getTime() >= 0) {
                secondAnimation.setDuration((endTime - new Date().getTime()));
                BOWOSolarIndicator.this.startAnimation(secondAnimation);
                secondAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The recursive call reloads startAngle from the attributes, so the
                        // current angle set above does not carry into the next cycle.
                        BOWOSolarIndicator.this.startAnimation(endTime, startTime + DateUtils.DAY_IN_MILLIS, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

}
