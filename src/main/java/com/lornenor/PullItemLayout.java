package com.lornenor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Items form a chain through next and prev. Each item's on-screen Y is baseY plus the controller's
 * scroll distance.
 */
public class PullItemLayout extends RelativeLayout {

    public interface OnRefreshListener {

    }

    protected float targetPos;
    protected float baseY;
    protected PullItemLayout next;
    protected PullItemLayout prev;
    protected OnRefreshListener refreshListener;
    protected int scrollMode = 2;
    protected ScrollController scroller;

    public PullItemLayout(Context context) {
        super(context);
    }

    public PullItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScroller(ScrollController scroller) {
        this.scroller = scroller;
    }

    public void updatePosition() {
        // The assert is checked only when assertions are enabled. Otherwise a missing scroller
        // fails on the next line.
        assert scroller != null;
        float yDisplace = scroller.getScrollDistance();
        setY(baseY + yDisplace);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only items after this one move. If the height grows from 100 to 150 px, each later
        // item's target rises by 50.
        if (oldh != h) {
            propagateShift(h - oldh);
        }
    }

    /**
     * Propagates positional shifts to next item layouts
     * @param shiftDistance The displacement in pixels
     */
    public void propagateShift(float shiftDistance) {
        // Walks forward until next is null, so a cycle in the links would never end.
        PullItemLayout next = this.next;
        while (next != null) {
            next.shiftTarget(shiftDistance);
            next = next.next;
        }
    }

    public void shiftTarget(float shiftDistance) {
        // Only the target changes. The on-screen Y is set separately by updatePosition.
        this.targetPos += shiftDistance;
    }

    public PullItemLayout getNext() {
        return next;
    }

    public PullItemLayout getPrev() {
        return prev;
    }

    public float getTargetPos() {
        return targetPos;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }
}
