package com.calmemex.toymail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests start it. Android grants the permissions that the manifest asks for at
 * install time, which Robolectric leaves to the test, so they are granted before the app starts;
 * each test is a new process, so the analytics client and the picture loader of an earlier test
 * are dropped; and pictures are loaded from this machine only: an outside address (the coded
 * default photos) fails as it would offline.
 */
public class TestToymail extends Toymail {

    @Override
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(this).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        try {
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Analytics earlier = (Analytics) singleton.get(null);
            singleton.set(null, null);
            if (earlier != null) {
                earlier.shutdown();
            }
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this) {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                if (!"127.0.0.1".equals(uri.getHost())) {
                    throw new IOException("not on this machine: " + uri);
                }
                return super.load(uri, networkPolicy);
            }
        }).build());
        super.onCreate();
    }
}
