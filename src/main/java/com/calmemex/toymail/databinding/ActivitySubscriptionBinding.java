/*
 * Binds the subscription screen to three boolean properties (subscribed, selected, enabled) and to
 * three included item bindings. Each setter stores its value, sets a dirty bit under the object
 * lock and asks for a rebind. executeBindings later takes and clears those bits, then updates only
 * the views whose inputs changed. Subscribed swaps which price, label and center views are shown.
 * Selected picks the background colour and hides the main layer. Selected or enabled together
 * decide whether the overlay is shown, and every pass ends by running the three included bindings.
 */
package com.calmemex.toymail.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class ActivitySubscriptionBinding extends android.databinding.ViewDataBinding {

    /**
     * Holds 18 view slots, and records for three container slots which included layout they hold
     * and which slot receives its binding.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = new android.databinding.ViewDataBinding.IncludedLayouts(18);
    /**
     * Maps view ids to binding slots for the views that are located by id rather than by layout
     * tag (slots 15 to 17).
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    public final ItemSubscription yearlyItem;
    public final ToymailAppBar appBar;
    public final Button button;
    private final RelativeLayout background;
    private final RelativeLayout mainLayer;
    private final FrameLayout overlayFrame;
    private final LinearLayout monthlyLayout;
    private final LinearLayout yearlyLayout;
    private final LinearLayout centerLayout;
    public final ItemSubscription monthlyItem;
    public final ItemSubscriptionCenter centerItem;
    public final TextView titleText;
    public final TextView termsMessage;
    public final TextView monthlyPrice;
    public final TextView monthlyLabel;
    public final TextView yearlyPrice;
    public final TextView yearlyLabel;
    public final TextView centerLabel;
    /**
     * Bit layout: 0x1 yearlyItem, 0x2 monthlyItem, 0x4 centerItem, 0x8 subscribed, 0x10 selected,
     * 0x20 enabled, 0x40 full invalidation; higher bits are only set inside executeBindings.
     */
    private long dirtyFlags;
    private boolean subscribed;
    private boolean selected;
    private boolean enabled;

    static {
        // Container slot 8 (yearlyLayout) includes item_subscription bound into slot 13; slots 7
        // and 9 likewise feed slots 12 and 14.
        INCLUDES.setIncludes(8, new String[] {"item_subscription"}, new int[] {13}, new int[] {R.layout.item_subscription});
        INCLUDES.setIncludes(7, new String[] {"item_subscription"}, new int[] {12}, new int[] {R.layout.item_subscription});
        INCLUDES.setIncludes(9, new String[] {"item_subscription_center"}, new int[] {14}, new int[] {R.layout.item_subscription_center});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.app_bar, 15);
        VIEWS_WITH_IDS.put(R.id.terms_of_use_message, 16);
        VIEWS_WITH_IDS.put(R.id.button, 17);
    }

    public ActivitySubscriptionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        // All bits set until invalidateAll narrows the mask to the full-invalidation bit at the
        // end of the constructor.
        this.dirtyFlags = -1;
        // Fills an 18-element array with the root at index 0, tagged views at their layout
        // indexes, included bindings at 12 to 14 and id-mapped views at 15 to 17.
        Object[] bindings = mapBindings(bindingComponent, root, 18, INCLUDES, VIEWS_WITH_IDS);
        this.yearlyItem = (ItemSubscription) bindings[13];
        // Links the included binding to this one as its container; the same is done for
        // monthlyItem and centerItem.
        setContainedBinding(this.yearlyItem);
        this.appBar = (ToymailAppBar) bindings[15];
        this.button = (Button) bindings[17];
        this.background = (RelativeLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find this view; the id-mapped views
        // (appBar, button, termsMessage) keep their tags.
        this.background.setTag(null);
        this.mainLayer = (RelativeLayout) bindings[1];
        this.mainLayer.setTag(null);
        this.overlayFrame = (FrameLayout) bindings[11];
        this.overlayFrame.setTag(null);
        this.monthlyLayout = (LinearLayout) bindings[7];
        this.monthlyLayout.setTag(null);
        this.yearlyLayout = (LinearLayout) bindings[8];
        this.yearlyLayout.setTag(null);
        this.centerLayout = (LinearLayout) bindings[9];
        this.centerLayout.setTag(null);
        this.monthlyItem = (ItemSubscription) bindings[12];
        setContainedBinding(this.monthlyItem);
        this.centerItem = (ItemSubscriptionCenter) bindings[14];
        setContainedBinding(this.centerItem);
        this.titleText = (TextView) bindings[10];
        this.titleText.setTag(null);
        this.termsMessage = (TextView) bindings[16];
        this.monthlyPrice = (TextView) bindings[4];
        this.monthlyPrice.setTag(null);
        this.monthlyLabel = (TextView) bindings[5];
        this.monthlyLabel.setTag(null);
        this.yearlyPrice = (TextView) bindings[2];
        this.yearlyPrice.setTag(null);
        this.yearlyLabel = (TextView) bindings[3];
        this.yearlyLabel.setTag(null);
        this.centerLabel = (TextView) bindings[6];
        this.centerLabel.setTag(null);
        setRootTag(root);
        // Schedules the first full bind so every view gets its initial state.
        invalidateAll();
    }

    /**
     * Replaces any pending bits with the full-invalidation bit, then invalidates the three
     * included bindings before requesting a rebind, so all four redraw together.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x40;
        }
        this.monthlyItem.invalidateAll();
        this.yearlyItem.invalidateAll();
        this.centerItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.monthlyItem.hasPendingBindings()) {
            return true;
        }
        if (this.yearlyItem.hasPendingBindings()) {
            return true;
        }
        if (this.centerItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * The field is written before the dirty bit, so the next executeBindings reads the new value;
     * id 4 matches the subscribed case in setVariable.
     */
    public void setSubscribed(boolean Subscribed) {
        this.subscribed = Subscribed;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Sets bit 0x10, which feeds both the background/main-layer branch (mask 0x50) and the overlay
     * branch (mask 0x70).
     */
    public void setSelected(boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Sets bit 0x20, which only enters the overlay branch (mask 0x70).
     */
    public void setEnabled(boolean Enabled) {
        this.enabled = Enabled;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copy the bits and zero the field under the lock, so a setter called during this pass
        // schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean subscribed = this.subscribed;
        boolean selected = this.selected;
        int colorInt = 0;
        int subscribedVisibility = 0;
        int unsubscribedVisibility = 0;
        int notSelectedVisibility = 0;
        boolean enabled = this.enabled;
        boolean applyAlpha = false;
        int visibilityDisabled = 0;

        // 0x48 is the subscribed bit plus full invalidation.
        if ((dirtyFlags & 0x48) != 0) {
            if ((dirtyFlags & 0x48) != 0) {
                if (subscribed) {
                    dirtyFlags |= 0x4000;
                    dirtyFlags |= 0x40000;
                } else {
                    dirtyFlags |= 0x2000;
                    dirtyFlags |= 0x20000;
                }
            }
            // 8 is View.GONE and 0 is View.VISIBLE; for example subscribed=true gives unsubscribed
            // views GONE and subscribed views VISIBLE.
            unsubscribedVisibility = subscribed ? 8 : 0;
            subscribedVisibility = subscribed ? 0 : 8;
        }
        // 0x70 covers selected, enabled and full invalidation; the inner 0x50 tests narrow it to
        // selected and full invalidation.
        if ((dirtyFlags & 0x70) != 0) {
            if ((dirtyFlags & 0x50) != 0) {
                if (selected) {
                    dirtyFlags |= 0x100;
                    dirtyFlags |= 0x10000;
                } else {
                    dirtyFlags |= 0x80;
                    dirtyFlags |= 0x8000;
                }
            }
            if ((dirtyFlags & 0x70) != 0) {
                if (selected) {
                    dirtyFlags |= 0x1000;
                } else {
                    dirtyFlags |= 0x800;
                }
            }
            if ((dirtyFlags & 0x50) != 0) {
                // Selected gives the white background and unselected gives primary; colours are
                // resolved through the background view's resources.
                colorInt = selected ? getColorFromResource(this.background, R.color.white) : getColorFromResource(this.background,
                        R.color.primary);
                notSelectedVisibility = selected ? 8 : 0;
            }
        }
        if ((dirtyFlags & 0x70) != 0) {
            // The overlay is shown when selected is true, or otherwise when enabled is true; for
            // example selected=false and enabled=false gives visibilityDisabled=8, so overlayFrame
            // becomes GONE.
            applyAlpha = selected ? true : enabled;
            if ((dirtyFlags & 0x70) != 0) {
                if (applyAlpha) {
                    dirtyFlags |= 0x400;
                } else {
                    dirtyFlags |= 0x200;
                }
            }
            visibilityDisabled = applyAlpha ? 0 : 8;
        }
        // Background and main layer are touched only when selected changed or on a full pass, so
        // an enabled-only change leaves them alone.
        if ((dirtyFlags & 0x50) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.background, android.databinding.adapters.Converters.convertColorToDrawable(colorInt));
            this.mainLayer.setVisibility(notSelectedVisibility);
        }
        if ((dirtyFlags & 0x70) != 0) {
            this.overlayFrame.setVisibility(visibilityDisabled);
        }
        // With subscribed=true the monthly and yearly layouts, title, prices and center label are
        // hidden, while centerLayout, monthlyLabel and yearlyLabel are shown; subscribed=false
        // reverses every one of them.
        if ((dirtyFlags & 0x48) != 0) {
            this.monthlyLayout.setVisibility(unsubscribedVisibility);
            this.yearlyLayout.setVisibility(unsubscribedVisibility);
            this.centerLayout.setVisibility(subscribedVisibility);
            this.titleText.setVisibility(unsubscribedVisibility);
            this.monthlyPrice.setVisibility(unsubscribedVisibility);
            this.monthlyLabel.setVisibility(subscribedVisibility);
            this.yearlyPrice.setVisibility(unsubscribedVisibility);
            this.yearlyLabel.setVisibility(subscribedVisibility);
            this.centerLabel.setVisibility(unsubscribedVisibility);
        }
        // Included bindings run last on every pass, whichever bits were dirty.
        executeBindingsOn(this.monthlyItem);
        executeBindingsOn(this.yearlyItem);
        executeBindingsOn(this.centerItem);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3 /* selected */:
                setSelected((boolean) variable);
                return true;
            case 4 /* subscribed */:
                setSubscribed((boolean) variable);
                return true;
            case 13 /* enabled */:
                setEnabled((boolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The included bindings are the observed local fields; a change to any of them
        // (property id 0, _all) marks this binding dirty.
        switch (localFieldId) {
            case 0 /* yearlyItem */:
                // Other property ids from the included binding are ignored and return false,
                // leaving the flags unchanged.
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
            case 1 /* monthlyItem */:
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x2L;
                    }
                    return true;
                }
                return false;
            case 2 /* centerItem */:
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x4L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    public static ActivitySubscriptionBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Refuses a root whose tag does not name this layout, throwing before any binding work is
        // done.
        if (!"layout/activity_subscription_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySubscriptionBinding(bindingComponent, view);
    }
}
