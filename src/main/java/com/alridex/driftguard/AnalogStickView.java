/*
 * Draws a circular analog-stick readout: a disc with outline and crosshairs, a knob line to the
 * current stick position, and a progress arc driven by `direction` and `arcFraction`.
 * `updateStick` maps raw axes from -1..1 to 0..1 and calls for a redraw. `onDraw` then paints
 * everything from that state. In circularity-test mode, `updateStick` also records the farthest
 * pixel reach per angular sector into `sectorRadii`, and `onDraw` paints those wedges and an RMS
 * error percentage. The sector distances scale by `radius`, which only `onDraw` sets, so nothing
 * meaningful is recorded before the first draw.
 */
package com.alridex.driftguard;

import kotlin.Triple;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

public final class AnalogStickView extends View {

    /**
     * With 32 sectors, each wedge spans 360/32 = 11.25 degrees.
     */
    public final int SECTOR_COUNT = 32;

    public final Paint outlinePaint = new Paint();
    public final Paint backgroundPaint = new Paint();
    public final Paint knobPaint = new Paint();
    public final Paint crosshairPaint = new Paint();

    /**
     * Pixel radius cached by the last `onDraw`; `updateStick` reads it, so it stays 0 until the
     * view has drawn once.
     */
    public float radius;

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint arcPaint = new Paint();


    /**
     * "left" makes the arc sweep counterclockwise; any other value, null included, sweeps
     * clockwise.
     */
    public String direction = "left";
    /**
     * Fraction of a full turn the arc covers; above 0.5 it is drawn red instead of blue.
     */
    public float arcFraction;


