package com.calmemex.toymail.util.securedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preferences file whose values are stored encrypted with StringCipher.
 */
public class SecuredPreferences {

    private final SharedPreferences preferences;

    private SecuredPreferences(Context context) {
        preferences = context.getSharedPreferences("secured_preferences", Context.MODE_PRIVATE);
    }

    public static SecuredPreferences getInstance(Context context) {
        return new SecuredPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        String value = preferences.getString(key, null);
        return value != null ? StringCipher.decrypt(value) : defaultValue;
    }

    public Editor editor() {
        return new Editor(preferences.edit());
    }

    /**
     * Encrypts each value on its way in.
     */
    public static class Editor {

        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, StringCipher.encrypt(value));
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
