/*
 * Lists the stored chat senders from SQLiteHelper with their pictures, and reloads that list on
 * swipe, from the menu, after clearing all records or when opened from a notification.
 * onCreateView builds the first list and wires row clicks to ChatScreen. refreshList shows the
 * spinner, and one second later refreshMainMethod rebuilds the adapter, starts NotificationService
 * and shows a toast chosen by its from argument. The row button, reported through ChatListAdapter,
 * checks contacts and call permissions on API 23 and above before opening a profile popup with the
 * sender's picture and phone numbers. blankFlag, set by each load, decides whether a row click
 * opens a chat or only shows a toast.
 */
package com.garvenor.statussaver.frags;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.AdminSettingsActivity;
import com.garvenor.statussaver.activity.ChatScreen;
import com.garvenor.statussaver.adapter.ChatListAdapter;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.ChatEntity;
import com.garvenor.statussaver.service.NotificationService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ChatListAdapter.customButtonListener {
    /**
     * Request code passed to requestPermissions for the contacts and call permissions.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 420;
    public SQLiteHelper sqLiteHelper;
    SwipeRefreshLayout swipeLayout;
    /**
     * True while the loaded list is empty; row clicks then show a toast instead of opening
     * ChatScreen.
     */
    Boolean blankFlag;
    String blank = "Currently No chats are available";
    private ListView list;
    private ChatListAdapter adapter;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Loaded from getPicMap and handed to each new ChatListAdapter together with the sender list.
     */
    private HashMap<String, byte[]> picMap;
    private ChatEntity chatEntity;
    private PrefManager prefManager;
    private TextView tempText;
    private CommonMethods commonMethods;
    /**
     * Extra read from the launching intent; "noti" means the activity was opened from the
     * notification.
     */
    private String from = null;
    private ArrayList<String> modelList;


    public ChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance survives configuration changes, but onCreateView still runs again and
        // rebuilds every field it sets.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frag_tab_chat, container, false);
        modelList = new ArrayList<>();
        blankFlag = false;
        sqLiteHelper = new SQLiteHelper(getActivity());
        commonMethods = new CommonMethods();
        chatEntity = new ChatEntity();
        prefManager = new PrefManager(getActivity());
        tempText = v.findViewById(R.id.tempText);
        picMap = new HashMap<String, byte[]>();
        list = v.findViewById(R.id.list);
        swipeLayout = v.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // This first load fills the modelList field; later reloads use their own local list
        // instead.
        modelList = sqLiteHelper.getSenderDetails();
        picMap = sqLiteHelper.getPicMap();
        //  model list to adapter size check
        try {
            // The empty case still sets an adapter, so later refreshes and the click listener find
            // a list in place.
            if (modelList == null || modelList.size() == 0) {
                tempText.setText(blank);
                blankFlag = true;
                Bundle extras = getActivity().getIntent().getExtras();
                adapter = new ChatListAdapter(getActivity(), modelList, picMap);
                adapter.setCustomButtonListner(this);
                list.setAdapter(adapter);
            } else {
                tempText.setVisibility(View.GONE);
                blankFlag = false;
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    from = extras.getString("from");
                    if (from != null && "noti".equals(from)) {
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Clears the notification with id 420 before reloading.
                        notificationManager.cancel(420);
                        if (swipeLayout != null) {
                            // "main" reloads without a toast. The lines below then set a new
                            // adapter again from the list loaded above.
                            refreshMainMethod("main");
                        }
                    }
                }

                adapter = new ChatListAdapter(getActivity(), modelList, picMap);
                adapter.setCustomButtonListner(this);
                list.setAdapter(adapter);
            }
        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
        }
        // Clicking a sender in the chat list opens that chat
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!blankFlag) {
                    Intent chatScreen = new Intent(getActivity(), ChatScreen.class);
                    String senderName = (String) parent.getItemAtPosition(position);
                    // A null or empty name still starts ChatScreen, only without the senderName
                    // and groupFlag extras.
                    if (senderName != null && !"".equals(senderName)) {
                        chatScreen.putExtra("senderName",
                                (String) parent.getItemAtPosition(position));
                        // The group flag is looked up by sender name and passed along with it.
                        chatScreen.putExtra("groupFlag", sqLiteHelper.getGroupFlag
                                ((String) parent.getItemAtPosition(position)));
                    }
                    startActivity(chatScreen);
                } else {
                    Toast.makeText(getActivity(), "Chat history not available", Toast.LENGTH_SHORT)
                            .show();
                }
            }


        });

        return v;
    }

    @Override
    public void onRefresh() {
        Log.d("Swipe", "Refreshing Number");
        // A swipe reload uses "refresh", so it ends with the "updated" toast.
        refreshList("refresh");
    }

    /**
     * Shows the spinner, then reloads after 1000 ms on the current thread's Looper, if the fragment
     * is still added then. refreshMainMethod clears the spinner.
     */
    public void refreshList(final String from) {

        // Shows the spinner at once; refreshMainMethod turns it off after the delayed reload.
        swipeLayout.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    refreshMainMethod(from);
                }
            }
        }, 1000);

    }

    public void refreshMainMethod(String from) {

        // A local list that shadows the field, so the modelList field keeps the list from
        // onCreateView.
        ArrayList<String> modelList = sqLiteHelper.getSenderDetails();
        picMap = sqLiteHelper.getPicMap();
        if (modelList == null || modelList.size() == 0) {
            tempText.setText(blank);
            tempText.setVisibility(View.VISIBLE);
            blankFlag = true;

        } else {

            tempText.setVisibility(View.GONE);
            blankFlag = false;
        }

        adapter = new ChatListAdapter(getActivity(), modelList,
                picMap);
        adapter.setCustomButtonListner(this);
        list.setAdapter(adapter);

        swipeLayout.setRefreshing(false);
        // The service is started again on every reload, including the first one triggered from a
        // notification.
        getActivity().startService(new Intent(getActivity(),
                NotificationService.class));
        // Toasts by from: "main" and "noti" show none, "clear" shows the deleted message, and any
        // other value, such as "refresh", shows the updated message.
        if (!"main".equals(from)) {
            if ("clear".equals(from) || "noti".equals(from)) {
                if (!"noti".equals(from)) {
                    Toast.makeText(getActivity(), "Chat messages deleted successfully", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getActivity(), "List has been updated successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onButtonClickListner(int position, String senderName) {
        try {
            // Below API 23 permissions are granted at install, so the popup opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//running on API 23 or more
                requestPermissionForConAndCall(senderName);

            } else {
                popUpFrag(senderName);
            }
        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
        }
    }

    private void requestPermissionForConAndCall(final String senderName) {
        ArrayList permissionsNeeded = new ArrayList();

        final ArrayList permissionsList = new ArrayList();
        // permissionsNeeded collects the missing permissions for which no rationale is due;
        // permissionsList collects every missing one.
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("CON");
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("CALL");

        // Both branches make the same request and then return without opening the popup; the popup
        // opens here only when nothing is missing.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                requestPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;

            }
            requestPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);


        } else {
            popUpFrag(senderName);
        }

    }

    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds each missing permission to the list. It returns false only when the permission is
        // missing and no rationale should be shown, and true otherwise.
        if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            // Check for Rationale Option
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    private void popUpFrag(String senderName) {
        Bundle bundle = new Bundle();
        bundle.putString("senderName", senderName);
        // The popup receives the stored picture bytes and the phone list under the keys "image"
        // and "phoneList".
        bundle.putByteArray("image", sqLiteHelper.getPicture(senderName));
        bundle.putStringArrayList("phoneList", returnPhoneNumber(senderName));
        FragmentManager fm = getActivity().getFragmentManager();

        Profilefrag profilefrag = new Profilefrag();
        profilefrag.setArguments(bundle);
        profilefrag.show(fm, "Sample Fragment");
    }

    private ArrayList<String> returnPhoneNumber(String senderName) {
        ArrayList<String> phoneStrings = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();

        Cursor pCur;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Queries every contact with no projection, selection or sort order; the cursor and
            // the name are then handed to returnList.
            pCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        } else {
            pCur = null;
        }

        return commonMethods.returnList(cr, pCur, senderName);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        super.onCreateOptionsMenu(m, inflater);
        // Both menu resources are inflated into the same Menu, so their items appear together.
        getActivity().getMenuInflater().inflate(R.menu.main_bar, m);
        getActivity().getMenuInflater().inflate(R.menu.menu_main, m);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                // Settings opens AdminSettingsActivity; the other items clear, refresh or share.
                Intent settingsScreen = new Intent(getActivity(), AdminSettingsActivity.class);
                startActivity(settingsScreen);
                return true;
            case R.id.action_clearall:
                alertClear();
                return true;
            case R.id.action_refresh:
                refreshList("refresh");
                return true;

            case R.id.share:
                // Builds a plain-text share that names the app and adds the store page for this
                // package name, shown in a chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Recover_message  (Recover deleted chat)");
                String storeLink = "https://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Recover_message  is great tool to recover deleted chat.Install and explore now:\n"
                                + storeLink);
                startActivity(Intent.createChooser(shareIntent,
                        "How do you want to share Recover_message ?"));
                return true;



        }

        return super.onOptionsItemSelected(item);
    }

    private void alertClear() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogclear_msges);
        // FILL_PARENT makes the dialog as wide as the window, and its height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView cancelbtn = dialog.findViewById(R.id.cancelbtn);
        TextView okbtn = dialog.findViewById(R.id.okbtn);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records are cleared first, so the reload one second later shows the emptied list
                // and the "deleted" toast.
                sqLiteHelper.clearAllRecords();
                refreshList("clear");
                dialog.dismiss();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is cleared.
                dialog.dismiss();
            }

        });
        dialog.show();
    }


}
