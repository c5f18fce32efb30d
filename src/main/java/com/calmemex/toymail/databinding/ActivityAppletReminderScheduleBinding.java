/*
 * Keeps typed references to the views of a reminder schedule screen, including one included child
 * binding, and binds two variables. A Boolean switch sets the visibility of a button and a
 * progress bar, and a Reminder's name and repeat values fill an EditText and a TextView. Each
 * setter stores its value, sets its own dirty bit and requests a rebind; executeBindings then
 * takes and clears the flags under lock and updates only the views whose mask matches. Edits in
 * the name field flow back through nameListener into the current Reminder, once a full rebind has
 * attached that listener.
 */
package com.calmemex.toymail.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;
import com.calmemex.toymail.util.widget.ToymailLineTitleNoPadding;

public class ActivityAppletReminderScheduleBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ToymailAppBar appBar;
    public final Button button;
    public final ItemKidReminderSwitchApplet kidReminderSwitchApplet;
    public final ProgressBar progressBar;
    public final TextView scheduleDate;
    public final EditText scheduleName;
    public final TextView scheduleRepeat;
    public final TextView scheduleSleepTime;
    public final ToymailLineTitleNoPadding toymailersPopular;
    /**
     * Backing value for variable 7; null reads as false in executeBindings.
     */
    private Boolean enabled;
    /**
     * Source of the name and repeat texts and the object nameListener writes edits into; may be
     * null.
     */
    private Reminder reminder;
    /**
     * Inverse half of the two-way name binding, attached to scheduleName only on a full rebind.
     */
    private android.databinding.InverseBindingListener nameListener;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        // Slot 5 of the bindings array holds the child layout included by the root at index 0.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"item_kid_reminder_switch_applet"},
                new int[]{5}, new int[]{R.layout.item_kid_reminder_switch_applet});
        // Maps ids to slots 6 to 9; the bound views in slots 1 to 4 are not listed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 6);
        sViewsWithIds.put(R.id.schedule_date, 7);
        sViewsWithIds.put(R.id.schedule_sleep_time, 8);
        sViewsWithIds.put(R.id.toymailers_popular, 9);
    }

    public ActivityAppletReminderScheduleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed local field, the included binding handled in onFieldChange case 0.
        super(bindingComponent, root, 1);
        // Created before mapBindings, so it already exists when the first executeBindings attaches
        // it.
        this.nameListener = new android.databinding.InverseBindingListener() {
            @Override
            public void onChange() {
                // Reads the field's current text as a String at the moment of each edit.
                final String scheduleNameInt = android.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityAppletReminderScheduleBinding.this.scheduleName);
                final Reminder reminder = ActivityAppletReminderScheduleBinding.this.reminder;
                final boolean externalSet;
                // With no reminder set, the edited text stays only in the view and is stored
                // nowhere else.
                if (externalSet = (reminder != null)) {
                    reminder.setName(scheduleNameInt);
                }
            }
        };
        // Ten slots: 0 is the root, 1 to 4 are bound views, 5 is the child, and 6 to 9 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = (ToymailAppBar) bindings[6];
        this.button = (Button) bindings[3];
        this.button.setTag(null);
        this.kidReminderSwitchApplet = (ItemKidReminderSwitchApplet) bindings[5];
        setContainedBinding(this.kidReminderSwitchApplet);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        this.scheduleDate = (TextView) bindings[7];
        this.scheduleName = (EditText) bindings[1];
        // scheduleName and scheduleRepeat are written by executeBindings, so their mapping tags
        // are cleared like the button's.
        this.scheduleName.setTag(null);
        this.scheduleRepeat = (TextView) bindings[2];
        this.scheduleRepeat.setTag(null);
        this.scheduleSleepTime = (TextView) bindings[8];
        this.toymailersPopular = (ToymailLineTitleNoPadding) bindings[9];
        setRootTag(root);
        // invalidateAll() must run last, because it calls kidReminderSwitchApplet.invalidateAll().
        invalidateAll();
    }

    /**
     * Sets only bit 0x8. It marks both masks, 10 and 12, so the next executeBindings() rewrites visibility, both
     * texts and the listener.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8;
        }
        this.kidReminderSwitchApplet.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
        }
        // Also true when only the child binding has pending work.
        return dirtyFlags != 0 || this.kidReminderSwitchApplet.hasPendingBindings();
    }

    /**
     * Sets bit 0x2, which only mask 10 covers: the visibilities change on the next pass, and the
     * texts do not.
     */
    public void setSwitchOn(final Boolean switchOn) {
        this.enabled = switchOn;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Sets bit 0x4. A null reminder is allowed: executeBindings() then writes null name text and passes null to
     * capitalize.
     */
    public void setReminder(final Reminder reminder) {
        this.reminder = reminder;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // Id 8 is the id that setVariable routes to this setter.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Returns the same instance that nameListener updates, so edits made in the field are visible
     * through it.
     */
    public Reminder getReminder() {
        return this.reminder;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        final Boolean switchOn;
        final Reminder reminder;
        boolean great;
        int progressVisibility = 0;
        int buttonVisibility = 0;
        String reminderRepeat = null;
        String scheduleNameReminderName = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        switchOn = this.enabled;
        // Both variables are copied to locals after the flags are taken, so the rest of the pass
        // reads these copies.
        reminder = this.reminder;
        // 10 = switchOn changed (0x2) or full rebind (0x8); 12 = reminder changed (0x4) or full rebind
        if ((dirtyFlags & 10) != 0) {
            // safeUnbox turns a null switch into false.
            great = safeUnbox(switchOn);
            if ((dirtyFlags & 10) != 0) {
                if (great) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
            }
            // On: progress VISIBLE (0) and button INVISIBLE (4); off or null: progress GONE (8)
            // and button VISIBLE (0).
            progressVisibility = great ? 0 : 8;
            buttonVisibility = great ? 4 : 0;
        }
        // Worked flags for setReminder alone, 0x4: 0x4 & 10 is 0, so visibility is skipped, while
        // 0x4 & 12 is 4, so both texts are read here. A null reminder leaves both strings null.
        if ((dirtyFlags & 12) != 0 && reminder != null) {
            reminderRepeat = reminder.getRepeat();
            scheduleNameReminderName = reminder.getName();
        }
        if ((dirtyFlags & 12) != 0) {
            // capitalize runs whenever mask 12 matches, so it receives null when no reminder is
            // set, and its result is what scheduleRepeat shows.
            reminderRepeat = UiHelper.capitalize(reminderRepeat);
        }
        if ((dirtyFlags & 10) != 0) {
            this.button.setVisibility(buttonVisibility);
            this.progressBar.setVisibility(progressVisibility);
        }
        // The name text is written before the listener is attached below. On the first pass after
        // invalidateAll(), the initial name is set while no listener is attached yet.
        if ((dirtyFlags & 12) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleName, scheduleNameReminderName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleRepeat, reminderRepeat);
        }
        // The listener is attached only on a full rebind, once per invalidateAll(). A setReminder alone does
        // not reattach it, and the listener reads this.reminder at call time.
        if ((dirtyFlags & 8L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.scheduleName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.nameListener);
        }
        // Runs the child binding's pending work in the same pass, after this binding's own views.
        executeBindingsOn(this.kidReminderSwitchApplet);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 7 /* switchOn */:
                // A null value passes through; any other type throws ClassCastException.
                setSwitchOn((Boolean) variable);
                return true;
            case 8 /* reminder */:
                // Same cast rule: null is accepted, and a non-Reminder throws.
                setReminder((com.calmemex.toymail.model.Reminder) variable);
                return true;
        }
        // Unknown ids return false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The included bindings are the observed local fields; a change to any of them
        // (property id 0, _all) marks this binding dirty.
        switch (localFieldId) {
            case 0 /* kidReminderSwitchApplet */:
                // Only property id 0 counts; bit 0x1 is outside both masks 10 and 12, so it marks
                // work pending without rewriting any view of this binding.
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    public static ActivityAppletReminderScheduleBinding bind(final View root, final android.databinding.DataBindingComponent bindingComponent) {
        // A missing or different tag fails equals and leads to the RuntimeException below.
        if ("layout/activity_applet_reminder_schedule_0".equals(root.getTag())) {
            return new ActivityAppletReminderScheduleBinding(bindingComponent, root);
        }
        throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
    }
}
