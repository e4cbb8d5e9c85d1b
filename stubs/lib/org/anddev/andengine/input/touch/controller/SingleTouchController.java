// Stand-in for the AndEngine single-touch controller: one TouchEvent per MotionEvent, first pointer only.
package org.anddev.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;

public class SingleTouchController implements ITouchController {
    @Override
    public boolean onHandleMotionEvent(final MotionEvent pMotionEvent, final ITouchEventCallback pCallback) {
        return pCallback.onTouchEvent(new TouchEvent(pMotionEvent.getX(), pMotionEvent.getY(),
                pMotionEvent.getActionMasked(), pMotionEvent.getPointerId(0), pMotionEvent));
    }
}
