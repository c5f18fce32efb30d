/*
 * Compound view that inflates a text label and a line image from a layout, sets the label from the
 * text attribute, can hide the line, and applies the regular font.
 */
package com.calmemex.toymail.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class LineButton extends ConstraintLayout {

    public LineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.line_button, this);
        TextView tv = findViewById(R.id.button_text);
        ImageView im = findViewById(R.id.button_line);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineButton, 0, 0);
        try {
            String text = a.getString(R.styleable.LineButton_text);
            tv.setText(text);

            boolean hideLine = a.getBoolean(R.styleable.LineButton_hideLine, false);
            if (hideLine) {
                // INVISIBLE rather than GONE, so the line keeps its space and the layout does not
                // shift.
                im.setVisibility(View.INVISIBLE);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }

        try {
            // If fetching the font throws NullPointerException, the label keeps its default
            // typeface.
            tv.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        } catch (NullPointerException ignored) {}
    }
}
