// Stand-in for the AndEngine touch controller interface: turns a view's MotionEvent into TouchEvents.
package org.anddev.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;

public interface ITouchController {
    interface ITouchEventCallback {
        boolean onTouchEvent(TouchEvent pTouchEvent);
    }

    /** Hands each TouchEvent made from pMotionEvent (in view coordinates) to pCallback. */
    boolean onHandleMotionEvent(MotionEvent pMotionEvent, ITouchEventCallback pCallback);
}
