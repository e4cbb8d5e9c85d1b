// Stand-in for the AndEngine multi-touch extension's MultiTouchController: one TouchEvent per pointer.
package org.anddev.andengine.extension.input.touch.controller;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
    @Override
    public boolean onHandleMotionEvent(final MotionEvent pMotionEvent, final ITouchEventCallback pCallback) {
        switch (pMotionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return this.onPointer(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_DOWN, pCallback);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                return this.onPointer(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_UP, pCallback);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = false;
                for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
                    handled |= this.onPointer(pMotionEvent, i, pMotionEvent.getActionMasked(), pCallback);
                }
                return handled;
            default:
                return false;
        }
    }

    private boolean onPointer(final MotionEvent pMotionEvent, final int pPointerIndex, final int pAction,
            final ITouchEventCallback pCallback) {
        return pCallback.onTouchEvent(new TouchEvent(pMotionEvent.getX(pPointerIndex), pMotionEvent.getY(pPointerIndex),
                pAction, pMotionEvent.getPointerId(pPointerIndex), pMotionEvent));
    }
}
