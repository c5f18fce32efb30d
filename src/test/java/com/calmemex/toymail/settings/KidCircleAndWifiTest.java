package com.calmemex.toymail.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.model.util.KidConnection;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KidCircleAndWifiTest extends AppTest {

    @After
    public void forgetWifi() {
        SetupToyStep1Actvity.savedSsid = null;
        SetupToyStep1Actvity.savedPassword = null;
    }

    @Test
    public void kidTrustedCircleBlocksAndUnblocks() {
        signUpAndIn("sam");
        String samKey = session(), sam = AppPreferences.getUserId();
        String bo = createKid("Bo");
        signedIn("pat");
        String patKey = session(), pat = AppPreferences.getUserId();
        friendStatus(sam, 0);
        Toymail.sessionKey = samKey;
        friendStatus(pat, 1);
        Toymail.sessionKey = patKey;
        String mia = createKid("Mia");
        createKid("Leo");
        sync();

        EditKidActivity edit = EditKidActivityTest.openKid(this, launch(), "Mia");
        edit.findViewById(R.id.edit_kid_button_trusted_circle).performClick();
        KidTrustedCircleActivity circle = next(edit);
        waitFor(() -> ((ListView) circle.findViewById(R.id.list)).getChildCount() == 3);
        assertEquals("MIA'S CIRCLE", ((TextView) circle.findViewById(R.id.nav_title)).getText().toString());
        Switch boSwitch = switchOf(circle, "Bo");
        assertTrue(switchOf(circle, "Leo").isChecked());
        assertTrue(switchOf(circle, "sam").isChecked());
        assertTrue(boSwitch.isChecked());

        tap(boSwitch);
        waitFor(boSwitch::isClickable);
        assertEquals(bo, blockedFor(mia));
        tap(switchOf(circle, "Bo"));
        waitFor(() -> blockedFor(mia).isEmpty());
    }

    @Test
    public void kidWifiNetworksAreListedAndDeleted() {
        signedIn("pat");
        String mia = createKid("Mia");
        for (String ssid : new String[]{"Home", "Grandma"}) {
            SetupToyStep1Actvity.savedSsid = ssid;
            ApiCall<Responses.AgentSettingsResponse> give = new ApiCall<>();
            ToymailApi2.postSettingsToAgent("http://agent.local/Mia", give);
            give.get();
        }
        sync();

        EditKidActivity edit = EditKidActivityTest.openKid(this, launch(), "Mia");
        edit.findViewById(R.id.edit_kid_button_wifi_networks).performClick();
        KidWifiNetworksActivity wifi = next(edit);
        RecyclerView list = wifi.findViewById(R.id.wifi_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Home", ssid(list.getChildAt(0)));
        assertEquals("Grandma", ssid(list.getChildAt(1)));

        list.getChildAt(0).findViewById(R.id.wifi_remove).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[Grandma]", wifisOnTheToy(mia).toString());
        list.getChildAt(0).findViewById(R.id.wifi_remove).performClick();
        waitFor(() -> list.getVisibility() == View.GONE);
        assertTrue(wifisOnTheToy(mia).isEmpty());
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.btn_add_wifi).getVisibility());
        assertEquals(View.GONE, wifi.findViewById(R.id.progress_bar).getVisibility());
    }

    private void friendStatus(String id, int action) {
        ApiCall<Responses.Ok> call = new ApiCall<>();
        ToymailApi2.updateFriendStatus(id, action, call);
        call.get();
    }

    /** The contacts the server blocks for the kid, comma-separated. */
    private String blockedFor(String kidId) {
        ApiCall<Responses.KidContactsResponse> call = new ApiCall<>();
        ToymailApi2.getKidContacts(kidId, call);
        StringBuilder blocked = new StringBuilder();
        for (KidConnection c : call.get().contacts) {
            if (c.getBlocked()) blocked.append(blocked.length() > 0 ? "," : "").append(c.getId());
        }
        return blocked.toString();
    }

    private List<String> wifisOnTheToy(String kidId) {
        ApiCall<Responses.AgentSettingsResponse> call = new ApiCall<>();
        ToymailApi2.fetchAgentSettingsByKid(kidId, call);
        return call.get().settings.getWifis();
    }

    private static Switch switchOf(KidTrustedCircleActivity circle, String name) {
        ListView list = circle.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.name);
            if (name.equals(row.getText().toString())) return list.getChildAt(i).findViewById(R.id.enabled_switch);
        }
        throw new AssertionError(name + " not listed");
    }

    private static String ssid(View row) {
        return ((TextView) row.findViewById(R.id.wifi_ssid)).getText().toString();
    }
}
