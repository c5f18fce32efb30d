/*
 * Data-binding class for a layout made of a LinearLayout root and one TextView. With no variables
 * or observable fields, its only state is a dirty flag: set when the binding is built or
 * invalidated, and cleared when bindings execute. bind() checks the root view's tag before
 * building a binding.
 */
package com.calmemex.toymail.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmemex.chat.R;

public class PickerTextViewBinding extends android.databinding.ViewDataBinding {
    /**
     * The layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the TextView's resource id to slot 1 of the bindings array; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView textViewSettings;
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set, so the binding counts as dirty even before invalidateAll sets it
     * to 1.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.text_view_settings, 1);
    }

    public PickerTextViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree and fills an array of two views: the root at index 0 and the
        // TextView at index 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that was read while mapping, so that setRootTag can attach this
        // binding to the root.
        this.rootLayout.setTag(null);
        this.textViewSettings = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The flag is set under the lock before requestRebind, which schedules executeBindings to run
     * later.
     */
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // Reports whether any bindings are still dirty
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // Clears the dirty flags; this layout has no bound expressions
    @Override
    protected void executeBindings() {
        // Reading and clearing the flag under one lock keeps a concurrent invalidateAll from being
        // lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * No variables are declared, so every variable id is rejected.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * There are no observed fields, so no change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The view must be the root of a picker_text_view inflation, with the tag
     * "layout/picker_text_view_0". Any other tag, including null, throws with the tag actually
     * found.
     */
    public static PickerTextViewBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/picker_text_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PickerTextViewBinding(bindingComponent, view);
    }
}
