package com.garvenor.statussaver.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.ChatArrayAdapter;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.ChatMessage;
import com.garvenor.statussaver.entity.MediaEntity;
import com.garvenor.statussaver.entity.WChatEntity;
import com.garvenor.statussaver.frags.AudioPopUpFrag;
import com.garvenor.statussaver.frags.MediaPopUpFrag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Shows the chat history for one sender, handles reply and call through the sender's stored or
 * matched number, and copies existing media into the recovery folders that the media pop-ups read
 * from.
 */
public class ChatScreen extends AppCompatActivity {
    private EditText text;
    private ImageView send;
    private CommonMethods commonMethods;
    private Toolbar toolbar;
    public String senderName = null;
    public ArrayList<WChatEntity> chatList;
    public ListView listView;
    public ChatArrayAdapter chatArrayAdapter;
    public PrefManager prefManager;
    public SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public boolean side = false;
    public SQLiteHelper sqLiteHelper;
    public ProgressDialog pDialog;
    private File file;
    private File[] listFile;
    boolean groupFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        chatList = new ArrayList<>();
        commonMethods = new CommonMethods();
        sqLiteHelper = new SQLiteHelper(this);

        listView = findViewById(R.id.chatListView);
        text = findViewById(R.id.message);
        send = findViewById(R.id.send);
        prefManager = new PrefManager(this);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    requestPermissionForCon();
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
                }
            }
        });
        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.single_message);
        listView.setAdapter(chatArrayAdapter);

        Bundle bundle = getIntent().getExtras();

        // Without extras, or without a senderName, chatList stays empty and only the toast is
        // shown.
        if (bundle != null) {
            senderName = bundle.getString("senderName");
            groupFlag = bundle.getBoolean("groupFlag");

            if (senderName != null) {
                try {
                    // If loading fails, chatList keeps the empty list created above.
                    chatList = sqLiteHelper.getChatDetails(senderName);
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
                }
                getSupportActionBar().setTitle(senderName);
                prefManager.setFromActivity(true);
                prefManager.setCountFromActivity();
            } else {
                Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
            }
        }
        // Group chats cannot be replied to. Removing the key listener also blocks typing, in
        // addition to disabling the field.
        if (groupFlag) {
            text.setEnabled(false);
            text.setKeyListener(null);
            text.setHint("This Contact can not be replied");
        }
        if (chatList != null && chatList.size() > 0) {
            for (WChatEntity e : chatList) {
                // side is always false here, so every message is drawn on the same side.
                chatArrayAdapter.add(new ChatMessage(side, e.getChatText(), e.getTime()));
            }
        } else {
            Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Boolean isLongPressed = false;
                String mediaType = getMediaType(((ChatMessage) adapterView.getItemAtPosition(i)).message);
                String time = ((ChatMessage) adapterView.getItemAtPosition(i)).time;

                // Plain text rows have nothing to recover.
                if ("Text".equalsIgnoreCase(mediaType)){
                    return;
                }
                // The pop-up is shown only after a full copy has finished (both ready flags set)
                // and no clear is pending. Otherwise the click starts the permission and copy path
                // instead.
                if (prefManager.getReadyToRecover() && prefManager.getReadyToRecoverAgain() && !prefManager.getClearOldMedia()) {
                    // Voice notes are never shown in a pop-up from here.
                    if (!"WhatsApp Voice Notes".equalsIgnoreCase(mediaType))
                        showMediaPopUp(mediaType, time);
                } else {
                    requestPermissionForStorage();
                }
            }
        });
    }

    public void requestPermissionForStorage() {
        // Below API 23 permissions are granted at install time, so the copy starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            recoverMedia();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                recoverMedia();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle("Provide permissions for access media");
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog is the rationale, so the request is made whether or not one
                        // is due. Request code 204 leads to recoverMedia in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                204);
                    }
                });
                // Showing a dialog on a finishing activity fails, so it is skipped then.
                if (!isFinishing())
                    builder.show();
            }

        }
    }

    /**
     * Returns a WhatsApp media folder name when the message holds one of the marker texts,
     * otherwise "Text". Null also gives "Text". The first matching marker wins, and the returned
     * names must stay equal to the folder names used in showMediaPopUp and
     * MoveAllFilesToRecover_message.
     */
    public String getMediaType(String str) {
        String type = "Text";
        if (str == null) {
            return type;
        } else if (str != null) {
            if (str.contains("\ud83d\udcf7 Photo")) {
                type = "WhatsApp Images";
            } else if (str.contains("\ud83c\udfa5 Video (")) {
                type = "WhatsApp Video";
            } else if (str.contains("\ud83c\udfb5 Audio (")) {
                type = "WhatsApp Audio";
            } else if (str.contains("\ud83d\udc7e GIF")) {
                type = "WhatsApp Animated Gifs";
            } else if (str.contains("\ud83c\udfa4 Voice message (")){
                type = "WhatsApp Voice Notes";
            }
            return type;
        }
        return type;
    }

    public void showMediaPopUp(String mediaType, String time) {
        Bundle bundle = new Bundle();

        String typeName = "";
        // The label from getMediaType doubles as a folder name. "WhatsApp Images" becomes
        // "Images", so filePath ends in "/Recover_message/.Images".
        typeName = mediaType.replace("WhatsApp ", "");

        String subPath = "/." + typeName;
        String filePath = String.valueOf(Environment
                .getExternalStoragePublicDirectory("/Recover_message") + subPath);

        bundle.putString("title", "Our best picks for selected " + typeName);
        bundle.putString("filePath", filePath);
        bundle.putString("time", time);
        bundle.putString("type", typeName);

        try {
            FragmentManager chatScreenFragMan = getFragmentManager();

            // Audio and voice-note folders get the audio pop-up; every other type gets the media
            // pop-up.
            if ("/.Audio".equalsIgnoreCase(subPath) || "/.Voice Notes".equalsIgnoreCase(subPath)) {
                AudioPopUpFrag audioPopUpFrag = new AudioPopUpFrag();
                audioPopUpFrag.setArguments(bundle);
                audioPopUpFrag.show(chatScreenFragMan, "Audio Fragment");
            } else {
                MediaPopUpFrag mediaPopUpFrag = new MediaPopUpFrag();
                mediaPopUpFrag.setArguments(bundle);
                mediaPopUpFrag.show(chatScreenFragMan, "Media Fragment");
            }

        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
        }
    }

    /**
     * Spaces and dashes are removed and leading zeros dropped, then the result must parse as a
     * double. For example, "0 98-76" becomes "9876" and returns true.
     */
    private boolean isNumber(String inputData) {
        inputData = inputData.trim();

        if (inputData.contains(" ")) {
            inputData = inputData.replace(" ", "");
        }
        if (inputData.contains("-")) {
            inputData = inputData.replace("-", "");
        }
        if (inputData.contains("(")) {
            inputData = inputData.replace(" \\(", "");
        }
        if (inputData.contains(")")) {
            inputData = inputData.replace(" \\)", "");
        }
        if (inputData.contains("+")) {
            inputData = inputData.replace(" +", "");
        }
        while (inputData.charAt(0) == '0') {
            inputData = inputData.substring(1, inputData.length());
        }
        try {
            Double.parseDouble(inputData);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        // Both menus are inflated into the same menu, so their items are combined.
        getMenuInflater().inflate(R.menu.chat_bar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_call) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissionForConAndCall();
                } else {
                    callSender();
                }
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
            }
            return true;
        }

        if (id == R.id.action_change_number) {
            try {
                requestPermissionForChangeNumber();
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
            }
            return true;
        }

        if (id == R.id.action_delete) {
            try {
                // Nothing is deleted and the screen stays open when no sender was given.
                if (senderName != null) {
                    sqLiteHelper.deleteChatEntity(senderName);
                    Toast.makeText(getApplicationContext(),
                            "Your Chat history with " + senderName + " is being deleted", Toast.LENGTH_SHORT).show();
                    prefManager.setFlagSetUpFrag(true);
                    finish();
                }
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestPermissionForConAndCall() {

        List<String> perlist = new ArrayList<>();
        List<String> notPerlist = new ArrayList<>();
        if (!addPermission(notPerlist, Manifest.permission.READ_CONTACTS))
            perlist.add("CON");
        if (!addPermission(notPerlist, Manifest.permission.CALL_PHONE))
            perlist.add("CALL");
        // An empty list means every permission is already granted, so the call goes ahead without
        // a request.
        if (notPerlist.size() <= 0)
            callSender();
        else if (perlist.size() > 0) {
            requestPermissions(notPerlist.toArray(new String[notPerlist.size()]), 420);
        } else {
            requestPermissions(notPerlist.toArray(new String[notPerlist.size()]), 420);
        }
    }

    /**
     * Several matches open a chooser and one match calls directly. With no match, a sender name
     * containing "+" is dialed as the number itself.
     */
    private void callSender() {
        ArrayList<String> dataList = returnPhoneNumber();

        if (dataList.size() > 1) {
            alertListCall(dataList);
        } else if (dataList.size() == 1) {
            call(dataList.get(0));
        } else if (senderName.contains("+")) {
            call(senderName);
        } else {
            Toast.makeText(getApplicationContext(), "This Contact can not be called", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always appends a missing permission to the list. Returns false only when the permission is
     * missing and no rationale should be shown; it returns true when the permission is granted or
     * a rationale is due.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    public void requestPermissionForCon() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            replyByName();
        } else {
            // Request code 1 leads to replyByName once the permission is granted.
            ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    private void requestPermissionForChangeNumber() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ArrayList<String> dataList = returnPhoneNumber();

            alertList(dataList, "notreply");
        } else {
            // Request code 2 shows the default-number chooser once the permission is granted.
            ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted. Codes: 1 is reply, 2 is change number, 420 is call,
        // and 204 is storage copy.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (requestCode == 1) {
                replyByName();
            } else if (requestCode == 2) {
                ArrayList<String> dataList = returnPhoneNumber();

                alertList(dataList, "notreply");
            } else if (requestCode == 420) {
                callSender();
            } else if (requestCode == 204) {
                recoverMedia();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No permission for Contacts", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A number already stored for this sender wins. Otherwise contacts are searched, and a single
     * match is saved (insert or update) before sending.
     */
    private void replyByName() {
        String number = null;
        if (senderName != null) {
            number = sqLiteHelper.getNumberByName(senderName);
        }

        if (number == null) {
            ArrayList<String> dataList = returnPhoneNumber();
            if (dataList.size() > 1) {
                alertList(dataList, "reply");
            } else if (dataList.size() == 1) {
                if (!sqLiteHelper.isNoAlreadyThere(senderName)) {
                    sqLiteHelper.insertContactRecord(senderName, dataList.get(0));
                }
                else
                {
                    sqLiteHelper.updateContactRecord(senderName, dataList.get(0));
                }
                // Set before launching WhatsApp so onResume clears the draft when the user comes
                // back.
                prefManager.setIsFromWhatsapp(true);
                whatsAppSend(dataList.get(0));
            } else if (senderName.contains("+")) {
                prefManager.setIsFromWhatsapp(true);
                whatsAppSend(senderName);
            } else {
                Toast.makeText(getApplicationContext(), "This Contact can not be replied", Toast.LENGTH_SHORT).show();
            }
        } else {
            prefManager.setIsFromWhatsapp(true);
            whatsAppSend(number);
        }
    }

    /**
     * With flag "reply", choosing a number saves it and then sends; any other flag only saves it
     * as the default. The title reflects how many matches were found, and an empty list leaves
     * only cancel.
     */
    private void alertList(final ArrayList<String> dataList, final String flag) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
        if (dataList.size() > 1) {
            alert.setTitle("Default number for reply :-");
        } else if (dataList.size() == 1) {
            alert.setTitle("We could only find one match");
        } else {
            alert.setTitle("We could not find any match");
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        for (String s : dataList) {
            arrayAdapter.add(s);
        }
        alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String number = arrayAdapter.getItem(which);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatScreen.this, R.style.MyDialogTheme);
                alertDialog.setMessage(number + " has been set as default whatsapp number for " + senderName);
                alertDialog.setTitle("Default number");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!sqLiteHelper.isNoAlreadyThere(senderName)) {
                            sqLiteHelper.insertContactRecord(senderName, number);
                        }
                        else{
                            sqLiteHelper.updateContactRecord(senderName, number);
                        }
                        if ("reply".equals(flag)) {
                            prefManager.setIsFromWhatsapp(true);
                            whatsAppSend(number);
                        }
                        dialog.dismiss();
                        return;
                    }
                });
                alertDialog.show();
            }
        });
        alert.show();
    }

    private void alertListCall(final ArrayList<String> dataList) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
        alert.setTitle("Choose number to make call :-");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        for (String s : dataList) {
            arrayAdapter.add(s);
        }
        alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = arrayAdapter.getItem(which);
                dialog.dismiss();
                call(number);

            }
        });
        alert.show();
    }

    public void call(String number) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    private ArrayList<String> returnPhoneNumber() {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        return commonMethods.returnList(resolver, cursor, senderName);
    }

    public void whatsAppSend(String number) {

        String message = this.text.getText().toString();

        try {
            // An empty draft is sent as a single space, so EXTRA_TEXT is never empty.
            if ("".equals(message)) {
                sendWhatsappNotBlank(number, " ");
            } else {
                sendWhatsappNotBlank(number, message);
            }
        } catch (Exception ex) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + ex.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(ex.toString(), df.format(cal.getTime()));
        }
    }

    private void sendWhatsappNotBlank(String number, String message) {
        // The number is converted before it is appended as the jid "<number>@s.whatsapp.net".
        // setPackage limits the intent to the WhatsApp app, and if it is not installed
        // startActivity throws; whatsAppSend catches that.
        number = commonMethods.convertNumberForWhatsapp(number);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra("jid", number + "@s.whatsapp.net");
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }

    private void sendWhatsappBlank(String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.setPackage("com.whatsapp");
        startActivity(intent);
    }

    /**
     * Waits 1000 ms, then builds a fresh adapter rather than clearing the old one, and reloads
     * from the database.
     */
    public void refresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.single_message);
                listView.setAdapter(chatArrayAdapter);
                chatList = sqLiteHelper.getChatDetails(senderName);
                if (chatList != null && chatList.size() > 0) {
                    for (WChatEntity e : chatList) {
                        chatArrayAdapter.add(new ChatMessage(side, e.getChatText(), e.getTime()));
                    }
                }
                Toast.makeText(ChatScreen.this, "List has been updated successfully", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set just before WhatsApp is opened, so the draft is cleared only when
        // returning from a send.
        if (prefManager.isfromWhatsApp()) {
            prefManager.setIsFromWhatsapp(false);
            text.getText().clear();
        }
    }


    private void recoverMedia() {

        try {

            // A pending clear wipes the copied media and resets readyToRecover, so the copy below
            // runs again.
            if (prefManager.getClearOldMedia()) {
                clearOldMedia();
                prefManager.setClearOldMedia(false);
                prefManager.setReadyToRecover(false);
            }

            // The copy runs in the background; the toast below is shown at once, without waiting
            // for it to finish.
            if (!prefManager.getReadyToRecover() || !prefManager.getReadyToRecoverAgain()) {
                new MoveAllFilesToRecover_message().execute();

            }
            prefManager.setFlagSetUpFrag(true);

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) findViewById(R.id.CustomToast));

            Toast toast = new Toast(getApplicationContext());
            TextView toastText = layout.findViewById(R.id.ToastText);
            toastText.setText(R.string.future_media);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
        }
    }

    /**
     * Top-level entries that are files, or whose path contains "Status", are deleted directly.
     * File.delete does not remove a non-empty directory. Other folders are kept, and only their
     * children are deleted.
     */
    private void clearOldMedia() {
        file = new File(String.valueOf(Environment
                .getExternalStoragePublicDirectory("/Recover_message")));
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    if (!f.exists() || !f.isDirectory() || f.getAbsolutePath().contains("Status"))
                        f.delete();
                    else
                        for (File f1 : f.listFiles())
                            f1.delete();
                }
            }
        }
    }

    public void saveFileName(String filePath, String fileType) {
        String mediaName;
        Calendar cal = Calendar.getInstance();
        // Records one MediaEntity per regular file; subdirectories are skipped. Time is the same
        // scan time for every file, while ModifyTime is each file's own lastModified. MediaPath
        // stores the folder, not the file.
        file = new File(filePath);
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile != null) {
                for (File f : listFile) {
                    MediaEntity mediaEntity = null;
                    File mediaFile = new File(String.valueOf(f.getAbsoluteFile()));
                    mediaName = String.valueOf(f
                            .getAbsoluteFile());

                    // Splitting with limit 2 keeps everything after the first occurrence of
                    // fileType. For ".../WhatsApp/Media/WhatsApp Images/IMG-1.jpg" with "Images",
                    // strs[1] is "/IMG-1.jpg". The scanned directory's own name contains fileType,
                    // so every child path has a second part.
                    String[] strs = mediaName.split(fileType, 2);
                    mediaName = strs[1].trim();

                    try {
                        if (!mediaFile.isDirectory()) {
                            mediaEntity = new MediaEntity();
                            mediaEntity.setMediaName(mediaName);
                            mediaEntity.setMediaType(fileType);
                            mediaEntity.setMediaPath(filePath);
                            mediaEntity.setTime(df.format(cal.getTime()));
                            mediaEntity.setModifyTime(
                                    df.format(new Date(f.lastModified())));
                            sqLiteHelper.insertMediaRecord(mediaEntity);
                        }
                    } catch (Exception ex) {
                        System.out.println("Current time => " + cal.getTime());
                        sqLiteHelper.insertExceptionRecord(ex.toString(), df.format(cal.getTime()));
                    }
                }
            }
        }
    }

    class MoveAllFilesToRecover_message extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // showDialog(0) goes through onCreateDialog, which builds pDialog; onPostExecute
            // dismisses the same id.
            showDialog(0);
        }

        /**
         * Scans the four media folders in order, publishing 0, 25, 50, 75 and 100. The ready flags
         * are set only when all four scans finish without an exception, so a failed run is retried
         * on the next click.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                publishProgress("0");
                saveFileName(
                        String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media/WhatsApp Audio")),
                        "Audio");

                publishProgress("25");
                saveFileName(
                        String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media/WhatsApp Images")),
                        "Images");
                publishProgress("50");

                saveFileName(
                        String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media/WhatsApp Video")),
                        "Video");

                publishProgress("75");
                saveFileName(
                        String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media/WhatsApp Animated Gifs")),
                        "Animated Gifs");
                publishProgress("100");

                prefManager.setReadyToRecover(true);
                prefManager.setReadyToRecoverAgain(true);
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                System.out.println("Current time => " + cal.getTime());

                sqLiteHelper.insertExceptionRecord(e.toString(), df.format(cal.getTime()));
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Progress arrives as the strings published above and is parsed back to 0–100,
            // matching the dialog's max of 100. pDialog exists here because onPreExecute's
            // showDialog(0) created it.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String message) {
            dismissDialog(0);
        }
    }


    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 0: {
                // Built only for id 0, with max 100 to match the published percentages.
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Please wait while we set up...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            }
            default:
                return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }
}
