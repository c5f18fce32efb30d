package com.calmemex.toymail.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToyPickedUpNotificationActivityTest extends AppTest {

    @Test
    public void pickupSwitchesPerKid() {
        signedIn("pat");
        String mia = createKid("Mia", "abe");
        createKid("Leo", "snort"); // an older toy cannot tell when it is picked up
        sync();
        ToymailActivity home = launch();

        ToyPickedUpNotificationActivity screen = openPickupScreen(home);
        Switch miaSwitch = switchOf(screen, "Mia");
        Switch leoSwitch = switchOf(screen, "Leo");
        assertTrue(miaSwitch.isEnabled());
        assertFalse(miaSwitch.isChecked());
        assertFalse(leoSwitch.isEnabled());

        tap(miaSwitch);
        waitFor(miaSwitch::isClickable);
        assertTrue(serverKid(mia).get("notifyOnPickup").getAsBoolean());

        screen.finish();
        assertTrue(switchOf(openPickupScreen(home), "Mia").isChecked());
    }

    private ToyPickedUpNotificationActivity openPickupScreen(ToymailActivity home) {
        NotificationsSettingsActivity notifications = fromSettings(home, R.id.settings_item_setup_toy_notification);
        notifications.findViewById(R.id.button_toy_picked_up).performClick();
        ToyPickedUpNotificationActivity screen = next(notifications);
        assertEquals(screen.getString(R.string.toy_in_use_message),
                ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());
        return screen;
    }

    private Switch switchOf(ToyPickedUpNotificationActivity screen, String kid) {
        ListView list = screen.findViewById(R.id.listKids);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            if (name != null && kid.equals(name.getText().toString())) return row.findViewById(R.id.enabled_switch);
        }
        throw new AssertionError(kid + " not listed");
    }
}