    {
        outlinePaint.setColor(0xFF000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);

        // Runs after the `View` constructor, so `getContext()` is already available for the theme
        // colors.
        backgroundPaint.setColor(getContext().getColor(R.color.md_theme_surface));
        backgroundPaint.setStyle(Paint.Style.FILL);

        knobPaint.setColor(getContext().getColor(R.color.md_theme_secondary));
        knobPaint.setStyle(Paint.Style.FILL);

        crosshairPaint.setColor(0xFF000000);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(1f);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(50f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10f);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);

    }

    public boolean circularityTest = false;

    /**
     * Index 0 starts at the +x axis; indices grow clockwise on screen because y points down.
     */
    public final float[] sectorRadii = new float[SECTOR_COUNT]; // Farthest extents per sector


    /**
     * For example, lerp(128, 255, 0.5) gives 191.5; an amount of 0 gives `start` and 1 gives
     * `stop`.
     */
    public static float lerp(float start, float stop, float amount) {
        return start + amount * (stop - start);
    }


    /**
     * Percentage, recomputed on each test-mode draw.
     */
    public double circularityError = 0;

    private double getCircularityError() {
        return circularityError;
    }

    public AnalogStickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }


    public float stickX = 0.5f, stickY = 0.5f;

    public void updateStick(float rawX, float rawY) {
        if (circularityTest) {
            // For example, -1 maps to 0, 0 to 0.5 and 1 to 1; out-of-range input is clamped first.
            float normX = (RangesKt.coerceIn(rawX, -1f, 1f) + 1f) / 2f;
            float normY = (RangesKt.coerceIn(rawY, -1f, 1f) + 1f) / 2f;

            float dx = normX - stickX;
            float dy = normY - stickY;

            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            // A move across the full span (distance 1) takes 32 steps and a half move takes 16, so
            // fast jumps still mark the sectors in between; tiny moves take 1.
            int steps = Math.max(1, (int) (distance * SECTOR_COUNT));

            double TWO_PI = Math.PI * 2;

            for (int i = 1; i <= steps; i++) {
                float interpX = stickX + (dx * i / steps);
                float interpY = stickY + (dy * i / steps);

                float cx = getWidth(), cy = getHeight();
                cx /= 2;
                cy /= 2;
                // The `+ cy - cy` cancels, leaving the pixel offset from the center; for example,
                // 1.0 maps to +radius.
                double relY = (interpY - 0.5f) * 2f * radius + cy - cy;
                double relX = (interpX - 0.5f) * 2f * radius + cx - cx;

                float angle = (float) Math.atan2(relY, relX);
                // `atan2` returns -π..π; shifting gives 0..2π so the sector index is never
                // negative.
                if (angle < 0) angle += Math.PI * 2;

                // For example, π/2 (straight down on screen) gives 0.25 × 32 = sector 8; the
                // modulo folds an angle rounding to a full turn back to 0.
                int sector = (int) (angle / TWO_PI * SECTOR_COUNT) % SECTOR_COUNT;

                // This can exceed `radius`: a corner position (1, 1) gives radius × √2.
                float dist = (float) Math.sqrt((float) Math.pow(relX, 2) + (float) Math.pow(relY, 2));
                sectorRadii[sector] = Math.max(sectorRadii[sector], dist);
            }

            // Saved after the loop so the next call interpolates from here.
            stickX = normX;
            stickY = normY;

        } else {
            stickX = (RangesKt.coerceIn(rawX, -1f, 1f) + 1f) / 2f;
            stickY = (RangesKt.coerceIn(rawY, -1f, 1f) + 1f) / 2f;
        }
        invalidate(); // Triggers redraw
    }


    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        float centerX = getWidth(), centerY = getHeight();
        centerX /= 2;
        centerY /= 2;

        // Leaves room for the outline stroke; a 400×300 view gives center (200, 150) and radius
        // 146.
        float radius = Math.min(centerX, centerY) - outlinePaint.getStrokeWidth();

        this.radius = radius;

        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        // Draw sector wedges
        if (circularityTest) {
            int sectorCount = sectorRadii.length;
            float angleStep = 360f / sectorCount;

            for (int i = 0; i < sectorCount; i++) {
                float startAngle = i * angleStep;
                float sectorRadius = sectorRadii[i];
                // Sectors never reached stay 0 and are skipped.
                if (sectorRadius <= 0) continue;

                Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                sectorPaint.setStyle(Paint.Style.FILL);

                // t reaches 1 only at 10px past the radius. Beyond that, the color blends toward
                // red by k, where k = (extent - radius)/20, at most 1.
                float t = Math.min(sectorRadius / (radius + 10), 1f);

                int from = Color.rgb(128, 255, 128);
                int to = Color.rgb(128, 128, 255);
                float stripPastRadius = 20;
                int over = Color.rgb(255, 0, 0);

                Triple<Float, Float, Float> colorPoint;

                // For example, with radius 100 and extent 50, t = 50/110 ≈ 0.45, giving about
                // (128, 197, 186) before paling.
                if (t < 1f) {
                    float r = lerp(from >> 16 & 0xFF, to >> 16 & 0xFF, t);
                    float g = lerp(from >> 8 & 0xFF, to >> 8 & 0xFF, t);
                    float b = lerp(from & 0xFF, to & 0xFF, t);
                    colorPoint = new Triple(r, g, b);
                    float sat = 0.6f;
                    // Mixes 0.6 parts white with 1 part color: 128 becomes (153 + 128)/1.6 ≈ 175.
                    int sr = (int) ((255 * sat + colorPoint.getFirst().floatValue()) / (1 + sat));
                    int sg = (int) ((255 * sat + colorPoint.getSecond().floatValue()) / (1 + sat));
                    int sb = (int) ((255 * sat + colorPoint.getThird().floatValue()) / (1 + sat));
                    sr = RangesKt.coerceAtMost(sr, 255);
                    sg = RangesKt.coerceAtMost(sg, 255);
                    sb = RangesKt.coerceAtMost(sb, 255);

                    sectorPaint.setColor(Color.rgb(sr, sg, sb));
                } else {
                    // This branch is entered only at extent ≥ radius + 10 (for positive radius),
                    // so k starts at 0.5; at radius 100 and extent 130, k = 1, giving pale red
                    // (255, 95, 95).
                    float k = Math.min((sectorRadius - radius) / stripPastRadius, 1f);
                    float r = lerp(to >> 16 & 0xFF, over >> 16 & 0xFF, k);
                    float g = lerp(to >> 8 & 0xFF, over >> 8 & 0xFF, k);
                    float b = lerp(to & 0xFF, over & 0xFF, k);
                    colorPoint = new Triple(r, g, b);
                    float sat = 0.6f;
                    int sr = (int) ((255 * sat + colorPoint.getFirst().floatValue()) / (1 + sat));
                    int sg = (int) ((255 * sat + colorPoint.getSecond().floatValue()) / (1 + sat));
                    int sb = (int) ((255 * sat + colorPoint.getThird().floatValue()) / (1 + sat));
                    sr = RangesKt.coerceAtMost(sr, 255);
                    sg = RangesKt.coerceAtMost(sg, 255);
                    sb = RangesKt.coerceAtMost(sb, 255);

                    sectorPaint.setColor(Color.rgb(sr, sg, sb));
                }


                // Builds a wedge from the center to the rim at `startAngle`, then along an arc of
                // `angleStep`. These angles in degrees follow the same clockwise order as the
                // sector index in `updateStick`.
                Path path = new Path();
                path.moveTo(centerX, centerY);
                path.lineTo(
                        (float) (centerX + sectorRadius * Math.cos(Math.toRadians(startAngle))),
                        (float) (centerY + sectorRadius * Math.sin(Math.toRadians(startAngle)))
                );
                path.arcTo(
                        centerX - sectorRadius, centerY - sectorRadius,
                        centerX + sectorRadius, centerY + sectorRadius,
                        startAngle, angleStep, false
                );
                path.close();

                canvas.drawPath(path, sectorPaint);
            }


            // Guards the division by `radius` below.
            if (radius <= 0 || SECTOR_COUNT <= 0) {
                circularityError = 0;
            } else {
                // RMS of each sector's relative deviation from the radius. All sectors exactly at
                // the radius give 0%, and all at 1.1 × radius give 10%. An unreached sector counts
                // as -1, so all zeros give 100%.
                double correctionSum = 0;
                for (float correction : sectorRadii.clone())
                    correctionSum += (float) Math.pow(correction / radius - 1, 2);
                circularityError = Math.sqrt(correctionSum / SECTOR_COUNT) * 100;
            }

        }


        // Draw boundary outline
        canvas.drawCircle(centerX, centerY, this.radius, outlinePaint);

        // Draw crosshairs
        canvas.drawLine(centerX, centerY - this.radius, centerX, centerY + this.radius, crosshairPaint);
        canvas.drawLine(centerX - this.radius, centerY, centerX + this.radius, centerY, crosshairPaint);

        // Draw knob
        int padding = 10;
        // `stickX` 0..1 maps to center ± `knobRadius`; 0.5 lands on the center.
        float knobRadius = radius - padding;
        float knobX = centerX - knobRadius + stickX * knobRadius * 2;
        float knobY = centerY - knobRadius + stickY * knobRadius * 2;


