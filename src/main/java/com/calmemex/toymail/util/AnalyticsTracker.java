/*
 * Sends the signed-in user's identity, app events and profile attributes to CleverTap and Segment,
 * and sets the user's identity in Branch. The constructor connects both CleverTap and Segment. If
 * CleverTap setup throws, its client is left null while Segment is still set up. updateUserStats
 * reads friends and kids from the shared Realm, so Toymail.realm and Toymail.currentUser must be
 * ready before it is called. Nothing is cached between calls to getInstance.
 */
package com.calmemex.toymail.util;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;

import io.branch.referral.Branch;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AnalyticsTracker {

    /**
     * CleverTap client; it stays null when CleverTapAPI.getInstance throws either of the two
     * exceptions caught in the constructor.
     */
    private CleverTapAPI cleverTapApi = null;
    private Analytics analytics = null;

    private AnalyticsTracker(Context context){
        try {
            cleverTapApi = CleverTapAPI.getInstance(context);
        } catch (CleverTapMetaDataNotFoundException e){
            // CleverTap stays null when it can't be set up
        } catch (CleverTapPermissionsNotSatisfied e){
            // CleverTap stays null when it can't be set up
        }
        analytics = Analytics.with(context);
    }

    /**
     * Builds a new tracker on every call, so nothing is shared between the trackers that callers
     * get back.
     */
    public static AnalyticsTracker getInstance(Context context){
        return new AnalyticsTracker(context);
    }

    /**
     * The same name and email go to three places: a CleverTap profile under "Identity", a Segment
     * identify call that uses toymailIdentity as the user id, and Branch, which is keyed by the
     * email rather than the identity.
     */
    public void identifyUser(String nameFromToymail, String toymailIdentity, String email){
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Name", nameFromToymail);
        profile.put("Identity", toymailIdentity);
        profile.put("Email", email);
        cleverTapApi.profile.push(profile);
        analytics.identify(
                toymailIdentity,
                new Traits().putName(nameFromToymail).putEmail(email),
                null);
        Branch.getInstance().setIdentity(email);
    }

    /**
     * CleverTap receives the map as it is, even when it is null. Segment only gets properties when
     * the map has entries: each entry is copied into a Properties object, so {"kid": "Ann"}
     * becomes one property. A null or empty map falls through to the plain track call.
     */
    public void trackEvent(String eventName, HashMap<String, Object> eventProps){
        cleverTapApi.event.push(eventName, eventProps);
        if(eventProps != null && eventProps.size() > 0){
            Properties properties = new Properties();
            for(Map.Entry<String, Object> entry : eventProps.entrySet()){
                properties.putValue(entry.getKey(), entry.getValue());
            }
            analytics.track(eventName,properties);
        } else {
            analytics.track(eventName);
        }
    }

    public void trackEvent(String eventName){
        trackEvent(eventName, null);
    }

    /**
     * Writes only the "MSG-push" profile attribute and leaves the rest of the CleverTap profile
     * alone.
     */
    public void setPushEnabled(boolean enabled){
        final HashMap<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("MSG-push", enabled);
        cleverTapApi.profile.push(profileUpdate);
    }

    /**
     * Friends are every ACCEPTED Friend in the Realm, and kids are the Kid rows whose parent is
     * the current user. kidFriends gathers the kids of those friends whose blocked value is 0. For
     * example, 2 own kids and 3 unblocked friend kids give KidCount 5, and RandomKid is drawn from
     * the 2 own kids. If both lists are empty, the RandomKid key is left out.
     */
    public void updateUserStats(){
        RealmResults friends = Toymail.realm.where(Friend.class)
                .equalTo("registered", Friend.RegisterStatus.ACCEPTED)
                .findAll();
        RealmResults kids = Toymail.realm.where(Kid.class)
                .equalTo("parent", Toymail.currentUser.getId())
                .findAll();
        ArrayList<Kid> kidFriends = new ArrayList<>();
        for(Object friend : friends){
            for(Kid kid : ((Friend) friend).getKids()){
                if(kid.getBlocked() == 0){
                    kidFriends.add(kid);
                }
            }
        }
        Kid randomKid = null;
        if(kids.size() > 0){
            randomKid = pickRandomKid(kids);
        } else if(kidFriends.size() > 0) {
            randomKid = pickRandomKid(kidFriends);
        }
        HashMap<String, Object> profileUpdate = new HashMap<>();
        if(randomKid != null){
            profileUpdate.put("RandomKid", randomKid.getName());
        }
        profileUpdate.put("FriendCount", friends.size());
        profileUpdate.put("KidCount", kids.size() + kidFriends.size());
        cleverTapApi.profile.push(profileUpdate);

    }

    /**
     * nextInt(count) returns 0 to count-1, so count must be positive. Both callers check the size
     * before calling.
     */
    private Kid pickRandomKid(List<Kid> kids){
        Random random = new Random();
        int count = kids.size();
        int kidIndex = random.nextInt(count);
        return kids.get(kidIndex);
    }

}
