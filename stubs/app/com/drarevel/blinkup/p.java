/*
 * STAND-IN for the BlinkUp SDK's resource class (its R), known to this app under the shortened
 * name com.drarevel.blinkup.p. The SDK's resources (the __bu_* layouts, ids and strings) are
 * written into the app's own res/ (layout/__bu_*.xml, values/strings_setup.xml), so each constant
 * here is the app's R value of the same name. The nested classes carry R's own names (id, layout,
 * string) in place of the shortened b, c and d.
 */
package com.drarevel.blinkup;

import com.calmemex.chat.R;

public final class p {
    private p() {
    }

    public static final class id {
        public static final int __bu_blinkup_button = R.id.__bu_blinkup_button;
        public static final int __bu_blinkup_desc = R.id.__bu_blinkup_desc;
        public static final int __bu_clear_wifi_header = R.id.__bu_clear_wifi_header;
        public static final int __bu_countdown = R.id.__bu_countdown;
        public static final int __bu_countdown_desc = R.id.__bu_countdown_desc;
        public static final int __bu_countdown_panel = R.id.__bu_countdown_panel;
        public static final int __bu_flash = R.id.__bu_flash;
        public static final int __bu_interstitial = R.id.__bu_interstitial;
        public static final int __bu_wps_info = R.id.__bu_wps_info;
        public static final int __bu_wps_pin_optional = R.id.__bu_wps_pin_optional;

        private id() {
        }
    }

    public static final class layout {
        public static final int __bu_blinkup = R.layout.__bu_blinkup;
        public static final int __bu_clear_wifi = R.layout.__bu_clear_wifi;
        public static final int __bu_interstitial = R.layout.__bu_interstitial;
        public static final int __bu_wps = R.layout.__bu_wps;

        private layout() {
        }
    }

    public static final class string {
        public static final int __bu_blinkup_desc = R.string.__bu_blinkup_desc;
        public static final int __bu_clear_device_settings = R.string.__bu_clear_device_settings;
        public static final int __bu_clear_wireless = R.string.__bu_clear_wireless;
        public static final int __bu_countdown_desc = R.string.__bu_countdown_desc;
        public static final int __bu_wps_info = R.string.__bu_wps_info;
        public static final int __bu_wps_pin = R.string.__bu_wps_pin;

        private string() {
        }
    }
}
