/*
 * Keeps one active inbox contact item and a pool of circular bubble views that pulse outward
 * around it. Setting a new item deactivates the old one, and dismissActiveItem backs out of the
 * item's current state in a fixed order: busy, then touch or drag, then expanded. acquireBubble
 * reuses an idle bubble from the pool or creates one, marks it used with a view tag, and starts a
 * one-second grow-and-fade animation stored under another tag. resetBubbles cancels those
 * animations and hides every bubble, and touch cancellation goes to the gesture handler fragment
 * when one is set.
 */
package com.calmemex.toymail.inbox.item;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmemex.chat.R;
import com.calmemex.toymail.inbox.InboxFragment;
import com.calmemex.toymail.util.animation.AnimatorEndListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the active inbox item and the expanding bubble views animated around it.
 */
public class InboxItemAnimationContainer extends RelativeLayout {

	public InboxItemAnimationContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InboxItemAnimationContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InboxItemAnimationContainer(Context context) {
		super(context);
	}

	public InboxContactItem contactItem;
	public List<View> bubbleViews = new ArrayList<>();


	/**
	 * Acts only when the item actually changes, and deactivates the outgoing item first so that at
	 * most one item is active. Passing null clears the slot and activates nothing.
	 */
	public void setContactItem(InboxContactItem contactItem) {
		if (this.contactItem != contactItem) {
			if (this.contactItem != null) {
				this.contactItem.deactivate();
			}
			this.contactItem = contactItem;
		}
	}
	InboxFragment gestureHandler;
	public void setGestureHandler(InboxFragment gestureHandler) {
		this.gestureHandler = gestureHandler;
	}

	public void cancelTouch() {
		if (gestureHandler != null) {
			gestureHandler.cancelTouch();
		}
	}

	/**
	 * Compares by reference, not equals, so only the exact instance set through setContactItem
	 * matches.
	 */
	public boolean isCurrentItem(InboxContactItem contactItem) {
		return this.contactItem == contactItem;
	}

	public void dismiss() {
		dismissActiveItem();
	}

	/**
	 * Returns true when the item was busy (left untouched) or when a touch or drag was finished.
	 * Collapsing an expanded item, or having no item, returns false.
	 */
	public boolean dismissActiveItem() {
		boolean dismissed = false;
		if (contactItem != null) {
			if (contactItem.isBusy()) {
				dismissed = true;
			} else if (contactItem.isTouchActive() || contactItem.isDragActive()) {
				contactItem.finishTouch(null);
				dismissed = true;
			} else if (contactItem.isExpanded()) {
				contactItem.collapse();
			}
		}
		return dismissed;
	}

	/**
	 * Cancelling a running animator also runs its end listener, which clears the used tag. Alpha
	 * is zeroed even for bubbles that never got an animator.
	 */
	public void resetBubbles() {
		for (View bubble : bubbleViews) {
		    ValueAnimator animator = (ValueAnimator)bubble.getTag(R.id.keyInboxBubbleAnimator);
		    if (animator != null) {
                animator.cancel();
            }
		    bubble.setAlpha(0);
		}
	}

	public View acquireBubble() {
		View bubble = null;
		for (View view : bubbleViews) {
			// Each bubble in the list must carry the used tag before it reaches this check.
			// Bubbles created below get the tag before they are returned.
			if (!(Boolean)view.getTag(R.id.keyInboxBubbleIsUsed)) {
				bubble = (View) view;
				break;
			}
		}
		if (bubble == null ) {
			// create new bubble on the fly
			bubble = new View(getContext());
            bubble.setBackground(getResources().getDrawable(R.drawable.circle_primary));
            // Makes a square bubble the size of the avatar image, centred in this layout and
            // lifted by a bottom margin of one action bar height.
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.inbox_avatar_image_size), (int)getResources().getDimension(R.dimen.inbox_avatar_image_size));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
            addView(bubble, layoutParams);
            bubbleViews.add(bubble);
        }

        bubble.setTag(R.id.keyInboxBubbleIsUsed, true);

		final View bubbleView = bubble;
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float frac = animation.getAnimatedFraction();
				// Scale grows from 1 to 2.57 while alpha falls from 0.8 to 0. At a fraction of 0.5
				// that gives a scale of 1.785 and an alpha of 0.4.
				bubbleView.setScaleX(1 + frac * 1.57f);
				bubbleView.setScaleY(1 + frac * 1.57f);
				bubbleView.setAlpha((1 - frac) * 0.8f);
			}
		});
		animator.addListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs on natural end and after cancel, hiding the bubble and returning it to the
				// pool for the next acquireBubble.
				bubbleView.setAlpha(0);
				bubbleView.setTag(R.id.keyInboxBubbleIsUsed, false);
			}
		});
		animator.start();
		// Stored on the view so resetBubbles can find and cancel it later.
		bubble.setTag(R.id.keyInboxBubbleAnimator, animator);
		return bubble;
	}
}
