package com.lansaTro.camera;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A phone's VideoView (the host's part): a SurfaceView whose surface comes and goes as
 * PhoneSurfaceView's does, that plays the file it is given. Robolectric's own VideoView shadow is
 * no PhoneSurfaceView, so SurfaceView's methods could not reach it; this one takes its place and
 * keeps what it was told to play and whether it plays.
 */
@Implements(VideoView.class)
public class PhoneVideoView extends PhoneSurfaceView {
    private String path;
    private boolean playing;

    @Implementation
    protected void setVideoPath(String path) {
        this.path = path;
    }

    @Implementation
    protected void start() {
        // Nothing is decoded or drawn; unlike Android's VideoView, start only flags playing when a
        // path is set.
        playing = path != null;
    }

    @Implementation
    protected void stopPlayback() {
        playing = false;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    /** The file the view was told to play. */
    public String getVideoPath() {
        return path;
    }
}
