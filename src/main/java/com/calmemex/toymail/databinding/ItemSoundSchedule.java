/*
 * Wraps a layout made of a root and one text view, and exposes the text view for callers to fill.
 * The binding keeps only its pending flag: invalidateAll() sets bit 0x1, and executeBindings()
 * clears it without touching any view.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;

/**
 * Holds a single text view with no bound variables. Nothing in executeBindings() writes to the text, so its
 * content is set outside this class.
 */
public class ItemSoundSchedule extends android.databinding.ViewDataBinding {

    // views
    private final android.widget.LinearLayout root;
    public final android.widget.TextView text;
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The text view is mapped by id into slot 1; only the root, in slot 0, is found by tag.
        sViewsWithIds.put(R.id.text_view, 1);
    }

    private long mDirtyFlags = -1L;

    public ItemSoundSchedule(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots, one for the root and one for the text view.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.text = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this binding uses.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True only until the first pass, because nothing except invalidateAll() sets a bit
            // again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no variables to apply. Clearing the bit makes hasPendingBindings() return false afterwards.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static ItemSoundSchedule bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root without this exact tag, null included, throws before any binding is built.
        if (!"layout/item_sound_schedule_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSoundSchedule(bindingComponent, view);
    }
}
