package com.lornenor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmemex.chat.R;

import java.util.List;

public class PullRefreshLayout extends RelativeLayout {

    private ValueAnimator animator;
    private ScrollController scroller;
    private Context context;
    private List<TouchListener> touchListeners;
    private PullItemLayout firstItem;

    protected PullRefreshLayout() {
        super(null);
    }

    public interface TouchListener {

        void onTouchDown(MotionEvent event);

        void onTouchUp(MotionEvent event);

        void onTouchMove(MotionEvent event);

        void onTouchCancel(MotionEvent event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // For example, bottom 1000, status bar 50 and items 600 and 700 give -1000 + 50 + 1300 =
        // 350. Clamping makes content that fits give 0.
        float scrollDistance = -1 * b + context.getResources().getDimension(R.dimen.status_bar_height);
        PullItemLayout current = firstItem;
        while (null != current ) {
            scrollDistance += current.getMeasuredHeight();
            current = current.getNext();
        }
        scrollDistance = scrollDistance < 0 ? 0 : scrollDistance;
        // The cast applies before negation, so 350.7 becomes 350 and then -350.
        scroller.setMaxScrollDistance((int) scrollDistance * -1);
        // Children are repositioned after every layout, since the bounds may have changed.
        updateItemPositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scroller.handleTouch(event);
    }

    /**
     * @param eventType 0 = down, 1 = up, 2 = move, 3 = cancel
     */
    public void dispatchTouch(MotionEvent event, int eventType) {
        // Only listeners that are Views are considered. Their drawing rect is moved to screen
        // coordinates so it can be compared with the raw event position.
        for (TouchListener touchable : touchListeners) {
            if (touchable instanceof View) {
                View vTouchable = (View) touchable;
                Rect viewDrawRect = new Rect();
                int[] location = new int[2];
                vTouchable.getDrawingRect(viewDrawRect);
                vTouchable.getLocationOnScreen(location);
                viewDrawRect.offset(location[0], location[1]);
                if (viewDrawRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    switch (eventType) {
                        case 0:
                            touchable.onTouchDown(event);
                            break;
                        case 1:
                            touchable.onTouchUp(event);
                            break;
                        case 3:
                            touchable.onTouchCancel(event);
                            break;
                        case 2:
                            touchable.onTouchMove(event);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    // Outside a listener's bounds, down and up are still delivered so it sees the
                    // gesture start and end. Move and cancel go only to listeners under the touch.
                    if (eventType == 1) touchable.onTouchUp(event);
                    else if (eventType == 0) touchable.onTouchDown(event);
                }
            }
        }
    }

    @Override
    public void setAlpha(float alpha){
        // Alpha is pushed to each child. super is not called, so this view's own alpha stays
        // unchanged.
        for (int i = 0; i < getChildCount(); i++){
            getChildAt(i).setAlpha(alpha);
        }
    }

    public void updateItemPositions() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only PullItemLayout children are moved. Other children keep their position.
            if (child instanceof PullItemLayout) {
                ((PullItemLayout) child).updatePosition();
            }
        }
    }

    public void startAnimation() {
        animator.start();
    }

    public int getScrollDistance() {
        return scroller.getScrollDistance();
    }

}
