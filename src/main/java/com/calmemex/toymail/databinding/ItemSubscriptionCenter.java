/*
 * Binds a plan card without a badge. The SkuDetails plan supplies price and period title through
 * AppletViewUtils, and the selected flag picks the background, price and title colours. Setters
 * store their value, OR a dirty bit (0x1 plan, 0x4 selected) and request a rebind.
 * executeBindings() copies and clears the bits under the lock and rewrites only the group whose
 * mask matches. Bit 0x8 from invalidateAll() matches both groups, so the first pass writes
 * everything.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AppletViewUtils;

public class ItemSubscriptionCenter extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card_view, 4);
        // The card and the most-popular frame are mapped by id into slots 4 and 5 and are never
        // written here.
        sViewsWithIds.put(R.id.most_popular, 5);
    }

    // views
    public final android.support.v7.widget.CardView cardView;
    public final android.widget.FrameLayout mostPopularFrame;
    public final android.widget.TextView price;
    public final android.widget.TextView title;
    private final android.widget.RelativeLayout background;
    private final android.widget.RelativeLayout container;
    // variables
    private boolean selected;
    private com.android.billingclient.api.SkuDetails plan;
    private long mDirtyFlags = -1L;

    public ItemSubscriptionCenter(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots, for indexes 0 to 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cardView = (android.support.v7.widget.CardView) bindings[4];
        this.container = (android.widget.RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.background = (android.widget.RelativeLayout) bindings[1];
        this.background.setTag(null);
        this.mostPopularFrame = (android.widget.FrameLayout) bindings[5];
        this.price = (android.widget.TextView) bindings[3];
        this.price.setTag(null);
        this.title = (android.widget.TextView) bindings[2];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Both masks in executeBindings() include 0x8, so assigning rather than ORing still rebinds everything.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0x1 matches only mask 0x9, so a plan change leaves the colours alone. A null plan still
     * reaches both formatters.
     */
    public void setPlan(com.android.billingclient.api.SkuDetails Plan) {
        this.plan = Plan;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    public com.android.billingclient.api.SkuDetails getPlan() {
        return plan;
    }

    /**
     * 0x4 matches only mask 0xc, so the card is recoloured without its text being reformatted.
     */
    public void setSelected(boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps a concurrent setter's bit for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorPrimary = 0;
        int cSelectedBlackCColorBlack = 0;
        int cSelectedBlackCColorWhite = 0;
        com.android.billingclient.api.SkuDetails plan = this.plan;
        // variable declarations
        boolean cSelected = false;
        // localize variables for thread safety
        boolean selected = this.selected;


        // read cSelected
        cSelected = selected;
        if ((dirtyFlags & 0xcL) != 0) {

            if ((dirtyFlags & 0xcL) != 0) {
                if (cSelected) {
                    dirtyFlags |= 0x20L | 0x80L | 0x200L;
                } else {
                    dirtyFlags |= 0x10L | 0x40L | 0x100L;
                }
            }
            // Colours are resolved against the views they will colour. selected true gives primary
            // for the background and white for price and title; false gives
            // plan_background_not_selected, black and plan_title_not_selected.
            colorPrimary = (cSelected) ? getColorFromResource(this.background, R.color.primary) : getColorFromResource(this.background, R.color.plan_background_not_selected);
            cSelectedBlackCColorBlack = (cSelected) ? getColorFromResource(this.price, R.color.white) : getColorFromResource(this.price, R.color.black);
            cSelectedBlackCColorWhite = (cSelected) ? getColorFromResource(this.title, R.color.white) : getColorFromResource(this.title, R.color.plan_title_not_selected);
        }

        // Example: setSelected(true) alone gives 0x4 & 0xc = 0x4 and 0x4 & 0x9 = 0, so only the
        // colours change.
        if ((dirtyFlags & 0xcL) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.background, android.databinding.adapters.Converters.convertColorToDrawable(colorPrimary));
            this.price.setTextColor(cSelectedBlackCColorBlack);
            this.title.setTextColor(cSelectedBlackCColorWhite);
        }
        // Mask 0x9 is plan (0x1) or full rebind (0x8).
        if ((dirtyFlags & 0x9L) != 0) {

            AppletViewUtils.setSubscriptionPrice(this.price, plan);
            AppletViewUtils.setSubscriptionPeriodTitle(this.title, plan);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // A null value for id 12 throws on unboxing; id 15 accepts null. Any other id returns
            // false.
            case 12 /* selected */:
                setSelected((boolean) variable);
                return true;
            case 15 /* plan */:
                setPlan((com.android.billingclient.api.SkuDetails) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so this never asks for a rebind.
        return false;
    }

    public static ItemSubscriptionCenter bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root without this exact tag, null included, throws before any binding is built.
        if (!"layout/item_subscription_center_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSubscriptionCenter(bindingComponent, view);
    }
}
