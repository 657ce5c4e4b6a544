/*
 * Builds the settings screen from a preference XML and wires each entry to an action. The actions
 * open system pages for notification access, overlay and battery optimization, a vendor auto-start
 * page, the FAQ, a share chooser and the SMS alert flow. The SMS flow checks the contacts and SMS
 * permissions and requests any that are missing. Once they are granted, it reads the names of
 * contacts that have phone numbers, sorts them, and hands them to SmsNotiActivity. Failures in
 * auto-start and sharing are written through SQLiteHelper with a timestamp formatted by df. The
 * count and startMillis fields carry tap state for the version entry across calls to openAppInfo.
 */
package com.garvenor.statussaver.frags;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.FaqActivity;
import com.garvenor.statussaver.activity.SmsNotiActivity;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MainPreferenceFragment extends PreferenceFragment {

    private SQLiteHelper sqLiteHelper;
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult to match the
     * result to this request.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 420;

    private PrefManager prefManager;

    /**
     * Number of taps on the version entry inside the current window; reset to 0 after the second
     * tap or once the window expires.
     */
    private int count = 0;

    /**
     * Formats the timestamp stored alongside each exception record.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Time of the last counted tap in milliseconds; 0 means no window is open.
     */
    private long startMillis = 0;

    public SwitchPreference notifyMePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);
        sqLiteHelper = new SQLiteHelper(getActivity());
        prefManager = new PrefManager(getActivity());

        // The summary shown changes with the switch state: the "on" text when checked, the "off"
        // text otherwise.
        notifyMePref = (SwitchPreference) findPreference(getString(R.string.notifications_key_new_message));
        notifyMePref.setSummaryOn("We will Notify you once in a while");
        notifyMePref.setSummaryOff("Allow us to notify you");

        // Permission
        PreferenceCategory prefCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_permissions));

        // Permission Preferences
        Preference pref_autoStart = findPreference(getString(R.string.pref_key_auto_start_settings));

        // hide the auto start setting for devices which don't require manual auto start setting
        String manufacturer = Build.MANUFACTURER;
        // The auto-start entry gets a click handler only for the three manufacturers that
        // autoStartSetting knows. For every other device it is removed from the permissions
        // category and never shown.
        if ("xiaomi".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer)) {
            pref_autoStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    autoStartSetting();
                    return true;
                }
            });
        } else {
            prefCategory.removePreference(pref_autoStart);
        }

        Preference notificationPref = findPreference(getString(R.string.pref_key_notification_access_settings));
        notificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                notificationSetting();
                return true;
            }
        });

        Preference overlayPref = findPreference(getString(R.string.pref_key_overlay_settings));
        overlayPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                overlaySetting();
                return true;
            }
        });

        Preference batterPref = findPreference(getString(R.string.pref_key_battery_settings));
        batterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                batterySetting();
                return true;
            }
        });

        Preference faqPref = findPreference(getString(R.string.key_faq));
        faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), FaqActivity.class));
                return true;
            }
        });

        Preference sharePref = findPreference(getString(R.string.key_share_chat_bin));
        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                shareRecover_message();
                return true;
            }
        });

        Preference versionPref = findPreference(getString(R.string.key_version));
        versionPref.setSummary(GetAppVersion());
        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openAppInfo();
                return true;
            }
        });

        Preference smsPref = findPreference(getString(R.string.key_sms_alerts));
        smsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                requestPermissionForConandSms();
                return true;
            }
        });

    }

    public void notificationSetting() {
        // The action is given as a literal string; startActivity throws ActivityNotFoundException
        // if no activity on the device handles it.
        Intent navSettings = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(navSettings);
    }

    public void overlaySetting(){
        // The overlay permission screen exists from API 23 (M) on. Below that, a custom toast
        // shows the nobutton string instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String pkg = getActivity().getPackageName();

            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + pkg));
            startActivity(i);

        } else {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The layout is inflated against the activity's CustomToast view when one exists, so
            // its layout parameters apply, and is then set as the view of a plain Toast.
            View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));

            Toast toast = new Toast(getActivity().getApplicationContext());
            TextView text = layout.findViewById(R.id.ToastText);
            text.setText(R.string.nobutton);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        }
    }

    public void batterySetting(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));

            Toast toast = new Toast(getActivity().getApplicationContext());
            TextView text = layout.findViewById(R.id.ToastText);
            text.setText(R.string.nobutton);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        }else{

            // Asks for the exemption only when the app is not already ignoring battery
            // optimizations; otherwise it shows the already_permitted toast. requireNonNull throws
            // at once if the power service is unavailable.
            if(!((PowerManager) Objects.requireNonNull(getActivity().getApplication().getSystemService(Context.POWER_SERVICE)))
                    .isIgnoringBatteryOptimizations(getActivity().getPackageName())){
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        .setData(Uri.parse("package:" + getActivity().getPackageName())));
            }else{

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));

                Toast toast = new Toast(getActivity().getApplicationContext());
                TextView text = layout.findViewById(R.id.ToastText);
                text.setText(R.string.already_permitted);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();

            }
        }
    }

    public void autoStartSetting(){
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;
            // Each branch targets one vendor's settings activity by explicit package and class
            // name. For any other manufacturer the intent is left with no component and no action.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            }

            // Resolving the intent first means a missing vendor screen leads to the unsupported
            // toast instead of a launch failure. When it does resolve, the long toast shown after
            // starting the screen tells the user to enable auto-start.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {

                startActivity(intent);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));
                Toast toast = new Toast(getActivity().getApplicationContext());
                TextView text = layout.findViewById(R.id.ToastText);
                text.setText(R.string.enable_auto_start);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();

            }else{
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));
                Toast toast = new Toast(getActivity());
                TextView text = layout.findViewById(R.id.ToastText);
                text.setText(R.string.device_doesnt_support);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }catch (Exception e){
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));
            Toast toast = new Toast(getActivity());
            TextView text = layout.findViewById(R.id.ToastText);
            text.setText(R.string.device_doesnt_support);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();

            Calendar calendar2 = Calendar.getInstance();
            System.out.println("Current time => " + ""
                    + calendar2.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), df.format(calendar2.getTime()));
        }
    }

    public void requestPermissionForConandSms(){
            // Every permission that is not granted goes into permissionsList. It also goes into
            // permissionsNeeded when no rationale would be shown. Example: contacts granted and
            // SMS never asked gives permissionsList [SEND_SMS] and permissionsNeeded ["SMS"]. Both
            // request branches send the same array, and the contact list opens directly only when
            // nothing is missing.
            List<String> permissionsNeeded = new ArrayList<>();
            final List<String> permissionsList = new ArrayList<>();
            if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
                permissionsNeeded.add("CON");
            }
            if (!addPermission(permissionsList, Manifest.permission.SEND_SMS)) {
                permissionsNeeded.add("SMS");
            }
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Need Rationale
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    return;
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }else {
                sendSMSnotifications();
            }
    }

    /**
     * Returns true when the permission is granted. Otherwise it adds the permission to the list
     * and returns shouldShowRequestPermissionRationale, which Android reports as false on a first
     * request and after "don't ask again". Activity.checkSelfPermission needs API 23.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            permissionsList.add(permission);
            // Check for Rationale Option
            return shouldShowRequestPermissionRationale(permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides the outcome. When both permissions were requested that
        // entry is READ_CONTACTS, since it is added first. An empty result array, as when the
        // request is cancelled, falls through to the failure toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){
                sendSMSnotifications();
            }
        } else {
            Toast.makeText(getActivity(), "Unable to provide permission, provide permissions manually from settings", Toast.LENGTH_SHORT).show();
        }}

    public void sendSMSnotifications(){
        ArrayList<String> phoneNamesList = returnContactNames();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("phoneList", phoneNamesList);

        Intent selectWhatsappNo = new Intent(getActivity(), SmsNotiActivity.class);
        selectWhatsappNo.putExtras(bundle);
        startActivity(selectWhatsappNo);
    }

    /**
     * Queries every contact and keeps the display name of each one whose HAS_PHONE_NUMBER is above
     * 0. Duplicate names are kept, and the result is an empty list when the cursor is null or has
     * no rows.
     */
    private ArrayList<String> returnContactNames(){
        ArrayList<String> contactList = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();

        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        // The count check guards against a null cursor as well as an empty one. The cursor is
        // closed in both cases below.
        if ((cursor != null ? cursor.getCount() : 0) > 0) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                if (cursor.getInt(cursor.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    contactList.add(name);
                 }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Uses String's natural ordering, which is case-sensitive, so "Zoe" sorts before "adam".
        Collections.sort(contactList);
        return contactList;
    }

    /**
     * Tracks taps on the version entry. Taps 1000 ms then 2500 ms: the first opens a window (count
     * 1, toast), and the second falls within 3000 ms (count 2), so both fields reset. Taps 1000 ms
     * then 5000 ms: the gap of 4000 ms expires the window, so the second tap starts a new count of
     * 1 and shows the toast again.
     */
    public void openAppInfo(){
        long millis = System.currentTimeMillis();
        if (startMillis != 0 && (millis - startMillis) >= 3000) {
            // exceeded 3 seconds
            count = 0;
            startMillis = 0;
            // startMillis is now 0, so the recursive call takes the else branch and recursion goes
            // only one level deep. That call has already shown the hint for this tap.
            openAppInfo();
            return;
        }else {
            // inside time
            startMillis = millis;
            count++;
        }

        if(count == 1) {
            Toast.makeText(getActivity(), "Tap one more time to know more", Toast.LENGTH_SHORT).show();
        }

        // A second tap inside the window only clears the state; the method starts nothing else.
        if(count == 2) {
            count = 0;
            startMillis = 0;
        }
    }

    /**
     * Sends a plain-text ACTION_SEND through a chooser, with a fixed subject and a body that ends
     * with the app's own package name. Any exception is logged to the database with the formatted
     * time rather than shown to the user.
     */
    public void shareRecover_message(){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, " Recover message  (Recover deleted chat)");
            String shareText = " Recover message  is great tool to recover deleted chat." +
                    "Install and explore now:\n" +
                    "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "How do you want to share  Recover message ?"));
        } catch (Exception e) {
            Calendar calendar2 = Calendar.getInstance();
            System.out.println("Current time => " + ""
                    + calendar2.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), df.format(calendar2.getTime()));
        }
    }

    /**
     * Reads versionName from the package manager for this app's own package; returns an empty
     * string if the package lookup fails.
     */
    private String GetAppVersion() {
        String version = "";
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
