/*
 * Binds a row of an indicator image and an audio player widget, where only the indicator's
 * visibility follows the showIndicator flag. The setter stores the flag, sets bit 0x2 and requests
 * a rebind. executeBindings() copies and clears the bits under the instance lock, then applies
 * VISIBLE or INVISIBLE when 0x2 or the full-rebind bit 0x4 is set. The audio player is found by id
 * and left for outside code to drive.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;

public class ItemSoundReminder extends android.databinding.ViewDataBinding {

    // views
    private final android.widget.RelativeLayout root;
    public final android.widget.ImageView indicator;
    public final com.calmemex.toymail.util.widget.AudioPlayerWidget audioPlayer;
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The player has an id but no binding tag, so it is mapped by id into slot 2; the root and
        // indicator are found by tag in slots 0 and 1.
        sViewsWithIds.put(R.id.sound, 2);
    }

    // variables
    private boolean showIndicator;
    private long mDirtyFlags = -1L;

    public ItemSoundReminder(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.indicator = (android.widget.ImageView) bindings[1];
        this.indicator.setTag(null);
        this.audioPlayer = (com.calmemex.toymail.util.widget.AudioPlayerWidget) bindings[2];
        setRootTag(root);
        // Bit 0x4 makes the first pass hide the indicator, because the flag starts as false.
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

    public void setShowIndicator(boolean ShowIndicator) {
        this.showIndicator = ShowIndicator;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Returns the stored value, which can be ahead of what the view shows until the next pass
     * runs.
     */
    public boolean isShowIndicator() {
        return showIndicator;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int indicatorVisibility = 0;
        // localize variables for thread safety
        boolean showIndicator = this.showIndicator;

        // 0x6 covers 0x2 and 0x4. Example: flags 0x2 with showIndicator true give 0x2 & 0x6 = 0x2,
        // so the indicator becomes VISIBLE.
        if ((dirtyFlags & 0x6L) != 0) {

            if ((dirtyFlags & 0x6L) != 0) {
                if (showIndicator) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // INVISIBLE keeps the indicator's space in the layout while it is hidden.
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
                // A null value throws on unboxing, and a non-Boolean throws ClassCastException.
                setShowIndicator((boolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static ItemSoundReminder bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact tag; anything else, null included, throws.
        if (!"layout/item_sound_reminder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSoundReminder(bindingComponent, view);
    }
}
