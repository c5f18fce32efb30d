package com.lornenor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmemex.chat.R;

import java.util.ArrayList;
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

    public PullRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.touchListeners = new ArrayList<>();
        this.scroller = new ScrollController(this);
        // Repositions the items for a short while, so they follow a change of the scroll or of
        // their dim.
        this.animator = ValueAnimator.ofFloat(0, 1);
        this.animator.setDuration(300);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateItemPositions();
                invalidate();
            }
        });
    }

    /**
     * Items that listen get this container's touch events while they are shown. Adding one twice
     * has no effect.
     */
    public void addTouchListener(TouchListener listener) {
        if (!touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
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

    /**
     * Set while dispatchTouchEvent has already handed the event to the scroller.
     */
    private boolean touchHandled;

    /**
     * A child such as a list consumes the touch itself, so the scroller reads every event here on
     * its way down, and the children still get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scroller.handleTouch(event);
        touchHandled = true;
        try {
            return super.dispatchTouchEvent(event);
        } finally {
            touchHandled = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchHandled) {
            return true;
        }
        return scroller.handleTouch(event);
    }

    /**
     * @param eventType 0 = down, 1 = up, 2 = move, 3 = cancel
     */
    public void dispatchTouch(MotionEvent event, int eventType) {
        // Only listeners that are Views are considered. Their drawing rect is moved to screen
        // coordinates so it can be compared with the raw event position.
        // A copy is walked, since a listener may leave or join while it handles the event.
        for (TouchListener touchable : new ArrayList<>(touchListeners)) {
            // Items no longer shown, such as rows a list keeps aside for reuse, are skipped.
            if (touchable instanceof View && ((View) touchable).isShown()) {
                View vTouchable = (View) touchable;
                Rect viewDrawRect = new Rect();
                int[] location = new int[2];
                vTouchable.getDrawingRect(viewDrawRect);
                vTouchable.getLocationOnScreen(location);
                viewDrawRect.offset(location[0], location[1]);
                // An item that is not a direct child (a row inside a list) takes its Y within this
                // container's parent as its base, where the shared animation views are placed.
                if (eventType == 0 && touchable instanceof PullItemLayout && vTouchable.getParent() != this && getParent() instanceof View) {
                    int[] parentLocation = new int[2];
                    ((View) getParent()).getLocationOnScreen(parentLocation);
                    ((PullItemLayout) touchable).baseY = location[1] - parentLocation[1];
                }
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
