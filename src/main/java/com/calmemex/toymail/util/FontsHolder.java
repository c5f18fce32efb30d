/*
 * Keeps three app typefaces in static fields and creates each one from its asset file the first
 * time it is requested. Every later call returns the same Typeface instance.
 */
package com.calmemex.toymail.util;

import android.graphics.Typeface;

import com.calmemex.toymail.Toymail;

public class FontsHolder {

    /**
     * Each typeface is created from assets on its first request and reused afterwards. The first
     * call needs Toymail.appContext to be set already.
     */
    public static class Fonts{
        private static Typeface regularTypeface;

        /**
         * The asset path is relative to the app's assets folder; each weight has its own file.
         */
        public static Typeface getRegularTypeface() {
            if(regularTypeface == null){
                regularTypeface = Typeface.createFromAsset(Toymail.appContext.getAssets(), "fonts/brandongrotesque-regular.otf");
            }
            return regularTypeface;
        }

        private static Typeface mediumTypeface;

        public static Typeface getMediumTypeface() {
           if(mediumTypeface == null){
               mediumTypeface = Typeface.createFromAsset(Toymail.appContext.getAssets(), "fonts/brandongrotesque-medium.otf");
           }
            return mediumTypeface;
        }

        private static Typeface blackTypeface;

        public static Typeface getBlackTypeface() {
            if(blackTypeface == null){
                blackTypeface = Typeface.createFromAsset(Toymail.appContext.getAssets(), "fonts/brandongrotesque-black.otf");
            }
            return blackTypeface;
        }
    }

}
