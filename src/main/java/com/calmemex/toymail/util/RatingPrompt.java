/*
 * Decides when to ask the signed-in user to rate the app, and records each time the prompt is
 * shown. Both methods read the user's UserSettings row from the shared Realm. shouldShowRating
 * checks the state that recordRatingShown advances.
 */
package com.calmemex.toymail.util;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.UserSettings;

import java.util.Date;

public class RatingPrompt {
    /**
     * The changes run inside a Realm write transaction; if the current user has no settings row,
     * nothing is recorded.
     */
    public static void recordRatingShown() {
        UserSettings mySettings = Toymail.realm.where(UserSettings.class).equalTo("user.id", Toymail.currentUser.getId()).findFirst();
        if (mySettings != null) {
            Toymail.realm.beginTransaction();
            mySettings.setRatingLastShown(new Date());
            mySettings.setRatingShownCounter(mySettings.getRatingShownCounter() + 1);
            // The third recorded showing sets the completed flag, and after that shouldShowRating
            // always returns false.
            if(mySettings.getRatingShownCounter() >= 3)
                mySettings.setRatingShowingCompleted(true);
            Toymail.realm.commitTransaction();
        }
    }

    /**
     * Returns true only when rating is enabled and not completed, and either no showing was
     * recorded or the last one was over 30 whole days ago.
     */
    public static boolean shouldShowRating() {
        UserSettings mySettings = Toymail.realm.where(UserSettings.class).equalTo("user.id", Toymail.currentUser.getId()).findFirst();
        if (mySettings != null) {
            if (mySettings.isShowRating() && !mySettings.isRatingShowingCompleted()) {
                // check date of last date show
                if (mySettings.getRatingLastShown() != null) {
                    Date lastShown = mySettings.getRatingLastShown();
                    Date now = new Date();
                    long diff = now.getTime() - lastShown.getTime();
                    // Integer division counts whole days, so 30 days and 23 hours gives 30 and
                    // stays false, while 31 days gives true.
                    if (diff / 1000 / 60 / 60 / 24 > 30)
                        return true;
                } else
                    return true;
            }
        }
        return false;
    }
}
