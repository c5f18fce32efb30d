/*
 * Binds the dialog layout that holds a title, a RecyclerView and a save button. It binds no
 * variables and only exposes these views as fields. The dirty-flag cycle runs, but nothing is
 * written to the views.
 */
package com.calmemex.toymail.databinding;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmemex.chat.R;

public class DialogDownloadAppletToKidBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Slot 1 is the title, slot 2 the list and slot 3 the save button, each found by id; slot 0 is
     * the root.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    public final Button saveButton;
    public final LinearLayout root;
    public final TextView dialogTitle;
    public final RecyclerView recyclerView;
    private long dirtyFlags;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.dialog_title, 1);
        VIEWS_WITH_IDS.put(R.id.recycler_view, 2);
        VIEWS_WITH_IDS.put(R.id.btn_save, 3);
    }

    public DialogDownloadAppletToKidBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        // Four slots: the root plus three id-mapped views.
        Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS);
        this.saveButton = (Button) bindings[3];
        this.root = (LinearLayout) bindings[0];
        // Only the root was found by layout tag, so only its tag is cleared.
        this.root.setTag(null);
        this.dialogTitle = (TextView) bindings[1];
        this.recyclerView = (RecyclerView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag; it is set here and cleared by executeBindings.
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
        // Takes and clears the bits under the lock; with no bound expressions there is nothing
        // further to apply.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No bindable variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static DialogDownloadAppletToKidBinding bind(View view,
                                                        android.databinding.DataBindingComponent bindingComponent) {
        // Throws if the root's tag does not name the dialog layout.
        if (!"layout/dialog_download_applet_to_kid_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogDownloadAppletToKidBinding(bindingComponent, view);
    }

}
