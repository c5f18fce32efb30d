package com.calmemex.toymail.util.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ToymailLineTitle without padding around it.
 */
public class ToymailLineTitleNoPadding extends ToymailLineTitle {

    public ToymailLineTitleNoPadding(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    /**
     * Marks the title as the chosen section.
     */
    public void setChecked(boolean checked) {
        setActivated(checked);
    }
}
