/*
 * Drives SmsNotiActivity under Robolectric and checks what each control leaves in PrefManager and
 * in the activity's state. Each test builds a fresh activity with open(), acts on it through
 * widgets, listeners or the menu, then asserts on stored preferences, list adapters or field
 * errors. Saving, the test SMS and reset all wait behind a confirmation dialog. ok() presses its
 * positive button and drains the main looper, so the stored values and finish() are in place
 * before the assertions run.
 */
package com.garvenor.statussaver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.View;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12's screen: the chosen contacts kept as one "@"-joined list, the all-contacts box, save
 * validation, the test SMS and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsNotiActivityTest {
    /**
     * Built on the same application the activity runs in, so the assertions read exactly what the
     * activity stored.
     */
    private final PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());

    /**
     * The phoneList extra gives the spinner its two contact names, and setup() runs create, start
     * and resume so all listeners are attached.
     */
    private SmsNotiActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsNotiActivity.class)
                .putStringArrayListExtra("phoneList", new ArrayList<>(Arrays.asList("Ann", "Bob")));
        return Robolectric.buildActivity(SmsNotiActivity.class, intent).setup().get();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a spinner entry as the framework reports it: with the row view (Robolectric's passes null). */
    private static void choose(SmsNotiActivity activity, int position) {
        Spinner spin = activity.SMScontactSpin;
        // Row views come from the adapter itself, so code that reads the chosen view finds real
        // text. With the two-name list, position 1 yields Ann and position 2 yields Bob, as the
        // assertions show.
        spin.getOnItemSelectedListener().onItemSelected(spin, spin.getAdapter().getView(position, null, spin), position, position);
    }

    @Test
    public void spinnerAddsEachContactOnce() {
        SmsNotiActivity activity = open();
        // Bob, then Ann, then Bob again: the repeat is ignored, so the stored string stays
        // "Bob@Ann" and the list shows two rows.
        choose(activity, 2);
        choose(activity, 1);
        choose(activity, 2);
        assertEquals("Bob@Ann", pref.getListPhoneNumber());
        assertEquals(2, activity.SMSlist.getAdapter().getCount());
    }

    @Test
    public void longPressRemovesExactlyThatEntry() {
        // Ann, Anna and Annie share a prefix, so each case proves that only the pressed entry
        // goes. For example, position 1 of "Bob@Ann@Annie" drops "Ann" and keeps "Annie", leaving
        // "Bob@Annie".
        String[] stored = {"Ann@Anna@Bob", "Bob@Ann@Annie", "Bob@Anna@Ann"};
        String[] left = {"Anna@Bob", "Bob@Annie", "Bob@Anna"};
        for (int position = 0; position < 3; position++) {
            // Stored before open() because the activity reads the saved list when it is created.
            pref.setFullListPhoneNumber(stored[position]);
            // The list view itself is long-pressed, so the row view passed is null and the handler
            // must work from the position alone.
            ListView list = open().SMSlist;
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
            assertEquals(left[position], pref.getListPhoneNumber());
            assertEquals(2, list.getAdapter().getCount());
        }
    }

    @Test
    public void allContactsBoxIsStoredAndHidesTheList() {
        SmsNotiActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.check_all_number)).setChecked(true);
        assertTrue(pref.getIsAllChecked());
        assertEquals(View.GONE, activity.SMSlist.getVisibility());
    }

    @Test
    public void saveValidatesThenStoresLimitAndNumber() {
        SmsNotiActivity activity = open();
        View save = activity.findViewById(R.id.button_SMS);
        // Pressing save with an empty limit field puts the error on that field first, before any
        // number is checked.
        save.performClick();
        assertNotNull(activity.smsLimit.getError());

        activity.smsLimit.setText("5");
        // A two-digit alert number is refused, while ten digits later pass. The limit's error is
        // cleared once it holds a value.
        activity.anotherPhoneNo.setText("12");
        save.performClick();
        assertNull(activity.smsLimit.getError());
        assertNotNull(activity.anotherPhoneNo.getError());

        activity.anotherPhoneNo.setText("9876543210");
        save.performClick();
        assertNull(activity.anotherPhoneNo.getError());
        // Nothing is stored until the dialog is confirmed. Confirming saves the limit as an int
        // and the number as text, then finishes the activity.
        ok();
        assertEquals(5, pref.getSmsLimit());
        assertEquals("9876543210", pref.getPhoneNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testSmsGoesToTheAlertNumber() {
        SmsNotiActivity activity = open();
        activity.anotherPhoneNo.setText("9876543210");
        // The test button also waits for confirmation. After ok() the message goes to whatever the
        // alert number field holds, even though nothing was saved.
        activity.findViewById(R.id.button_Test).performClick();
        ok();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9876543210", sent.getDestinationAddress());
        // The body must match CommonMethods.buildMessage for the fixed sender "Test Sender" and
        // text "Test message", so any change to that format is caught here.
        assertEquals(new CommonMethods().buildMessage("Test Sender", "Test message"), sent.getText());
    }

    @Test
    public void resetClearsEverything() {
        // Every value the screen owns is set, including a sent counter bumped once, so the reset
        // can be seen to clear all five.
        pref.setFullListPhoneNumber("111@222");
        pref.setSmsLimit(4);
        pref.setNumberSmsSent();
        pref.setPhoneNumber("9876543210");
        pref.setIsAllChecked(true);
        SmsNotiActivity activity = open();
        // The refresh menu item asks first. Confirming empties both strings, zeroes the limit and
        // the sent count, unchecks all-contacts and finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        ok();
        assertEquals("", pref.getListPhoneNumber());
        assertEquals(0, pref.getSmsLimit());
        assertEquals(0, pref.getNumberSmsSent());
        assertEquals("", pref.getPhoneNumber());
        assertFalse(pref.getIsAllChecked());
        assertTrue(activity.isFinishing());
    }
}
