package com.calmemex.toymail.api;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsApiTest extends ServerTest {

    private File audio() throws IOException {
        File file = new File(Toymail.appContext.getCacheDir(), "recording.3gp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void syncStoresKidsToysRemindersAndUnreadMessages() {
        signUpAndIn("pat");
        String kidId = createKid("Ann");
        String messageId = server.kidSendsMessage(kidId, AppPreferences.getUserId(), new byte[]{9});
        sync();

        Kid kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();
        assertEquals("Ann", kid.getName());
        assertEquals(1, kid.getToys().size());
        Contact contact = Toymail.realm.where(Contact.class).equalTo("id", kidId).findFirst();
        assertEquals(1, contact.getUnread());
        assertEquals(messageId, contact.getOldestUnreadMessage().getId());
        assertEquals("pat", Toymail.currentUser.getUsername());
    }

    @Test
    public void sendAndReadAMessage() throws IOException {
        signUpAndIn("pat");
        String kidId = createKid("Ann");
        ApiCall<Void> send = new ApiCall<>();
        ToymailApi2.sendMessage(kidId, audio(), send);
        send.get();
        String fromKid = server.kidSendsMessage(kidId, AppPreferences.getUserId(), new byte[]{9});
        sync();
        assertEquals(2, Toymail.realm.where(Message.class).findAll().size());

        ApiCall<Void> read = new ApiCall<>();
        ToymailApi2.markMessageRead(fromKid, read);
        read.get();
        assertFalse(Toymail.realm.where(Message.class).equalTo("id", fromKid).findFirst().isUnread());
        assertEquals(0, Toymail.realm.where(Contact.class).equalTo("id", kidId).findFirst().getUnread());

        // A message that has not been synced yet is marked read on the server all the same.
        ApiCall<Void> readNotSynced = new ApiCall<>();
        ToymailApi2.markMessageRead(server.kidSendsMessage(kidId, AppPreferences.getUserId(), new byte[]{9}), readNotSynced);
        readNotSynced.get();
    }

    @Test
    public void friendRequestAcceptedBecomesAContact() {
        signUpAndIn("bob");
        String bob = Toymail.sessionKey;
        signUpAndIn("pat");
        String pat = Toymail.sessionKey;

        ApiCall<Responses.SearchFriendsResponse> find = new ApiCall<>();
        ToymailApi2.findFriendsByName("bob", find);
        String bobId = find.get().users.get(0).getId();
        ApiCall<Responses.Ok> add = new ApiCall<>();
        ToymailApi2.updateFriendStatus(bobId, 0, add);
        assertTrue(add.get().ok);

        Toymail.sessionKey = bob;
        sync();
        Friend request = Toymail.realm.where(Friend.class).findFirst();
        assertEquals(Friend.RegisterStatus.RECEIVED, request.getRegistered());
        ApiCall<Responses.Ok> accept = new ApiCall<>();
        ToymailApi2.updateFriendStatus(request.getId(), 1, accept);
        assertTrue(accept.get().ok);

        Toymail.sessionKey = pat;
        sync();
        assertEquals(Friend.RegisterStatus.ACCEPTED, Toymail.realm.where(Friend.class).equalTo("id", bobId).findFirst().getRegistered());
        assertNotNull(Toymail.realm.where(Contact.class).equalTo("id", bobId).findFirst());
    }

    @Test
    public void updateAndDeleteAKid() {
        signUpAndIn("pat");
        String kidId = createKid("Ann");
        sync();
        Kid kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();

        Requests.UpdateKidParams params = new Requests.UpdateKidParams();
        params.setKid(kid);
        params.setName("Annie");
        params.setWakeTime("6:30 AM");
        ApiCall<Void> update = new ApiCall<>();
        ToymailApi2.updateKid(params, kid, update);
        update.get();
        assertEquals("Annie", kid.getName());
        sync();
        assertEquals("6:30 AM", Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst().getWakeTime());

        ApiCall<Void> delete = new ApiCall<>();
        ToymailApi2.deleteKid(kidId, delete);
        delete.get();
        assertNull(Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst());
        sync();
        assertNull(Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst());
    }

    @Test
    public void createUpdateAndDeleteAReminder() throws IOException {
        signUpAndIn("pat");
        String kidId = createKid("Ann");
        ApiCall<Reminder> create = new ApiCall<>();
        ToymailApi2.createReminder("Brush teeth", "cloud-app-sound", "reminder-sound-" + kidId, new Date(), "daily",
                audio().getName(), -1, create);
        String id = create.get().getId();
        assertEquals("Brush teeth", Toymail.realm.where(Reminder.class).equalTo("id", id).findFirst().getName());

        ApiCall<Reminder> update = new ApiCall<>();
        ToymailApi2.updateReminder(id, "Brush teeth now", new Date(), "weekly", update);
        update.get();
        assertEquals("weekly", Toymail.realm.where(Reminder.class).equalTo("id", id).findFirst().getRepeat());

        ApiCall<Responses.Ok> delete = new ApiCall<>();
        ToymailApi2.deleteReminder(id, delete);
        delete.get();
        sync();
        assertNull(Toymail.realm.where(Reminder.class).equalTo("id", id).findFirst());
    }
}
