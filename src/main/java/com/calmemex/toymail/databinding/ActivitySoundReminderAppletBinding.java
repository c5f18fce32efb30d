/*
 * Keeps typed references to the views of a sound reminder applet screen and binds one boolean,
 * editing, which picks the button's text. setEditing, called directly or through setVariable id
 * 10, stores the value, sets bit 0x1 and requests a rebind; invalidateAll sets bit 0x2.
 * executeBindings takes and clears the flags under lock and, when either bit is set, looks up one
 * of two string resources and writes it to the button. All other views are only held as fields.
 */
package com.calmemex.toymail.databinding;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.widget.ToymailAppBar;
import com.calmemex.toymail.util.widget.ToymailLineTitleNoPadding;

public class ActivitySoundReminderAppletBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Primitive, so it starts false and the first pass shows the schedule label.
     */
    private boolean editing;

    public final ToymailAppBar appBar;
    public final TextView appletMessage;
    public final Button button;
    public final LinearLayout containerLayout;
    public final ToymailLineTitleNoPadding firstDivider;

    static {
        // Ten ids fill slots 2 to 11; slot 0 is the root, and slot 1 is the button, which
        // executeBindings writes.
        sViewsWithIds.put(R.id.app_bar, 2);
        sViewsWithIds.put(R.id.nested_scroll_view, 3);
        sViewsWithIds.put(R.id.container_layout, 4);
        sViewsWithIds.put(R.id.first_divider, 5);
        sViewsWithIds.put(R.id.applet_message, 6);
        sViewsWithIds.put(R.id.second_divider, 7);
        sViewsWithIds.put(R.id.recycler_view_sounds, 8);
        sViewsWithIds.put(R.id.progress_bar, 9);
        sViewsWithIds.put(R.id.second_title, 10);
        sViewsWithIds.put(R.id.recycler_view, 11);
    }

    /**
     * Set to 2 by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final NestedScrollView nestedScrollView;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView, soundsRecyclerView;
    public final ToymailLineTitleNoPadding secondDivider, secondTitle;

    public ActivitySoundReminderAppletBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, matching onFieldChange.
        super(bindingComponent, root, 0);

        // Twelve slots: the root, the button and the ten mapped ids.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.appBar = (ToymailAppBar) bindings[2];
        this.appletMessage = (TextView) bindings[6];
        this.button = (Button) bindings[1];
        this.button.setTag(null);
        this.containerLayout = (LinearLayout) bindings[4];
        this.firstDivider = (ToymailLineTitleNoPadding) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nestedScrollView = (NestedScrollView) bindings[3];
        this.progressBar = (ProgressBar) bindings[9];
        this.recyclerView = (RecyclerView) bindings[11];
        this.soundsRecyclerView = (RecyclerView) bindings[8];
        this.secondDivider = (ToymailLineTitleNoPadding) bindings[7];
        this.secondTitle = (ToymailLineTitleNoPadding) bindings[10];

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only bit 0x2. The mask 3 covers it, so the next executeBindings() rewrites the button label.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Sets bit 0x1. The label changes on the next executeBindings(), not here.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 10 is the id that setVariable routes to this setter.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String buttonScheduleEdit = null;

        synchronized (this) {
            // Copying and zeroing under one lock keeps a setEditing call made during the pass for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean editingLocal = editing;

        // 3 = editing changed (0x1) or full rebind (0x2)
        if ((dirtyFlags & 3) != 0) {
            if ((dirtyFlags & 3) != 0) {
                if (editingLocal) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4;
                }
            }
            // editing true gives reminder_sound_button_edit and false gives
            // reminder_sound_button_schedule; both are resolved through the button's resources at
            // bind time.
            buttonScheduleEdit = editingLocal ? button.getResources().getString(R.string.reminder_sound_button_edit) : button.getResources().getString(R.string.reminder_sound_button_schedule);
        }
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(button, buttonScheduleEdit);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 10 /* editing */:
                // Unboxing a null value throws NullPointerException, and a non-Boolean value
                // throws ClassCastException.
                setEditing((boolean) variable);
                return true;
        }
        // Unknown ids return false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no change is reported.
        return false;
    }

    public static ActivitySoundReminderAppletBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag is checked first; a null or different tag throws and reports the tag found.
        if (!"layout/activity_sound_reminder_applet_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySoundReminderAppletBinding(bindingComponent, view);
    }
}
