/*
 * Inflates the main layout without a parent and exposes its FrameLayout root along with the ad
 * container found inside it.
 */
package com.alridex.driftguard.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alridex.driftguard.R;

/**
 * View binding for res/layout/activity_main.xml, written by hand in place of the one the Android
 * Gradle plugin generates; it holds only what MainActivity uses.
 */
public final class ActivityMainBinding {
    private final FrameLayout rootView;

    public final FrameLayout adViewContainer;

    private ActivityMainBinding(FrameLayout rootView, FrameLayout adViewContainer) {
        this.rootView = rootView;
        this.adViewContainer = adViewContainer;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the caller must set the root as content
        // itself; both casts require the layout root and adViewContainer to be FrameLayouts.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding(root, (FrameLayout) root.findViewById(R.id.adViewContainer));
    }
}
