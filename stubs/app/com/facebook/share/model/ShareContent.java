/*
 * STAND-IN for com.facebook.share.model.ShareContent (Facebook Android SDK 4.x). Not the real SDK
 * (the real class is generic over its builder; the app never names it, so this one is not).
 */
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    final Uri contentUrl;

    ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }
}
