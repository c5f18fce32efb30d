package com.calmemex.toymail.model;

import com.calmemex.toymail.Toymail;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ModelStoreTest {

    private final Gson gson = new Gson();

    @Test
    public void contactsResolveKidsToysAndOldestUnreadMessage() {
        Kid kid = gson.fromJson("{\"_id\":\"k1\",\"name\":\"Ann\",\"parent\":\"u1\"}", Kid.class);
        Toy toy = gson.fromJson("{\"_id\":\"t1\",\"kid_id\":\"k1\",\"model\":\"abe\"}", Toy.class);
        Message newer = gson.fromJson("{\"_id\":\"m1\",\"sender\":\"k1\",\"recipient\":\"u1\",\"unread\":true,"
                + "\"created\":\"2026-01-02T00:00:00.000Z\"}", Message.class);
        Message older = gson.fromJson("{\"_id\":\"m2\",\"sender\":\"k1\",\"recipient\":\"u1\",\"unread\":true,"
                + "\"created\":\"2026-01-01T00:00:00.000Z\"}", Message.class);
        User user = gson.fromJson("{\"id\":\"u1\",\"name\":\"Pat\"}", User.class);

        Toymail.realm.beginTransaction();
        Toymail.currentUser = Toymail.realm.copyToRealmOrUpdate(user);
        Toymail.realm.copyToRealm(kid);
        Toymail.realm.copyToRealm(toy);
        Toymail.realm.copyToRealmOrUpdate(Arrays.asList(newer, older));
        Contact contact = Toymail.realm.copyToRealm(new Contact("k1", Contact.Type.KID, new Date(), "tag"));
        Toymail.realm.copyToRealmOrUpdate(gson.fromJson("{\"id\":\"u1\",\"name\":\"Pat Lee\"}", User.class));
        Toymail.realm.commitTransaction();

        assertEquals("Ann", contact.getName());
        assertEquals("m2", contact.getOldestUnreadMessage().getId());
        assertEquals(1, kid.getToys().size());
        assertSame(kid, toy.getKid());
        assertEquals("Pat Lee", Toymail.currentUser.getName());
        assertEquals(true, Kid.isMyKid(kid));
    }
}
