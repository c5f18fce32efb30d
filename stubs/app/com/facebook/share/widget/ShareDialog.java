/*
 * STAND-IN for com.facebook.share.widget.ShareDialog (Facebook Android SDK 4.x). Not the real
 * SDK: there is no Facebook share screen. canShow says yes for link content (as the real web
 * fallback would); show only logs the content. Nothing is posted anywhere.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public static void show(Activity activity, ShareContent shareContent) {
        Log.i("FacebookStandIn", "share not sent (stand-in has no Facebook): " + shareContent);
    }
}
