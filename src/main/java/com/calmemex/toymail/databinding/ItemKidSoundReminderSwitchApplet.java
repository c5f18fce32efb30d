package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

/**
 * Same row as the plain reminder switch, plus a title. Dirty bits: 0x1 presenter, 0x2 subtitle,
 * 0x4 title, 0x8 kid, 0x10 full rebind from h().
 */
public class ItemKidSoundReminderSwitchApplet extends android.a.k implements android.a.b.a.a_2.a_3 {

    private static final android.a.k.b sIncludes = null;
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
     * The constructor's h() call overwrites this with 0x10 before any pass.
     */
    private long mDirtyFlags = -1L;

    public ItemKidSoundReminderSwitchApplet(android.a.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.reminderSwitch = (android.support.v7.widget.SwitchCompat) bindings[3];
        this.reminderSwitch.setTag(null);
        this.avatar = (android.widget.ImageView) bindings[1];
        this.avatar.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        a(root);
        // listeners
        checkedListener = new android.a.b.a.a_2(this, 1);
        h();
    }

    /**
     * Every mask in b() contains 0x10, so assigning instead of ORing still rebinds all views.
     */
    public void h() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        e();
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setPresenter(SwitchListener presenter) {
        // Bit 0x1 is in no mask of b(), so a new presenter changes no views. The listener reads
        // this field when a switch event arrives.
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        a(6);
        super.e();
    }

    public void setSubtitle(String subtitle) {
        // Stored before the lock, so a pass that sees bit 0x2 also sees this value.
        this.subtitle = subtitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        a(11);
        super.e();
    }

    public void setTitle(String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        a(9);
        super.e();
    }

    public void setKid(Kid Kid) {
        this.kid = Kid;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        a(5);
        super.e();
    }

    @Override
    protected void b() {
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
        java.lang.String title = this.title;
        com.calmemex.toymail.model.Kid kid = this.kid;

        // 0x18 = kid (0x8) | full rebind (0x10). A null kid leaves name and photo null.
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

        // 0x1e = subtitle | title | kid | full rebind. A presenter change (0x1) alone does not
        // refresh the switch.
        if ((dirtyFlags & 0x1eL) != 0) {

            AppletViewUtils.setReminderSwitchByType(this.reminderSwitch, kid, title, subtitle);
        }
        // The listener is attached only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {

            android.a.a.a_2.a(this.reminderSwitch, checkedListener, (android.a.g) null);
        }

        if ((dirtyFlags & 0x18L) != 0) {

            AppletViewUtils.loadAppletIcon(this.avatar, cPhoto);
            android.a.a.d.a(this.nameText, nameTextIcon);
        }
    }

    // Listener Stub Implementations

    @Override
    public final void a(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        com.calmemex.toymail.model.Kid kid = this.kid;
        java.lang.String title = this.title;
        com.calmemex.toymail.cloudapps.listeners.SwitchListener presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = (presenter) != null;

        // Events are dropped while presenter is null. This row passes the title, read at event
        // time; the subtitle is not sent.
        if (presenterJavaLangObjectNull) {

            presenter.onSwitchChanged(this.reminderSwitch, kid, title, callbackArg_1);
        }
    }

    public static ItemKidSoundReminderSwitchApplet bind(View view, android.a.d bindingComponent) {
        // A null or mismatched tag throws here instead of binding the wrong views.
        if (!"layout/item_kid_sound_reminder_switch_applet_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemKidSoundReminderSwitchApplet(bindingComponent, view);
    }
}
