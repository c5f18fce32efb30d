package com.calmemex.toymail;

import com.calmemex.chat.R;

/**
 * The custom view attributes of res/values/attrs.xml, read by index.
 */
public class AppResources {

    public static class Styleable {
        public static final int[] AudioPlayerWidget = R.styleable.AudioPlayerWidget;
        public static final int[] LineButton = R.styleable.LineButton;
        public static final int[] ToymailAppBar = R.styleable.ToymailAppBar;
        public static final int[] ToymailLineTitle = R.styleable.ToymailLineTitle;
    }
}
