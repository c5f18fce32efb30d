package com.calmemex.toymail.cloudapps.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudAppsActivityTest extends CloudAppsTest {

    @Test
    public void browseAppletsByCategory() {
        CloudAppsActivity cloudApps = openCloudApps();
        idle();
        assertEquals(cloudApps.getString(R.string.cloud_applet_not_activated),
                ((TextView) cloudApps.findViewById(R.id.text_view_active)).getText().toString());
        assertEquals(View.VISIBLE, cloudApps.findViewById(R.id.btn_start_trial).getVisibility());

        RecyclerView strip = cloudApps.findViewById(R.id.recycler_view_recommended);
        assertEquals(8, strip.getAdapter().getItemCount());
        View play = find(strip, cloudApps.getString(R.string.play));
        assertNotNull(play);
        play.performClick();
        idle();

        RecyclerView list = cloudApps.findViewById(R.id.recycler_view_full_list);
        View playRow = list.getChildAt(3);
        assertEquals(cloudApps.getString(R.string.play),
                ((TextView) playRow.findViewById(R.id.category_title)).getText().toString());
        assertNotNull(find(playRow, cloudApps.getString(R.string.shake_applet_toolbar_title)));
        assertTrue(cloudApps.findViewById(R.id.nested_scroll_view).getScrollY() > 0);
    }

    @Test
    public void theGateAsksAnUnsubscribedParentToPairATalkie() {
        CloudAppsActivity cloudApps = openCloudApps();
        tapApplet(cloudApps, R.string.jokes_applet_toolbar_title);

        assertEquals(cloudApps.getString(R.string.please_pair_your_talkie), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theGateOffersTheSubscriptionWhenAKidHasAGoryToy() {
        createKid("Bo", "Gory");
        CloudAppsActivity cloudApps = openCloudApps();
        tapApplet(cloudApps, R.string.jokes_applet_toolbar_title);

        assertEquals(103, startedForResult(cloudApps, SubscriptionActivity.class).requestCode);
    }

    @Test
    public void theGateLetsASubscribedParentIn() {
        subscribe();

        CloudAppsActivity cloudApps = openCloudApps();
        assertEquals(View.GONE, cloudApps.findViewById(R.id.btn_start_trial).getVisibility());
        AppletBasicUserEnableDisableActivity jokes =
                openApplet(cloudApps, R.string.jokes_applet_toolbar_title, AppletBasicUserEnableDisableActivity.class);
        assertEquals(jokes.getString(R.string.jokes_applet_message), jokes.binding.appletMessage.getText().toString());
    }

    @Test
    public void beforeTheFirstSyncTheGateAsksToPairATalkie() {
        server.stop(); // the inbox's sync can't load the user
        ToymailActivity main = Robolectric.buildActivity(ToymailActivity.class).setup().get();
        main.findViewById(R.id.inbox_btn_cloudapps).performClick();
        CloudAppsActivity cloudApps = next(main, CloudAppsActivity.class);

        tapApplet(cloudApps, R.string.jokes_applet_toolbar_title);
        assertEquals(cloudApps.getString(R.string.please_pair_your_talkie), dialogText(R.id.message));
    }
}
