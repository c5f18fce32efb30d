package com.calmemex.toymail.settings.myfriends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The phone's address book for the tests (Robolectric has no contacts provider): the email and
 * phone data rows that ContactsLoader reads, under the contacts authority.
 */
public class PhoneContacts extends ContentProvider {

    private final Rows emails = new Rows();
    private final Rows phones = new Rows();
    private final CountDownLatch opened = new CountDownLatch(1);
    private volatile boolean held;

    public PhoneContacts email(String name, String address) {
        emails.add(name, address);
        return this;
    }

    public PhoneContacts phone(String name, String number) {
        phones.add(name, number);
        return this;
    }

    /** Reads wait until release(), as on a slow phone. */
    public void hold() {
        held = true;
    }

    public void release() {
        opened.countDown();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (held) opened.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (uri.equals(Email.CONTENT_URI)) return emails.cursor();
        if (uri.equals(Phone.CONTENT_URI)) return phones.cursor();
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Data rows joined with their contact, as the provider answers: the contact's display name,
     * data1 (the address or number), data4 (an address's own display name, mostly unset) and the
     * photo URI.
     */
    private static final class Rows {
        private final List<String[]> rows = new ArrayList<>();

        void add(String name, String data) {
            rows.add(new String[]{name, data, null, null});
        }

        Cursor cursor() {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1", "data4", "photo_uri"});
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }
    }
}
