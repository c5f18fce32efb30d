/*
 * Binds one purchasable plan, taken from the billing library's SkuDetails, onto a card. The plan's
 * description goes to the badge, and AppletViewUtils formats the price and period title. The
 * selected flag picks a background colour and three text colours from resources, and mostPopular
 * sets the badge's visibility. Setters store their value, OR a dirty bit and request a rebind;
 * executeBindings() copies and clears the bits under the lock and updates each group only when its
 * mask matches. invalidateAll() sets 0x8, which every mask includes, so the first pass after
 * construction writes all of it.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AppletViewUtils;

/**
 * Binds one subscription plan card. Dirty bits: 0x1 plan, 0x2 mostPopular, 0x4 selected, 0x8 full
 * rebind from invalidateAll().
 */
public class ItemSubscription extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The card and the most-popular frame have ids but no binding tags, so they are mapped by
        // id into slots 5 and 6; the tagged views take slots 0 to 4.
        sViewsWithIds.put(R.id.card_view, 5);
        sViewsWithIds.put(R.id.most_popular, 6);
    }

    // views
    public final android.widget.TextView badge;
    public final android.support.v7.widget.CardView cardView;
    public final android.widget.FrameLayout mostPopularFrame;
    public final android.widget.TextView price;
    public final android.widget.TextView title;
    private final android.widget.RelativeLayout background;
    private final android.widget.RelativeLayout container;
    // variables
    private boolean selected;
    private com.android.billingclient.api.SkuDetails plan;
    /**
     * Has no setter in this class. At its default of false, executeBindings() leaves the badge VISIBLE.
     */
    private boolean mostPopular;
    private long mDirtyFlags = -1L;

    public ItemSubscription(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, for indexes 0 to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.badge = (android.widget.TextView) bindings[4];
        this.badge.setTag(null);
        this.cardView = (android.support.v7.widget.CardView) bindings[5];
        this.container = (android.widget.RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.background = (android.widget.RelativeLayout) bindings[1];
        this.background.setTag(null);
        this.mostPopularFrame = (android.widget.FrameLayout) bindings[6];
        this.price = (android.widget.TextView) bindings[3];
        this.price.setTag(null);
        this.title = (android.widget.TextView) bindings[2];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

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
     * Bit 0x1 matches only mask 0x9, so a new plan rewrites the badge text, price and title but
     * not the colours. A null plan leaves the badge text null and still passes null to both
     * formatters.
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
     * Bit 0x4 matches only mask 0xc, so a change of selection recolours the card without touching
     * its text.
     */
    public void setSelected(boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorPrimary = 0;
        int cSelectedBadgeInt = 0;
        int cSelectedTitleInt = 0;
        int mostPopularFrameVisibility = 0;
        int cSelectedTitleInt2 = 0;
        java.lang.String badgeText = null;
        // variable declarations
        boolean cSelected = false;
        com.android.billingclient.api.SkuDetails plan = this.plan;
        // localize variables for thread safety
        boolean mostPopular = this.mostPopular;
        boolean selected = this.selected;
        // plan != null
        boolean planJavaLangObjectNull = (plan) != null;

        // Mask 0x9 is plan (0x1) or full rebind (0x8).
        if (((dirtyFlags & 0x9L) != 0)) {
            if (planJavaLangObjectNull) {
                // read plan.getDescription()
                badgeText = plan.getDescription();
            }
        }

        if ((dirtyFlags & 0xaL) != 0) {
            if ((dirtyFlags & 0xaL) != 0) {
                if (mostPopular) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            // true gives GONE and false gives VISIBLE; the result is applied to the badge view
            // below.
            mostPopularFrameVisibility = (mostPopular) ? android.view.View.GONE : android.view.View.VISIBLE;
        }

        // read cSelected
        cSelected = selected;
        if ((dirtyFlags & 0xcL) != 0) {

            if ((dirtyFlags & 0xcL) != 0) {
                if (cSelected) {
                    dirtyFlags |= 0x20L | 0x80L | 0x800L | 0x2000L;
                } else {
                    dirtyFlags |= 0x10L | 0x40L | 0x400L | 0x1000L;
                }
            }
            // Each colour is resolved against the view it will colour. Example: selected true
            // gives primary for the background and white for the badge, price and title; false
            // gives plan_background_not_selected, plan_description_not_selected, black and
            // plan_title_not_selected.
            colorPrimary = (cSelected) ? getColorFromResource(this.background, R.color.primary) : getColorFromResource(this.background, R.color.plan_background_not_selected);
            cSelectedBadgeInt = (cSelected) ? getColorFromResource(this.badge, R.color.white) : getColorFromResource(this.badge, R.color.plan_description_not_selected);
            cSelectedTitleInt2 = (cSelected) ? getColorFromResource(this.price, R.color.white) : getColorFromResource(this.price, R.color.black);
            cSelectedTitleInt = (cSelected) ? getColorFromResource(this.title, R.color.white) : getColorFromResource(this.title, R.color.plan_title_not_selected);
        }

        if ((dirtyFlags & 0x9L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.badge, badgeText);
            AppletViewUtils.setSubscriptionPrice(this.price, plan);
            AppletViewUtils.setSubscriptionPeriodTitle(this.title, plan);
        }
        // Example: setSelected(true) alone gives 0x4 & 0xc = 0x4 and 0x4 & 0x9 = 0, so only the
        // colours change.
        if ((dirtyFlags & 0xcL) != 0) {

            this.badge.setTextColor(cSelectedBadgeInt);
            // The converter wraps the colour int in a ColorDrawable before it is set as the
            // background.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.background, android.databinding.adapters.Converters.convertColorToDrawable(colorPrimary));
            this.price.setTextColor(cSelectedTitleInt2);
            this.title.setTextColor(cSelectedTitleInt);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // Only a mostPopular change or a full rebind reapplies the badge visibility, so a plan
            // or selection change leaves it as it is.
            this.badge.setVisibility(mostPopularFrameVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Ids 12 and 15 are the only ones accepted. A null value for id 12 throws on unboxing,
            // while id 15 accepts null.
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
        return false;
    }

    public static ItemSubscription bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root without this exact tag, null included, throws before any binding is built.
        if (!"layout/item_subscription_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSubscription(bindingComponent, view);
    }
}
