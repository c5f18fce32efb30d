/*
 * Exposes a record button, a play widget and an animation view for outside code to drive, and
 * keeps one bound flag in step with the indicator image. setShowIndicator() stores the flag, sets
 * bit 0x2 and requests a rebind. executeBindings() copies and clears the bits under the instance
 * lock, then shows or hides the indicator when 0x2 or the full-rebind bit 0x4 is set.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;

/**
 * Binds a record and play row; only the indicator's visibility depends on a variable. Dirty bits:
 * 0x2 showIndicator, 0x4 full rebind from invalidateAll().
 */
public class ItemSoundRecordReminder extends android.databinding.ViewDataBinding {

    // views
    public final android.view.View recordAnimation;
    public final com.calmemex.toymail.util.widget.AudioPlayerWidget playButton;
    public final android.widget.ImageView recordButton;
    public final android.widget.RelativeLayout root;
    public final android.widget.ImageView indicator;
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These three views have ids but no binding tags, so they are mapped by id into slots 2, 3
        // and 4; the root and the indicator, in slots 0 and 1, are found by tag.
        sViewsWithIds.put(R.id.edit_record_button_record, 2);
        sViewsWithIds.put(R.id.edit_record_button_play, 3);
        sViewsWithIds.put(R.id.edit_record_animation, 4);
    }

    // variables
    private boolean showIndicator;
    private long mDirtyFlags = -1L;

    public ItemSoundRecordReminder(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots, for indexes 0 to 4 from the tags and the id table.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.recordAnimation = (android.view.View) bindings[4];
        this.playButton = (com.calmemex.toymail.util.widget.AudioPlayerWidget) bindings[3];
        this.recordButton = (android.widget.ImageView) bindings[2];
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.indicator = (android.widget.ImageView) bindings[1];
        this.indicator.setTag(null);
        setRootTag(root);
        // Bit 0x4 makes the first pass apply the default of false, which makes the indicator
        // INVISIBLE.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
     * Setting the same value again still marks 0x2 and reapplies the visibility.
     */
    public void setShowIndicator(boolean ShowIndicator) {
        this.showIndicator = ShowIndicator;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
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
        int indicatorVisibility = 0;
        // localize variables for thread safety
        boolean showIndicator = this.showIndicator;

        // Mask 0x6 is showIndicator (0x2) or full rebind (0x4).
        if ((dirtyFlags & 0x6L) != 0) {

            if ((dirtyFlags & 0x6L) != 0) {
                if (showIndicator) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // INVISIBLE keeps the indicator's space in the layout, so toggling it does not move
            // its neighbours. Example: true gives View.VISIBLE, false gives View.INVISIBLE.
            indicatorVisibility = (showIndicator) ? View.VISIBLE : View.INVISIBLE;
        }

        if ((dirtyFlags & 0x6L) != 0) {

            this.indicator.setVisibility(indicatorVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 12 /* showIndicator */:
                // A null value throws NullPointerException on unboxing, and a non-Boolean throws
                // ClassCastException.
                setShowIndicator((boolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static ItemSoundRecordReminder bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any other root tag, null included, throws instead of building a binding.
        if (!"layout/item_sound_record_reminder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSoundRecordReminder(bindingComponent, view);
    }
}
