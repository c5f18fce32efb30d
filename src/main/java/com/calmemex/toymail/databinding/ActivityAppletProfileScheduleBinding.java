/*
 * Keeps typed references to the views of a schedule screen, including one included child binding,
 * and sets the visibility of a button and a progress bar from a single Boolean switch.
 * setSwitchOn, called directly or through setVariable with id 7, stores the value, sets a dirty
 * bit and requests a rebind. executeBindings later takes and clears the flags under the object
 * lock, applies both visibilities, then runs the child binding's pending work. The setters,
 * invalidateAll, onFieldChange and executeBindings all share the flag word, and each of them
 * touches it only while holding this object's monitor.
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
import com.calmemex.toymail.util.widget.ToymailAppBar;
import com.calmemex.toymail.util.widget.ToymailLineTitleNoPadding;

public class ActivityAppletProfileScheduleBinding extends android.databinding.ViewDataBinding {

    /**
     * The root layout at index 0 includes one child layout, and mapBindings puts that child's
     * binding in slot 3 of the array.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 4 to 9; the button and progress bar in slots 1 and 2 are not in this
     * map.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ToymailAppBar appBar;
    public final Button button;
    public final ItemKidDownloadAppletBinding kidDownloadApplet;
    public final ProgressBar progressBar;
    public final TextView scheduleDate;
    public final EditText scheduleName;
    public final TextView scheduleSleepTime;
    public final TextView scheduleWakeTime;
    public final ToymailLineTitleNoPadding toymailersPopular;
    /**
     * Backing value for variable 7; null is allowed and executeBindings reads it as false.
     */
    private Boolean enabled;
    /**
     * -1 marks every bit dirty. The constructor's invalidateAll() call then narrows it to 8 before the first
     * executeBindings().
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"item_kid_download_applet"},
                new int[]{3}, new int[]{R.layout.item_kid_download_applet});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 4);
        sViewsWithIds.put(R.id.schedule_name, 5);
        sViewsWithIds.put(R.id.schedule_date, 6);
        sViewsWithIds.put(R.id.schedule_wake_time, 7);
        sViewsWithIds.put(R.id.schedule_sleep_time, 8);
        sViewsWithIds.put(R.id.toymailers_popular, 9);
    }

    public ActivityAppletProfileScheduleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument, 1, is the count of observed local fields, matching the single case 0
        // in onFieldChange.
        super(bindingComponent, root, 1);
        // Returns 10 entries; slot 0 is the root, and the other slots follow sIncludes and
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = (ToymailAppBar) bindings[4];
        this.button = (Button) bindings[1];
        // mapBindings has already found this view, so its tag is cleared; the root and the
        // progress bar below get the same treatment.
        this.button.setTag(null);
        this.kidDownloadApplet = (ItemKidDownloadAppletBinding) bindings[3];
        // The included binding must be assigned before invalidateAll() runs, because invalidateAll() calls
        // kidDownloadApplet.invalidateAll().
        setContainedBinding(this.kidDownloadApplet);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.scheduleDate = (TextView) bindings[6];
        this.scheduleName = (EditText) bindings[5];
        this.scheduleSleepTime = (TextView) bindings[8];
        this.scheduleWakeTime = (TextView) bindings[7];
        this.toymailersPopular = (ToymailLineTitleNoPadding) bindings[9];
        setRootTag(root);
        // invalidateAll() must stay last: it reads kidDownloadApplet, which is assigned above.
        invalidateAll();
    }

    /**
     * Sets only bit 0x8, the full-rebind bit. The next executeBindings() therefore reapplies the switch-driven
     * visibilities, and the included binding is reset too.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8;
        }
        this.kidDownloadApplet.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
        }
        // A change pending only in the included binding still makes this return true.
        return dirtyFlags != 0 || this.kidDownloadApplet.hasPendingBindings();
    }

    /**
     * Sets bit 0x2 only. The views change on the next executeBindings(), not here.
     */
    public void setSwitchOn(final Boolean switchOn) {
        this.enabled = switchOn;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 7 is the same id that setVariable routes to this setter.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        final Boolean switchOn;
        boolean great;
        int progressVisibility = 0;
        int buttonVisibility = 0;
        synchronized (this) {
            // Copying and zeroing under one lock means a setter that runs during the pass sets its
            // bit for the next pass instead of losing it.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        switchOn = this.enabled;
        // 10 = switchOn changed (0x2) or full rebind (0x8)
        if ((dirtyFlags & 10) != 0) {
            // safeUnbox maps a null switch value to false.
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
            // With the switch on, the progress bar is VISIBLE (0) and the button INVISIBLE (4), so
            // the button keeps its space; off or null gives progress GONE (8) and button VISIBLE
            // (0).
            progressVisibility = great ? 0 : 8;
            buttonVisibility = great ? 4 : 0;
        }
        // A pass started only by bit 0x1, a child change, fails this mask, so the two views keep
        // their current visibility.
        if ((dirtyFlags & 10) != 0) {
            this.button.setVisibility(buttonVisibility);
            this.progressBar.setVisibility(progressVisibility);
        }
        // Runs the child binding's pending work in the same pass, after this binding's own views.
        executeBindingsOn(this.kidDownloadApplet);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 7 /* switchOn */:
                // A null value is passed through; a value of another type throws
                // ClassCastException.
                setSwitchOn((Boolean) variable);
                return true;
        }
        // Any other id returns false, telling the caller this binding has no such variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The included bindings are the observed local fields; a change to any of them
        // (property id 0, _all) marks this binding dirty.
        switch (localFieldId) {
            case 0 /* kidDownloadApplet */:
                // Bit 0x1 lies outside mask 10, so it makes hasPendingBindings return true but
                // changes no view in executeBindings; other property ids return false and leave
                // the flags alone.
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

    public static ActivityAppletProfileScheduleBinding bind(final View root, final android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag differs, or is null, fails equals and ends in the RuntimeException
        // below, which reports the tag it found.
        if ("layout/activity_applet_profile_schedule_0".equals(root.getTag())) {
            return new ActivityAppletProfileScheduleBinding(bindingComponent, root);
        }
        throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
    }
}
