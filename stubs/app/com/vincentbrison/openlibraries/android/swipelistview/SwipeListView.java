/*
 * STAND-IN for com.vincentbrison.openlibraries.android.swipelistview.SwipeListView from
 * "android-easy-swipelistview" (Vincent Brison's fork of 47deg's SwipeListView; only a Sonatype
 * snapshot was ever published, nothing on Maven Central). Not the real library, but a small
 * working replacement of the part the app uses:
 * - each row holds a back view and, above it, a front view, found by the library's default ids
 *   "swipelist_backview" and "swipelist_frontview" (the swipe: XML attributes are not read);
 * - dragging a row's front view to the left and letting go past half the way opens it: the front
 *   view then stays moved left, keeping setOffsetLeft(px) of itself on screen and showing the back
 *   view beside it; dragging it back to the right, closeAnimate(position) or closeOpenedItems()
 *   close it again;
 * - the listener hears onOpened(position, false) and the list's scroll state changes.
 */
package com.vincentbrison.openlibraries.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

    /** Default id of a row's front view. */
    public final static String SWIPE_DEFAULT_FRONT_VIEW = "swipelist_frontview";

    private static final long ANIMATION_TIME = 200;

    private SwipeListViewListener swipeListViewListener;
    private float offsetLeft;
    private int swipeFrontView;
    private int touchSlop;

    /** Adapter positions of the rows that are open. */
    private final Set<Integer> openedPositions = new HashSet<>();

    private int downPosition = INVALID_POSITION;
    private View downFrontView;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        swipeFrontView = getContext().getResources().getIdentifier(SWIPE_DEFAULT_FRONT_VIEW, "id", getContext().getPackageName());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows are reused for other positions while the list scrolls or lays out, so each
                // shown row's front view is put where its position's state says.
                syncFrontViews();
            }
        });
    }

    /** Sets the listener. */
    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /** Sets how much of an open row's front view stays on screen, in pixels. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Closes the row at the adapter position. */
    public void closeAnimate(int position) {
        openedPositions.remove(position);
        View front = frontViewAt(position);
        if (front != null) {
            front.animate().translationX(0).setDuration(ANIMATION_TIME);
        }
    }

    /** Closes every open row. */
    public void closeOpenedItems() {
        for (Integer position : new ArrayList<>(openedPositions)) {
            closeAnimate(position);
        }
    }

    private void openAnimate(int position) {
        openedPositions.add(position);
        View front = frontViewAt(position);
        if (front != null) {
            front.animate().translationX(openedTranslation(front)).setDuration(ANIMATION_TIME);
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, false);
        }
    }

    private float openedTranslation(View front) {
        return Math.min(0, -(front.getWidth() - offsetLeft));
    }

    private View frontViewAt(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null || swipeFrontView == 0 ? null : row.findViewById(swipeFrontView);
    }

    private void syncFrontViews() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (swiping && position == downPosition) {
                continue;
            }
            View front = swipeFrontView == 0 ? null : getChildAt(i).findViewById(swipeFrontView);
            if (front != null) {
                front.setTranslationX(openedPositions.contains(position) ? openedTranslation(front) : 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                downFrontView = downPosition == INVALID_POSITION ? null : frontViewAt(downPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && downFrontView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return swiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch no row child took comes here without passing onInterceptTouchEvent again.
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downFrontView != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                swiping = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // The list drops its own press tracking for this touch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        float start = openedPositions.contains(downPosition) ? openedTranslation(downFrontView) : 0;
        float translation = Math.max(openedTranslation(downFrontView), Math.min(0, start + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downFrontView.setTranslationX(translation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && translation < openedTranslation(downFrontView) / 2) {
                    openAnimate(downPosition);
                } else {
                    closeAnimate(downPosition);
                }
                downFrontView = null;
                downPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        return true;
    }
}
