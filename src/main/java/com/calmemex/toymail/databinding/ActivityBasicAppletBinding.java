/*
 * Keeps typed references to eleven views of an applet screen, which mapBindings finds once from
 * the root view's tagged and id-mapped children. It binds no variables: setVariable rejects every
 * id, onFieldChange always returns false, and executeBindings only clears the dirty flags, so the
 * class just holds view fields. bind is the entry point and accepts only a root that carries the
 * expected layout tag.
 */
package com.calmemex.toymail.databinding;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.widget.ToymailAppBar;
import com.calmemex.toymail.util.widget.ToymailLineTitleNoPadding;

public class ActivityBasicAppletBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final TextView actionTitle;
    public final ToymailAppBar appBar;
    public final TextView appletMessage;
    public final Button downloadButton;
    public final LinearLayout containerLayout;
    public final ToymailLineTitleNoPadding firstDivider;
    /**
     * The root is public here; its mapping tag is cleared in the constructor.
     */
    public final LinearLayout rootLayout;
    public final NestedScrollView nestedScrollView;
    public final RecyclerView recyclerView;
    public final TextView secondAppletMessage;
    public final ToymailLineTitleNoPadding secondDivider;
    private long mDirtyFlags = -1L;

    static {
        // Ten ids fill slots 1 to 10; slot 0 is the root, which gives the 11 slots passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 1);
        sViewsWithIds.put(R.id.nested_scroll_view, 2);
        sViewsWithIds.put(R.id.container_layout, 3);
        sViewsWithIds.put(R.id.first_divider, 4);
        sViewsWithIds.put(R.id.applet_message, 5);
        sViewsWithIds.put(R.id.action_title, 6);
        sViewsWithIds.put(R.id.second_divider, 7);
        sViewsWithIds.put(R.id.second_applet_message, 8);
        sViewsWithIds.put(R.id.button_download, 9);
        sViewsWithIds.put(R.id.recycler_view, 10);
    }

    public ActivityBasicAppletBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, matching onFieldChange.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.actionTitle = (TextView) bindings[6];
        this.appBar = (ToymailAppBar) bindings[1];
        this.appletMessage = (TextView) bindings[5];
        this.downloadButton = (Button) bindings[9];
        this.containerLayout = (LinearLayout) bindings[3];
        this.firstDivider = (ToymailLineTitleNoPadding) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nestedScrollView = (NestedScrollView) bindings[2];
        this.recyclerView = (RecyclerView) bindings[10];
        this.secondAppletMessage = (TextView) bindings[8];
        this.secondDivider = (ToymailLineTitleNoPadding) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x1 is the only flag. Setting it just makes hasPendingBindings() report pending work until executeBindings() clears it.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, and again after each
        // invalidateAll.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Only zeroes the flags under lock; no view is written, whatever the flag value.
     */
    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is ever reported.
        return false;
    }

    public static ActivityBasicAppletBinding bind(final View root, final android.databinding.DataBindingComponent bindingComponent) {
        // A null or different tag fails equals and leads to the RuntimeException below, which
        // reports the tag found.
        if ("layout/activity_basic_applet_0".equals(root.getTag())) {
            return new ActivityBasicAppletBinding(bindingComponent, root);
        }
        throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
    }
}
