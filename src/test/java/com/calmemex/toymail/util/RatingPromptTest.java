package com.calmemex.toymail.util;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.model.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void showsUntilShownThreeTimesAndWaitsThirtyDaysBetween() {
        User user = new User();
        user.setId("u1");
        UserSettings settings = new UserSettings();
        settings.setId("s1");
        settings.setShowRating(true);
        Toymail.realm.beginTransaction();
        Toymail.currentUser = Toymail.realm.copyToRealm(user);
        settings.setUser(Toymail.currentUser);
        Toymail.realm.copyToRealm(settings);
        Toymail.realm.commitTransaction();

        assertTrue(RatingPrompt.shouldShowRating());
        RatingPrompt.recordRatingShown();
        assertFalse(RatingPrompt.shouldShowRating());

        Toymail.realm.beginTransaction();
        settings.setRatingLastShown(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        Toymail.realm.commitTransaction();
        assertTrue(RatingPrompt.shouldShowRating());

        RatingPrompt.recordRatingShown();
        RatingPrompt.recordRatingShown();
        Toymail.realm.beginTransaction();
        settings.setRatingLastShown(new Date(0));
        Toymail.realm.commitTransaction();
        assertFalse(RatingPrompt.shouldShowRating());
    }
}
