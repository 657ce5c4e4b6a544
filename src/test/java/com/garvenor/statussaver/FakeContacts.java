package com.garvenor.statussaver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts provider that tests register: contacts by name, each with its phone numbers, served
 * as the app queries them (all contacts, then the phones of one contact id).
 */
public class FakeContacts extends ContentProvider {
    private static final List<String[]> contacts = new ArrayList<>();

    /** Registers the provider with these contacts; each entry is a name followed by its numbers. */
    public static void install(String[]... entries) {
        contacts.clear();
        for (String[] entry : entries) {
            contacts.add(entry);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(FakeContacts.class).create(info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (int id = 0; id < contacts.size(); id++) {
                cursor.addRow(new Object[]{id, contacts.get(id)[0], contacts.get(id).length > 1 ? 1 : 0});
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
        String[] contact = contacts.get(Integer.parseInt(selectionArgs[0]));
        for (int i = 1; i < contact.length; i++) {
            cursor.addRow(new Object[]{contact[i]});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
