/*
 * Wraps a layout whose only mapped view is the root, exposed as root. It binds no variables and no
 * ids, and executeBindings only clears the dirty flag.
 */
package com.calmemex.toymail.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class IncludeRecyclerviewBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Null because no view is located by id.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = null;
    public final View root;
    private long dirtyFlags;

    public IncludeRecyclerviewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        // A single slot, the root at index 0.
        Object[] bindings = mapBindings(bindingComponent, root, 1, INCLUDES, VIEWS_WITH_IDS);
        this.root = (View) bindings[0];
        // Clears the layout tag mapBindings used to locate the root.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 stands for the whole binding.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the pending flag under the lock; nothing is bound.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static IncludeRecyclerviewBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws unless the root's tag names the include_recyclerview layout.
        if (!"layout/include_recyclerview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncludeRecyclerviewBinding(bindingComponent, view);
    }

}
