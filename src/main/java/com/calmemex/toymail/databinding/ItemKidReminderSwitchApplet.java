package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

/**
 * Binds one kid row with a reminder switch. Dirty bits: 0x2 subtitle, 0x4 kid, 0x8 full rebind set
 * by invalidateAll(). The switch listener is attached only on a full rebind.
 */
public class ItemKidReminderSwitchApplet extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnCheckedChangeListener.Listener {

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
    private Kid kid;
    // listeners
    private final android.widget.CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Starts with every bit set. The constructor's invalidateAll() call replaces this with 0x8 before any pass
     * runs.
     */
    private long mDirtyFlags = -1L;

    public ItemKidReminderSwitchApplet(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 3 are read below, so the count passed here has to cover four views.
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
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so earlier bits are dropped. Nothing is lost: every mask in executeBindings()
     * includes 0x8, so all views are rebound.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is pending, including the all-ones start value.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setSubtitle(String Subtitle) {
        // The field is written before the lock is taken. A executeBindings() pass that later sees bit 0x2 under
        // the same lock therefore also sees this value.
        this.subtitle = Subtitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setKid(Kid Kid) {
        this.kid = Kid;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public Kid getKid() {
        return kid;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared in one locked step. A setter that runs during the pass sets
        // its bit again for the next pass instead of losing it.
        long dirtyFlags = 0;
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
        com.calmemex.toymail.model.Kid kid = this.kid;

        // 0xc = kid (0x4) | full rebind (0x8). With a null kid, name and photo stay null and are
        // still pushed to the views.
        if (((dirtyFlags & 0xcL) != 0)) {
            if (kid != null) {
                // read kid.name
                nameTextIcon = kid.getName();
            }
            if (((dirtyFlags & 0xcL) != 0)) {
                if (kid != null) {
                    // read kid.photo
                    cPhoto = kid.getPhoto();
                }
            }
        }

        // 0xe adds subtitle (0x2), so a change to either kid or subtitle refreshes the switch.
        if ((dirtyFlags & 0xeL) != 0) {

            AppletViewUtils.setCloudReminderSwitch(this.reminderSwitch, kid, subtitle);
        }
        // Runs only on a full rebind, so the listener is not re-attached on every kid or subtitle
        // change.
        if ((dirtyFlags & 0x8L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.reminderSwitch, checkedListener, (android.databinding.InverseBindingListener) null);
        }

        if ((dirtyFlags & 0xcL) != 0) {

            AppletViewUtils.loadAppletIcon(this.avatar, cPhoto);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameTextIcon);
        }
    }

    // Listener Stub Implementations

    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        com.calmemex.toymail.model.Kid kid = this.kid;
        java.lang.String subtitle = this.subtitle;
        com.calmemex.toymail.cloudapps.listeners.SwitchListener presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = (presenter) != null;

        // Switch events are dropped while presenter is null. The presenter gets kid and subtitle
        // as they are at event time, not as last bound.
        if (presenterJavaLangObjectNull) {

            presenter.onSwitchChanged(this.reminderSwitch, kid, subtitle, callbackArg_1);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 2 /* subtitle */:
                setSubtitle((String) variable);
                return true;
            case 5 /* kid */:
                setKid((com.calmemex.toymail.model.Kid) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static ItemKidReminderSwitchApplet bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A null or different tag also fails this check, so a view inflated from another layout
        // throws.
        if (!"layout/item_kid_reminder_switch_applet_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemKidReminderSwitchApplet(bindingComponent, view);
    }
}
