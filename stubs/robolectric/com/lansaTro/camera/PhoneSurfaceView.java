/*
 * Attach, detach and visibility changes all recompute one flag; callbacks fire only when it flips.
 */
package com.lansaTro.camera;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A phone's SurfaceView (the host's part): its surface is made while the view is in a window and
 * itself VISIBLE, and taken away at once when it is hidden or leaves the window, telling the
 * holder's callbacks, as SurfaceView.setVisibility does on a phone. Robolectric's own shadow
 * never makes a surface.
 */
@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView real;
    private boolean attached, created;

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, real).setVisibility(visibility);
        surface();
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        attached = true;
        surface();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        attached = false;
        surface();
        reflector(SurfaceViewReflector.class, real).onDetachedFromWindow();
    }

    private void surface() {
        boolean made = attached && real.getVisibility() == View.VISIBLE;
        if (made == created) return;
        created = made;
        // Unlike Android, no surfaceChanged with format and size follows surfaceCreated here.
        for (SurfaceHolder.Callback cb : getFakeSurfaceHolder().getCallbacks())
            if (made) cb.surfaceCreated(real.getHolder()); else cb.surfaceDestroyed(real.getHolder());
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);

        @Direct
        void onDetachedFromWindow();
    }
}
