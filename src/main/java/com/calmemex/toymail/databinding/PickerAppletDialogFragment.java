/*
 * Gives the owning code direct access to the title and save button of an inflated dialog layout;
 * the binding writes no view itself. Its pending state is one bit, 0x1, set by invalidateAll() and
 * cleared by executeBindings().
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;

/**
 * Dialog layout with a title and a save button. It has no bound variables, so executeBindings() only clears the
 * pending bit.
 */
public class PickerAppletDialogFragment extends android.databinding.ViewDataBinding {

    // views
    public final android.widget.Button saveButton;
    public final android.widget.LinearLayout root;
    public final android.widget.TextView dialogTitle;
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The title and save button are found by id into slots 1 and 2; only the root, in slot 0,
        // is found by tag.
        sViewsWithIds.put(R.id.dialog_title, 1);
        sViewsWithIds.put(R.id.btn_save, 2);
    }

    private long mDirtyFlags = -1L;

    public PickerAppletDialogFragment(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots, enough for the highest index used, 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.saveButton = (android.widget.Button) bindings[2];
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.dialogTitle = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, then false unless invalidateAll() runs
            // again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static PickerAppletDialogFragment bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root without this exact tag, including one with no tag, throws instead of binding to
        // the wrong layout.
        if (!"layout/picker_applet_dialog_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PickerAppletDialogFragment(bindingComponent, view);
    }
}
