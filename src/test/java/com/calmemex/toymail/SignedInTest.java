package com.calmemex.toymail;

import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.After;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Supplier;

/**
 * Tests of the main screen and what it opens, for a user who signed up and in on the server
 * stand-in and went through the first setup (voice record recorded, how-to screens seen). Other
 * users act on the server with their own session, through the same API client.
 */
public abstract class SignedInTest extends ServerTest {

    @After
    public void closeTheApp() {
        UserSteps.closeAll();
    }

    /** Signs a user up and in, uploads their voice record and marks the how-to screens seen. */
    protected void signedIn(String username) {
        signedInFirstTime(username);
        AppPreferences.markHelpSeen();
        AppPreferences.markHelpHistSeen();
    }

    /** Signs a user up and in and uploads their voice record; the how-to screens are still to come. */
    protected void signedInFirstTime(String username) {
        signUpAndIn(username);
        sync();
        ApiCall<Void> record = new ApiCall<>();
        ToymailApi2.uploadUserRecord(audio("record.3gp"), record);
        record.get();
    }

    /** Another user of the server, acting with their own session. */
    protected static class Other {
        public String id;
        public String session;
    }

    /** Signs another user up and in (sign the app's user in after this). */
    protected Other otherUser(String username) {
        signUpAndIn(username);
        Other other = new Other();
        other.id = AppPreferences.getUserId();
        other.session = session();
        return other;
    }

    /** Runs the API calls of action as the user of session, then goes back to the app's user. */
    protected <T> T as(String session, Supplier<T> action) {
        String own = Toymail.sessionKey;
        Toymail.sessionKey = session;
        try {
            return action.get();
        } finally {
            Toymail.sessionKey = own;
        }
    }

    /** The other user asks the user called name to be friends. */
    protected void askFriend(Other other, final String name) {
        as(other.session, () -> {
            ApiCall<Responses.SearchFriendsResponse> find = new ApiCall<>();
            ToymailApi2.findFriendsByName(name, find);
            ApiCall<Responses.Ok> add = new ApiCall<>();
            ToymailApi2.updateFriendStatus(find.get().users.get(0).getId(), 0, add);
            return add.get();
        });
    }

    /** A small audio file in the app's cache. */
    protected static File audio(String name) {
        File file = new File(Toymail.appContext.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
