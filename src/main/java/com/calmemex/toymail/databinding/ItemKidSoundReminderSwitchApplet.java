/*
 * Binds a kid row of avatar, name and reminder switch, and passes switch changes on to a
 * presenter. Each setter stores its value, ORs its dirty bit under the instance lock and asks for
 * a rebind. executeBindings() then takes and clears the bits under the same lock and updates only
 * the views whose masks match. The kid drives the avatar and name, while kid, title and subtitle
 * together drive the switch state. The checked-change listener is attached only on a full rebind,
 * so the constructor's invalidateAll() call has to run before any switch event can reach the
 * presenter.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

/**
 * Same row as the plain reminder switch, plus a title. Dirty bits: 0x1 presenter, 0x2 subtitle,
 * 0x4 title, 0x8 kid, 0x10 full rebind from invalidateAll().
 */
public class ItemKidSoundReminderSwitchApplet extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnCheckedChangeListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final android.support.v7.widget.SwitchCompat reminderSwitch;
    public final android.widget.ImageView avatar;
    public final android.widget.TextView nameText;
    private final android.widget.RelativeLayout root;
    // variables
    private SwitchListener presenter;
    private String subtitle;
    private String title;
    private Kid kid;
    // listeners
    private final android.widget.CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * The constructor's invalidateAll() call overwrites this with 0x10 before any pass.
     */
    private long mDirtyFlags = -1L;

    /**
     * Maps four views from the inflated root by index: 0 root layout, 1 avatar, 2 name, 3 switch.
     * Their tags are cleared after mapping, and setRootTag() attaches this binding to the root
     * view.
     */
    public ItemKidSoundReminderSwitchApplet(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 4 must be the highest index read below plus one; with fewer slots, reading
        // bindings[3] would throw.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.reminderSwitch = (android.support.v7.widget.SwitchCompat) bindings[3];
        this.reminderSwitch.setTag(null);
        this.avatar = (android.widget.ImageView) bindings[1];
        this.avatar.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // listeners
        checkedListener = new android.databinding.generated.callback.OnCheckedChangeListener(this, 1);
        // Must come last: it sets 0x10 and requests a rebind, so the first pass fills every view
        // and attaches checkedListener.
        invalidateAll();
    }

    /**
     * Every mask in executeBindings() contains 0x10, so assigning instead of ORing still rebinds all views.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from any setter or invalidateAll() call until the next executeBindings(), which
            // zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setPresenter(SwitchListener presenter) {
        // Bit 0x1 is in no mask of executeBindings(), so a new presenter changes no views. The listener reads
        // this field when a switch event arrives.
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Bit 0x2 is only in the switch mask 0x1e, so a subtitle change reapplies the switch state and
     * leaves the avatar and name as they are.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Bit 0x4 also reaches only the switch mask 0x1e. The title is what the checked-change
     * callback passes to the presenter.
     */
    public void setTitle(String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Bit 0x8 is in both 0x18 and 0x1e, so a new kid reloads the avatar, the name and the switch.
     */
    public void setKid(Kid Kid) {
        this.kid = Kid;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing in one locked step means a setter that runs during this pass sets a
        // fresh bit and causes another pass, so its change is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String nameTextIcon = null;
        java.lang.String cPhoto = null;
        // variable declarations
        com.calmemex.toymail.cloudapps.listeners.SwitchListener presenter = this.presenter;
        // localize variables for thread safety
        java.lang.String subtitle = this.subtitle;
        java.lang.String title = this.title;
        com.calmemex.toymail.model.Kid kid = this.kid;

        // Mask 0x18 is kid (0x8) or full rebind (0x10). setKid() alone gives 0x8 & 0x18 = 0x8, so
        // name and photo are read; setTitle() alone gives 0x4 & 0x18 = 0, so they are skipped.
        // With a null kid both strings stay null and are still pushed to the views.
        if (((dirtyFlags & 0x18L) != 0)) {
            if (kid != null) {
                // read kid.name
                nameTextIcon = kid.getName();
            }
            if (((dirtyFlags & 0x18L) != 0)) {
                if (kid != null) {
                    // read kid.photo
                    cPhoto = kid.getPhoto();
                }
            }
        }

        // setPresenter() alone gives 0x1 & 0x1e = 0, so the switch is not reset; every other
        // setter, and a full rebind, does reset it.
        if ((dirtyFlags & 0x1eL) != 0) {

            AppletViewUtils.setReminderSwitchByType(this.reminderSwitch, kid, title, subtitle);
        }
        // Later variable changes keep the listener already attached, and it reads the current
        // fields each time it fires.
        if ((dirtyFlags & 0x10L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.reminderSwitch, checkedListener, (android.databinding.InverseBindingListener) null);
        }

        if ((dirtyFlags & 0x18L) != 0) {

            AppletViewUtils.loadAppletIcon(this.avatar, cPhoto);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameTextIcon);
        }
    }

    // Listener Stub Implementations

    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        com.calmemex.toymail.model.Kid kid = this.kid;
        // The fields are read when the event arrives, not at bind time, so a title or presenter
        // set after the last pass is still used.
        java.lang.String title = this.title;
        com.calmemex.toymail.cloudapps.listeners.SwitchListener presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = (presenter) != null;

        // With no presenter set the event is dropped, and the switch keeps the state the user gave
        // it.
        if (presenterJavaLangObjectNull) {

            // Passes the title together with callbackArg_1, the new checked state.
            presenter.onSwitchChanged(this.reminderSwitch, kid, title, callbackArg_1);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts only these four ids and returns false for any other. A value of the wrong type
        // throws ClassCastException at the cast.
        switch (variableId) {
            case 5 /* kid */:
                setKid((com.calmemex.toymail.model.Kid) variable);
                return true;
            case 6 /* presenter */:
                setPresenter((com.calmemex.toymail.cloudapps.listeners.SwitchListener) variable);
                return true;
            case 9 /* title */:
                setTitle((String) variable);
                return true;
            case 11 /* subtitle */:
                setSubtitle((String) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound here, so a field change never asks for a rebind.
        return false;
    }

    public static ItemKidSoundReminderSwitchApplet bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag. Any other tag, null included, throws before a
        // binding is built.
        if (!"layout/item_kid_sound_reminder_switch_applet_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemKidSoundReminderSwitchApplet(bindingComponent, view);
    }
}
