/*
 * Adds no behavior to GLSurfaceView beyond the two-argument constructor used for XML layout
 * inflation.
 */
package com.alridex.driftguard;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public final class MyGLSurfaceView extends GLSurfaceView {

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
