package com.lornenor;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollController {

    private int scrollDistance;
    private int maxScrollDistance;
    private PullRefreshLayout container;
    private GestureDetector gestureDetector;
    private int touchState;

    /**
     * Reads the gestures on the container: a single tap goes to its items as a move (2) and a
     * long press as a cancel (3), next to the down and up that handleTouch forwards itself.
     */
    public ScrollController(PullRefreshLayout container) {
        this.container = container;
        this.gestureDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ScrollController.this.container.dispatchTouch(e, 2);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                touchState = 3;
                ScrollController.this.container.dispatchTouch(e, 3);
            }
        });
    }

    public int getScrollDistance(){
        return scrollDistance;
    }

    /**
     * Distances are zero or negative here, so the maximum acts as a floor. For example, a max of
     * -350 lifts a current -400 to -350.
     */
    public void setMaxScrollDistance(int maxScrollDistance) {
        this.maxScrollDistance = maxScrollDistance;
        if (this.scrollDistance < this.maxScrollDistance) {
            this.scrollDistance = this.maxScrollDistance;
        }
    }

    public boolean handleTouch(MotionEvent event) {
        // event types for dispatchTouch: 0 = down, 1 = up
        if (event.getAction()==MotionEvent.ACTION_UP) {
            // touchState returns to 0 on release. Down and up are forwarded before the gesture
            // detector also sees them.
            this.touchState = 0;
            container.dispatchTouch(event, 1);
        }
        else if (event.getAction()==MotionEvent.ACTION_DOWN) {
            container.dispatchTouch(event, 0);
        }
        return gestureDetector.onTouchEvent(event);
    }
}
