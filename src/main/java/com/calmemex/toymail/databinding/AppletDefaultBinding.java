/*
 * Binds the default applet card layout: it exposes the card and its image, text and container
 * views as fields and binds no variables. The dirty-flag cycle still runs (construct, invalidate,
 * execute), but executeBindings only clears the bits and sets no view values.
 */
package com.calmemex.toymail.databinding;

import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmemex.chat.R;

public class AppletDefaultBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Maps eight view ids to binding slots 1 to 8; slot 0 is the root card.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    public final CardView root;
    public final LinearLayout bottomLayout;
    public final TextView dotsText;
    public final ImageView freeImage;
    public final ImageView talkieImage;
    public final LinearLayout ovalLayout;
    public final TextView messageText;
    public final TextView titleText;
    public final TextView turnOnText;
    private long dirtyFlags;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.imgv_free, 1);
        VIEWS_WITH_IDS.put(R.id.imgv_talkie, 2);
        VIEWS_WITH_IDS.put(R.id.text_title, 3);
        VIEWS_WITH_IDS.put(R.id.text_message, 4);
        VIEWS_WITH_IDS.put(R.id.bottom, 5);
        VIEWS_WITH_IDS.put(R.id.dots, 6);
        VIEWS_WITH_IDS.put(R.id.oval_layout, 7);
        VIEWS_WITH_IDS.put(R.id.turn_on, 8);
    }

    public AppletDefaultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, matching an onFieldChange that never reports a change.
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        // Produces a 9-element array: the root plus the eight id-mapped views.
        Object[] bindings = mapBindings(bindingComponent, root, 9, INCLUDES, VIEWS_WITH_IDS);
        this.root = (CardView) bindings[0];
        // Only the root's tag is cleared; the child views were found by id and keep their tags.
        this.root.setTag(null);
        this.bottomLayout = (LinearLayout) bindings[5];
        this.dotsText = (TextView) bindings[6];
        this.freeImage = (ImageView) bindings[1];
        this.talkieImage = (ImageView) bindings[2];
        this.ovalLayout = (LinearLayout) bindings[7];
        this.messageText = (TextView) bindings[4];
        this.titleText = (TextView) bindings[3];
        this.turnOnText = (TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x1 is the only flag this binding uses.
     */
    public void invalidateAll() {
        synchronized (this) {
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static AppletDefaultBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws if the root's tag does not name the applet_default layout.
        if (!"layout/applet_default_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AppletDefaultBinding(bindingComponent, view);
    }

}
