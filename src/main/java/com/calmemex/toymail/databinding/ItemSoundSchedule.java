package com.calmemex.toymail.databinding;

import android.view.View;

import com.calmemex.chat.R;

/**
 * Holds a single text view with no bound variables. Nothing in b() writes to the text, so its
 * content is set outside this class.
 */
public class ItemSoundSchedule extends android.a.k {

    // views
    private final android.widget.LinearLayout root;
    public final android.widget.TextView text;
    private static final android.a.k.b sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The text view is found by id into slot 1 and keeps its tag; only the root's tag is
        // cleared.
        sViewsWithIds.put(R.id.text_view, 1);
    }

    private long mDirtyFlags = -1L;

    public ItemSoundSchedule(android.a.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.text = (android.widget.TextView) bindings[1];
        a(root);
        h();
    }

    public void h() {
        synchronized (this) {
            // The only dirty bit; it marks the initial pass.
            mDirtyFlags = 0x1L;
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

    @Override
    protected void b() {
        // There are no variables to apply. Clearing the bit makes c() return false afterwards.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ItemSoundSchedule bind(View view, android.a.d bindingComponent) {
        if (!"layout/item_sound_schedule_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSoundSchedule(bindingComponent, view);
    }
}