// Set the direction and radius
        float arcCenterX = getWidth() / 2f;
        // The arc radius is derived from the raw size minus 10, not the outline radius: 400×300
        // gives 140 versus 146, so the 10px stroke spans 135..145, inside the outline.
        float arcCenterY = getHeight() / 2f;
        float arcRadius = Math.min(getWidth(), getHeight()) / 2f - 10;

// Define rectangle for the circular arc
        RectF arcBounds = new RectF(
                arcCenterX - arcRadius,
                arcCenterY - arcRadius,
                arcCenterX + arcRadius,
                arcCenterY + arcRadius
        );


// Set starting angle and sweep direction
        float startAngle = 90f;
        boolean isLeft = Objects.equals(direction, "left");
        // The arc starts at 90° (bottom of the circle); a negative sweep runs counterclockwise,
        // for example -90° for a quarter turn to the left.
        float sweepAngle = (isLeft ? -360f : 360f) * arcFraction;

// Colors based on fraction
        int arcColor = arcFraction > 0.5 ? 0xFFFF0000 : 0xFF0000FF;
        // `arcPaint` is reset on each draw, so the color follows the current fraction.
        arcPaint.setColor(arcColor);


// Draw the circular arc with direction
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);



        // Knob turns red when the stick reaches the edge
        boolean wouldBeClampedX = stickX <= 0f || stickX >= 1f;
        // Stick values are clamped to 0..1, so this holds only when a raw axis is at or beyond ±1.
        boolean wouldBeClampedY = stickY <= 0f || stickY >= 1f;

        if (wouldBeClampedX || wouldBeClampedY) {
            knobPaint.setColor(0xFFFF0000); // Red for blocked
        } else {
            knobPaint.setColor(getContext().getColor(R.color.md_theme_secondary));
        }

// Draw the knob
        canvas.drawCircle(knobX, knobY, 10, knobPaint);
        // Restores the theme color so the center-to-knob line never turns red, and the next frame
        // starts from it.
        knobPaint.setColor(getContext().getColor(R.color.md_theme_secondary));
        canvas.drawLine(centerX, centerY, knobX, knobY, knobPaint);


        if (circularityTest) {
            // Places the text halfway between the center and the bottom edge, plus 10; for radius
            // 146 and centerY 150 that is 233.
            float textY = centerY + this.radius - (this.radius / 2) + 10;


            canvas.drawText("Avg Error:", centerX, textY, textPaint);
            textY += textPaint.getTextSize(); // line spacing
            // Shows the value computed earlier in this same pass, with two decimals in the default
            // locale.
            String errorText = String.format("%.2f", getCircularityError()) + "%";
            canvas.drawText(errorText, centerX, textY, textPaint);

        }

    }

    /**
     * Clears all recorded extents whether the test is switched on or off; the stick position is
     * kept, so the next update interpolates from it.
     */
    public void setCircularityTest(boolean state){
        circularityTest = state;
        Arrays.fill(sectorRadii, 0, sectorRadii.length, 0f);
        this.invalidate();
    }

}
