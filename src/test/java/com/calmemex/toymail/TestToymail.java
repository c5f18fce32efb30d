package com.calmemex.toymail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests start it. Android grants the permissions that the manifest asks for at
 * install time, which Robolectric leaves to the test, so they are granted before the app starts;
 * and each test is a new process, so the analytics client of an earlier test is dropped.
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
        super.onCreate();
    }
}
