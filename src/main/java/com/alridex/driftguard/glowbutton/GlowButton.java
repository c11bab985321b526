/*
 * Button that, after the normal button draw, strokes a rectangle inset 12 px from its edges with
 * glowPaint. setGlowColor sets both the stroke colour and the shadow colour, then requests a
 * redraw.
 */
package com.alridex.driftguard.glowbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with a coloured glow along its edge: a stroke with a blurred shadow layer of the glow
 * colour, drawn over the background and text. No glow is drawn until setGlowColor is called.
 */
public final class GlowButton extends AppCompatButton {

    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public GlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(4f);
        glowPaint.setColor(Color.TRANSPARENT);
        // Shadow layers on shapes are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGlowColor(int color) {
        glowPaint.setColor(color);
        // Zero offsets centre the shadow on the stroke, so the glow spreads equally inward and
        // outward.
        glowPaint.setShadowLayer(12f, 0f, 0f, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the blur radius so the whole glow stays inside the view.
        float inset = 12f;
        // For example, a 200 by 80 view gets the rectangle from (12, 12) to (188, 68).
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, glowPaint);
    }
}
