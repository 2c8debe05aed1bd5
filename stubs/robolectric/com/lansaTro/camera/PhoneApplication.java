/*
 * Only onCreate is changed; everything else is CameraApplication's.
 */
package com.lansaTro.camera;

import com.lansaTro.camera.activity.CameraApplication;

/**
 * The app's Application as the phone makes it for each test (robolectric.properties names it):
 * before the app's own onCreate, the test becomes a new install beside fresh stand-ins
 * (Phone.newTest). It adds nothing to the app.
 */
public class PhoneApplication extends CameraApplication {
    @Override
    public void onCreate() {
        Phone.newTest();
        super.onCreate();
    }
}
