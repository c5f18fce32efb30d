/*
 * Compound title view that inflates a layout with one TextView, fills it from the lineTitle
 * attribute and sets the black font; setTitle changes the text later.
 */
package com.calmemex.toymail.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class ToymailLineTitle extends ConstraintLayout {
    private TextView titleView;

    public ToymailLineTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.toymail_line_title, this);
        titleView = findViewById(R.id.title);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToymailLineTitle, 0, 0);
        try {
            String title = a.getString(R.styleable.ToymailLineTitle_lineTitle);
            titleView.setText(title);
        } finally {
            // Recycled in finally so the TypedArray goes back even if reading an attribute throws.
            a.recycle();
        }

        try {
            // A NullPointerException from the font lookup is logged and the default typeface is
            // kept.
            titleView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
