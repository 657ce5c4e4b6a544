package com.garvenor.statussaver.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.frags.AddRedirect;
import com.garvenor.statussaver.frags.CountryCodeFrag;
import com.garvenor.statussaver.frags.NewCountryCodeFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: blank message, direct message with its country picker, and the redirect dialog. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageActivityTest {

    private static void whatsAppResolves(String phone) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone)).setPackage("com.whatsapp");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "com.whatsapp.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, info);
    }

    private static void assertOpens(Intent intent, String phone) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=" + phone, intent.getDataString());
        assertEquals("com.whatsapp", intent.getPackage());
    }

    /** Runs the list filter's background thread, then delivers its results. */
    private static void filter(EditText search, String text) {
        search.setText(text);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowOf(ListView list, String row) {
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    @Test
    public void blankMessageSendsSpaceToWhatsApp() {
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class).setup().get();
        activity.findViewById(R.id.send_blank).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(" ", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.whatsapp", intent.getPackage());
    }

    @Test
    public void directMessageOpensWhatsAppOnlyWithCodeAndWhenResolved() {
        DirectMessageActivity activity = Robolectric.buildActivity(DirectMessageActivity.class).setup().get();
        activity.code.setText("91");
        activity.number.setText("9876543210");
        activity.findViewById(R.id.button_redirect).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        whatsAppResolves("919876543210");
        activity.code.setText("91");
        activity.findViewById(R.id.button_redirect).performClick();
        assertOpens(shadowOf(activity).getNextStartedActivity(), "919876543210");
        assertEquals("India,+91", new PrefManager(activity).getRigionCode());

        activity.code.setText("");
        activity.findViewById(R.id.button_redirect).performClick();
        assertEquals("Please enter code", activity.code.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void countryPickerFiltersAndStoresChoice() {
        DirectMessageActivity activity = Robolectric.buildActivity(DirectMessageActivity.class).setup().get();
        activity.findViewById(R.id.country).performClick();
        activity.getFragmentManager().executePendingTransactions();
        NewCountryCodeFrag frag = (NewCountryCodeFrag) activity.getFragmentManager().findFragmentByTag("NewCountryCodeFrag");
        ListView list = frag.getView().findViewById(R.id.countryCodeListView);
        EditText search = frag.getView().findViewById(R.id.searchView_cc);
        int all = list.getCount();

        filter(search, "+91");
        assertTrue(rowOf(list, "India,+91") >= 0);
        assertTrue(list.getCount() < all);
        filter(search, "ind");
        int india = rowOf(list, "India,+91");
        assertTrue(india >= 0);
        assertTrue(rowOf(list, "Indonesia,+62") >= 0);
        assertTrue(list.getCount() < all);

        list.performItemClick(null, india, india);
        assertEquals("India,+91", new PrefManager(activity).getRigionCode());
        assertEquals("India(+91)", ((TextView) activity.findViewById(R.id.country)).getText().toString());
        assertEquals("+91", activity.code.getText().toString());
        assertFalse(frag.getDialog().isShowing());
    }

    @Test
    public void redirectDialogFromHomeOpensChatAndTakesCountryChoice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AddRedirect redirect = (AddRedirect) activity.getFragmentManager().findFragmentByTag("AddRedirect");

        whatsAppResolves("919876543210");
        redirect.code.setText("91");
        redirect.number.setText("9876543210");
        redirect.getView().findViewById(R.id.button_redirect).performClick();
        assertOpens(shadowOf(activity).getNextStartedActivity(), "919876543210");

        redirect.getView().findViewById(R.id.country).performClick();
        activity.getFragmentManager().executePendingTransactions();
        CountryCodeFrag frag = (CountryCodeFrag) activity.getFragmentManager().findFragmentByTag("CountryCodeFrag Fragment");
        ListView list = frag.getView().findViewById(R.id.countryCodeListView);
        int uk = rowOf(list, "United Kingdom,+44");
        list.performItemClick(null, uk, uk);
        assertEquals("+44", redirect.code.getText().toString());
    }

    private static void pick(FragmentManager fm, String tag, String row) {
        ListView list = fm.findFragmentByTag(tag).getView().findViewById(R.id.countryCodeListView);
        list.performItemClick(null, rowOf(list, row), 0);
    }

    @Test
    public void countryPickersStillStoreChoiceAfterRecreation() {
        ActivityController<DirectMessageActivity> direct = Robolectric.buildActivity(DirectMessageActivity.class).setup();
        direct.get().findViewById(R.id.country).performClick();
        direct.get().getFragmentManager().executePendingTransactions();
        direct.recreate();
        pick(direct.get().getFragmentManager(), "NewCountryCodeFrag", "India,+91");
        assertEquals("+91", direct.get().code.getText().toString());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.fab).performClick();
        home.get().getFragmentManager().executePendingTransactions();
        home.get().getFragmentManager().findFragmentByTag("AddRedirect").getView().findViewById(R.id.country).performClick();
        home.get().getFragmentManager().executePendingTransactions();
        home.recreate();
        pick(home.get().getFragmentManager(), "CountryCodeFrag Fragment", "United Kingdom,+44");
        assertEquals("+44", ((AddRedirect) home.get().getFragmentManager().findFragmentByTag("AddRedirect")).code.getText().toString());
    }
}
