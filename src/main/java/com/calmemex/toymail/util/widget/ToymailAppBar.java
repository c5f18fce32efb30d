/*
 * Top bar that inflates a layout holding back, title and right-side controls, sets their text,
 * visibility and fonts from XML attributes in the constructor, and forwards taps to a
 * NavigationListener. Attributes are applied in sequence, so later ones override earlier
 * visibility choices: left text replaces the back icon, and the right image button replaces the
 * right text button. After construction the title, title icon and right image can still be changed
 * through the setters.
 */
package com.calmemex.toymail.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class ToymailAppBar extends ConstraintLayout {
    private ImageButton backButton;
    private Button backButtonText;
    private Button rightButton;
    private ImageButton rightImageButton;
    private TextView titleView;
    private ImageView titleIcon;
    private ImageView bottomLine;

    public ToymailAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.toymail_app_bar, this);
        backButton = findViewById(R.id.nav_back_button);
        rightButton = findViewById(R.id.nav_right_button);
        rightImageButton = findViewById(R.id.nav_right_image_button);
        titleView = findViewById(R.id.nav_title);
        bottomLine = findViewById(R.id.bottom_line);
        titleIcon = findViewById(R.id.title_icon);
        backButtonText = findViewById(R.id.nav_back_button_text);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToymailAppBar, 0, 0);
        try {
            String title = a.getString(R.styleable.ToymailAppBar_barTitle);
            titleView.setText(title);

            // The right text button is hidden by default and shown, with its text, only when
            // rightVisible is true.
            boolean rightVisible = a.getBoolean(R.styleable.ToymailAppBar_rightVisible, false);
            if (rightVisible) {
                String rightButtonText = a.getString(R.styleable.ToymailAppBar_rightButtonText);
                rightButton.setVisibility(VISIBLE);
                rightButton.setText(rightButtonText);
            } else {
                rightButton.setVisibility(GONE);
            }

            // The back icon is shown unless showBack is false.
            boolean showBack = a.getBoolean(R.styleable.ToymailAppBar_showBack, true);
            if (showBack) {
                backButton.setVisibility(VISIBLE);
            } else {
                backButton.setVisibility(GONE);
            }

            // Add mode makes the right button medium-weight in the primary colour; otherwise it
            // keeps the layout's colour and gets the regular font.
            boolean isAddMode = a.getBoolean(R.styleable.ToymailAppBar_isAddMode, false);
            if (isAddMode) {
                rightButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());
                rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
            } else {
                rightButton.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            }

            String leftButtonText = a.getString(R.styleable.ToymailAppBar_leftButtonText);
            // Any left text swaps the back icon for a text button, overriding showBack.
            if (leftButtonText != null) {
                backButton.setVisibility(GONE);
                backButtonText.setVisibility(VISIBLE);
                backButtonText.setText(leftButtonText);
                backButtonText.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            }

            // The bottom line is shown by default and removed only when showBottomLine is false.
            boolean showBottomLine = a.getBoolean(R.styleable.ToymailAppBar_showBottomLine, true);
            if (!showBottomLine) {
                bottomLine.setVisibility(GONE);
            }

            boolean imageButtonRightVisible = a.getBoolean(R.styleable.ToymailAppBar_imageButtonRightVisible, false);
            // This overrides rightVisible: the text button is hidden whenever the image button is
            // shown.
            if (imageButtonRightVisible) {
                rightImageButton.setVisibility(VISIBLE);
                rightButton.setVisibility(GONE);
            }

            titleView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } finally {
            a.recycle();
        }

    }

    /**
     * Setting the icon also shows it; nothing here hides it again.
     */
    public void setTitleIcon(int ICON_RESOURCE){
        titleIcon.setVisibility(VISIBLE);
        titleIcon.setImageResource(ICON_RESOURCE);
    }

    public void hideBackButton(){
        // Calling this after construction hides the icon even if showBack was true.
        if (backButton != null) {
            backButton.setVisibility(GONE);
        }
    }

    public void setImageButtonRight(int resourceId){
        // Only the image changes; the button appears only if imageButtonRightVisible was set.
        rightImageButton.setImageResource(resourceId);
    }

    /**
     * Both back controls report onBackClicked and both right controls report onRightClicked, so
     * callers need not know which variant is visible; each call replaces earlier click handlers,
     * and listener must not be null because every tap calls it directly.
     */
    public void setListener(NavigationListener listener){
        backButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClicked();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClicked();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClicked();
            }
        });

        rightImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClicked();
            }
        });
    }

    /**
     * Replaces the text taken from barTitle.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * Callback for the bar's two sides; each method can be triggered by either of two controls.
     */
    public interface NavigationListener{
        void onBackClicked();
        void onRightClicked();
    }
}
