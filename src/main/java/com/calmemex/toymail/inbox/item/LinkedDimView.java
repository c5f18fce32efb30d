/*
 * A pull-item row that sits in a doubly linked chain of neighbours, reached through getNext and
 * getPrev, and spreads a dim level along it. applyDim walks forward with dimNext and backward with
 * dimPrev. Each call stores the level and recurses until it reaches a null end, and afterwards the
 * attached pull-refresh container is asked to start its animation. The container is the nearest
 * such ancestor found on attach, and the row registers with it as a touch listener, and
 * unregisters on detach, when it implements that interface.
 */
package com.calmemex.toymail.inbox.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.lornenor.PullItemLayout;
import com.lornenor.PullRefreshLayout;

/**
 * View that participates in bidirectional linked chain of dims. The ends of the chain are null.
 */
public class LinkedDimView extends PullItemLayout {

	/**
	 * Both levels start at 1, and setDimLevel writes only dimLevel.
	 */
	protected float dimOverride = 1, dimLevel = 1;
	
	public LinkedDimView(Context context) {
		super(context);
	}

	public LinkedDimView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	public LinkedDimView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public void setDimLevel(float level) {
		dimLevel = level;
	}

	/**
	 * The caller itself keeps its level, and only its neighbours in both directions receive the
	 * new one. In a chain A-B-C, applyDim on B sets the level on A and C but not on B.
	 */
	public void applyDim(float level) {
		// The casts require every neighbour in the chain to be a LinkedDimView.
		if (getNext() != null) ((com.calmemex.toymail.inbox.item.LinkedDimView)getNext()).dimNext(level);
		if (getPrev() != null) ((com.calmemex.toymail.inbox.item.LinkedDimView)getPrev()).dimPrev(level);
		if (scroller2 != null) scroller2.startAnimation();
	}

	public void dimNext(float level) {
		setDimLevel(level);
		if (getNext() != null) ((com.calmemex.toymail.inbox.item.LinkedDimView)getNext()).dimNext(level);
	}

	public void dimPrev(float level) {
		setDimLevel(level);
		if (getPrev() != null) ((com.calmemex.toymail.inbox.item.LinkedDimView)getPrev()).dimPrev(level);
	}

	protected PullRefreshLayout scroller2;

	public void setScroller(PullRefreshLayout o) {
		scroller2 = o;
	}

	/**
	 * While shown inside a pull-refresh container, the row uses it as its scroller and, when it
	 * listens for touches, gets the container's touch events.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Walks up from the direct parent, and the break keeps the nearest pull-refresh ancestor.
		for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof PullRefreshLayout) {
				setScroller((PullRefreshLayout) parent);
				if (this instanceof PullRefreshLayout.TouchListener) {
					scroller2.addTouchListener((PullRefreshLayout.TouchListener) this);
				}
				break;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes the registration made on attach. The scroller reference itself is kept after
		// detach.
		if (scroller2 != null && this instanceof PullRefreshLayout.TouchListener) {
			scroller2.removeTouchListener((PullRefreshLayout.TouchListener) this);
		}
		super.onDetachedFromWindow();
	}
}
