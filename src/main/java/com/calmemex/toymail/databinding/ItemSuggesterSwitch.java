/*
 * Wraps a row of a text view and a switch, and exposes both for callers to fill and listen to. The
 * binding keeps only its pending flag: invalidateAll() sets bit 0x1 and executeBindings() clears
 * it.
 */
package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;

/**
 * Holds a text view and a switch with no bound variables. executeBindings() writes nothing to either of them.
 */
public class ItemSuggesterSwitch extends android.databinding.ViewDataBinding {

    // views
    public final android.support.v7.widget.SwitchCompat suggestionsSwitch;
    private final android.widget.RelativeLayout root;
    public final android.widget.TextView text;
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Both children are mapped by id, the text into slot 1 and the switch into slot 2; the
        // root is found by tag in slot 0.
        sViewsWithIds.put(R.id.text, 1);
        sViewsWithIds.put(R.id.suggestions_switch, 2);
    }

    private long mDirtyFlags = -1L;

    public ItemSuggesterSwitch(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots; a smaller count would make reading bindings[2] fail.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.suggestionsSwitch = (android.support.v7.widget.SwitchCompat) bindings[2];
        this.text = (android.widget.TextView) bindings[1];
        setRootTag(root);
        // Marks the single pending pass. Once it runs, no bit is set again unless invalidateAll()
        // is called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing to apply. Clearing the bit makes hasPendingBindings() report no pending work.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused, since this layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static ItemSuggesterSwitch bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root without this exact tag, null included, throws instead of binding to the wrong
        // layout.
        if (!"layout/item_suggester_switch_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSuggesterSwitch(bindingComponent, view);
    }
}
