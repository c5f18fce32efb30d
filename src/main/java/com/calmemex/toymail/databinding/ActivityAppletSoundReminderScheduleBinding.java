/*
 * Keeps typed references to the views of a sound reminder schedule screen and binds two variables,
 * a Boolean switch and a Reminder, with no included layouts. setSwitchOn and setReminder, called
 * directly or through setVariable ids 7 and 8, store the value, set bit 0x1 or 0x2 and request a
 * rebind. invalidateAll sets 0x4, which every mask in executeBindings covers. executeBindings
 * takes and clears the flags under lock, sets button and progress bar visibility from the switch,
 * and fills the name and repeat fields from the reminder. On a full rebind it also attaches
 * nameListener, which writes name edits back into the current Reminder.
 */
package com.calmemex.toymail.databinding;

import android.support.v7.widget.RecyclerView;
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

public class ActivityAppletSoundReminderScheduleBinding extends android.databinding.ViewDataBinding {

    /**
     * This layout includes no child layouts, so mapBindings receives null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Filled in the static block below with six ids for slots 5 to 10.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final ToymailAppBar appBar;
    public final Button button;
    public final RecyclerView recyclerView;
    public final TextView scheduleDate;
    public final EditText scheduleName;
    public final TextView scheduleRepeat;
    public final TextView scheduleSleepTime;
    public final TextView deleteText;
    public final ToymailLineTitleNoPadding toymailersEnableList;

    private Boolean enabled;
    private Reminder reminder;
    /**
     * As an instance initializer it runs after the superclass constructor and before the
     * constructor body, so the listener exists before invalidateAll schedules the first pass.
     */
    private android.databinding.InverseBindingListener nameListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String name = android.databinding.adapters.TextViewBindingAdapter.getTextString(scheduleName);
            Reminder reminder = ActivityAppletSoundReminderScheduleBinding.this.reminder;
            // With no reminder set, the edited text stays only in the view.
            if (reminder != null) {
                reminder.setName(name);
            }
        }
    };

    static {
        sViewsWithIds.put(R.id.app_bar, 5);
        sViewsWithIds.put(R.id.schedule_date, 6);
        sViewsWithIds.put(R.id.schedule_sleep_time, 7);
        sViewsWithIds.put(R.id.toymailers_enable_list, 8);
        sViewsWithIds.put(R.id.recycler_view, 9);
        sViewsWithIds.put(R.id.text_view_delete, 10);
    }

    /**
     * Initialized before the constructor body, like the listener; invalidateAll there replaces -1
     * with 4.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final ProgressBar progressBar;

    public ActivityAppletSoundReminderScheduleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);

        // Eleven slots: 0 is the root, 1 to 4 are the bound name, repeat, button and progress bar,
        // and 5 to 10 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appBar = (ToymailAppBar) bindings[5];
        this.button = (Button) bindings[3];
        this.button.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        this.recyclerView = (RecyclerView) bindings[9];
        this.scheduleDate = (TextView) bindings[6];
        this.scheduleName = (EditText) bindings[1];
        this.scheduleName.setTag(null);
        this.scheduleRepeat = (TextView) bindings[2];
        this.scheduleRepeat.setTag(null);
        this.scheduleSleepTime = (TextView) bindings[7];
        this.deleteText = (TextView) bindings[10];
        this.toymailersEnableList = (ToymailLineTitleNoPadding) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only bit 0x4. This covers both masks, 5 and 6, so the next executeBindings() rewrites everything.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    /**
     * With no child binding, only this binding's own flags decide the answer.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Sets bit 0x1. button and progressBar change on the next executeBindings().
     */
    public void setSwitchOn(Boolean switchOn) {
        this.enabled = switchOn;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Sets bit 0x2. Worked flags for this call alone: 2 & 5 is 0, so visibility is untouched; 2 &
     * 6 is 2, so both texts are rewritten; 2 & 4 is 0, so the listener is not reattached. A null
     * reminder is accepted.
     */
    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Returns the instance that nameListener writes to.
     */
    public Reminder getReminder() {
        return reminder;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Boolean switchOn;
        Reminder reminder;

        int buttonVisibility = 0;
        int progressVisibility = 0;

        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are copied to locals after the flags are taken.
        switchOn = enabled;
        reminder = this.reminder;

        // 5 = switchOn changed (0x1) or full rebind (0x4); 6 = reminder changed (0x2) or full rebind
        if ((dirtyFlags & 5) != 0) {
            // safeUnbox maps a null switch to false.
            boolean on = safeUnbox(switchOn);
            if ((dirtyFlags & 5) != 0) {
                if (on) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }

            // On: button INVISIBLE (4) and progress VISIBLE (0); off or null: button VISIBLE (0)
            // and progress GONE (8).
            buttonVisibility = on ? 4 : 0;
            progressVisibility = on ? 0 : 8;
        }

        String scheduleRepeatText = null;
        String scheduleNameText = null;
        if ((dirtyFlags & 6) != 0) {
            // A null reminder leaves both strings null, and both fields are given null text below.
            if (reminder != null) {
                scheduleRepeatText = reminder.getRepeat();
                scheduleNameText = reminder.getName();
            }
            // capitalize is called even when reminder is null, so it receives null in that case.
            scheduleRepeatText = UiHelper.capitalize(scheduleRepeatText);
        }

        if ((dirtyFlags & 5) != 0) {
            button.setVisibility(buttonVisibility);
            progressBar.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 6) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(scheduleName, scheduleNameText);
            android.databinding.adapters.TextViewBindingAdapter.setText(scheduleRepeat, scheduleRepeatText);
        }
        // Only invalidateAll sets bit 0x4, so the listener is attached once per full rebind, after
        // the name text above has been written.
        if ((dirtyFlags & 4) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(scheduleName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, nameListener);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 7 /* switchOn */:
                // A null value passes through; other types throw ClassCastException.
                setSwitchOn((Boolean) variable);
                return true;
            case 8 /* reminder */:
                setReminder((com.calmemex.toymail.model.Reminder) variable);
                return true;
        }
        // Unknown ids return false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every call reports no change.
        return false;
    }

    public static ActivityAppletSoundReminderScheduleBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag is checked before construction; a null or different tag throws and reports the
        // tag found.
        if (!"layout/activity_applet_sound_reminder_schedule_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAppletSoundReminderScheduleBinding(bindingComponent, view);
    }
}
