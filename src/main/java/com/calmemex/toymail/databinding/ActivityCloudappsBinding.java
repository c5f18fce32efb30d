/*
 * Keeps typed references to the nine views of a cloud apps screen, including two recycler views,
 * which mapBindings finds once. No variables are bound: setVariable and onFieldChange always
 * return false, and executeBindings only resets the dirty flags. hasPendingBindings reports
 * pending work from construction, and again after each invalidateAll, until that reset runs.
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

public class ActivityCloudappsBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final ToymailAppBar appBar;
    public final Button startTrialButton;
    public final RecyclerView fullListRecyclerView;
    public final RecyclerView recommendedRecyclerView;
    public final TextView activeText;
    public final ToymailLineTitleNoPadding popularTitle;
    public final ToymailLineTitleNoPadding recommendedTitle;
    private long mDirtyFlags = -1L;
    /**
     * Private, unlike the other view fields; its mapping tag is cleared in the constructor.
     */
    private final LinearLayout rootLayout;
    public final NestedScrollView nestedScrollView;

    static {
        // Eight ids fill slots 1 to 8; with the root in slot 0, that gives the 9 slots passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 1);
        sViewsWithIds.put(R.id.text_view_active, 2);
        sViewsWithIds.put(R.id.btn_start_trial, 3);
        sViewsWithIds.put(R.id.toymailers_popular, 4);
        sViewsWithIds.put(R.id.recycler_view_recommended, 5);
        sViewsWithIds.put(R.id.toymailers_recommended, 6);
        sViewsWithIds.put(R.id.nested_scroll_view, 7);
        sViewsWithIds.put(R.id.recycler_view_full_list, 8);
    }

    public ActivityCloudappsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.appBar = (ToymailAppBar) bindings[1];
        this.startTrialButton = (Button) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nestedScrollView = (NestedScrollView) bindings[7];
        this.fullListRecyclerView = (RecyclerView) bindings[8];
        this.recommendedRecyclerView = (RecyclerView) bindings[5];
        this.activeText = (TextView) bindings[2];
        this.popularTitle = (ToymailLineTitleNoPadding) bindings[4];
        this.recommendedTitle = (ToymailLineTitleNoPadding) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x1 is the only flag. It has no effect on the views, because executeBindings() only resets the flags.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Zero only after executeBindings has run since the last invalidateAll.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Takes and zeroes the flags under lock and writes no view.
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
        // Every id returns false, because this binding has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no field is observed.
        return false;
    }

    public static ActivityCloudappsBinding bind(final View root, final android.databinding.DataBindingComponent bindingComponent) {
        // A null or different tag fails equals and throws below.
        if ("layout/activity_cloudapps_0".equals(root.getTag())) {
            return new ActivityCloudappsBinding(bindingComponent, root);
        }
        throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
    }
}
