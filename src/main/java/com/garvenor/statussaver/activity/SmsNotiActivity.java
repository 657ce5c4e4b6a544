/*
 * Lets the user configure SMS notifications and keeps every setting in PrefManager: which numbers
 * get messages (one string with "@" between numbers), whether all contacts get them, a message
 * limit, a read-only sent count and a separate phone number. onCreate loads those values into the
 * views, fills the spinner from the "phoneList" intent extra and wires listeners that change the
 * stored list directly as numbers are picked or long-pressed away. Save and test first pass
 * validation in SaveDetails, sendTestMsg and isNumberValid, then a confirmation dialog whose OK
 * handler does the writing or sending. The refresh menu item clears all settings after its own
 * dialog.
 */
package com.garvenor.statussaver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.SMSlistAdapter;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class SmsNotiActivity extends AppCompatActivity {

    public PrefManager prefManager;
    /**
     * Holds the numbers shown in SMSlist, split from the "@"-joined preference; each change builds
     * a new SMSlistAdapter over it rather than notifying the old one.
     */
    public ArrayList<String> contactListSMS;
    public SMSlistAdapter arrayAdapter;
    public Spinner SMScontactSpin;
    public ListView SMSlist;
    public EditText smsLimit, anotherPhoneNo;
    /**
     * Placeholder that is always the first spinner entry; the selection listener compares against
     * it, ignoring case, so choosing it adds nothing.
     */
    public String defaultVal = "Select specific number";
    private Toolbar toolbar;
    private EditText smsSent;
    private CheckBox checkAll;
    private Button saveBtn,testBtn;
    private String smsLimimitStr, smsSentStr;
    private ArrayList<String> contactList;
    /**
     * Boxed Boolean from getIsAllChecked, so the if below unboxes it.
     */
    private Boolean checkedOrNot;
    public SQLiteHelper sqLiteHelper;
    public CommonMethods commonMethods;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_noti);

        //To add toolbar in this activity
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //To add back button in actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Creating object of class
        prefManager = new PrefManager(SmsNotiActivity.this);
        contactListSMS = new ArrayList<>();
        sqLiteHelper = new SQLiteHelper(SmsNotiActivity.this);
        commonMethods = new CommonMethods();

        //Initialization
        SMSlist = findViewById(R.id.contactListSMS);

        //Getting contact list from shared preference and adding all numbers to listview
        String listNumbers = prefManager.getListPhoneNumber();
        // The stored string "111@222", for example, becomes two rows; when it is null or empty no
        // adapter is attached, and SMSlist stays empty until a number is picked.
        if (listNumbers != null && !"".equals(listNumbers)){
            String[] contactNumbers = listNumbers.split("@");
            for (String contactNo: contactNumbers){
                contactListSMS.add(contactNo);
            }
            arrayAdapter = new SMSlistAdapter(SmsNotiActivity.this, contactListSMS);
            SMSlist.setAdapter(arrayAdapter);
        }





        //Initialization
        SMScontactSpin = findViewById(R.id.SMScontactSpin);
        checkAll = findViewById(R.id.check_all_number);
        smsSent = findViewById(R.id.smsSent);
        smsLimit = findViewById(R.id.smsLimit);
        saveBtn = findViewById(R.id.button_SMS);
        testBtn = findViewById(R.id.button_Test);
        anotherPhoneNo = findViewById(R.id.phoneNo);
        anotherPhoneNo.setText(prefManager.getPhoneNumber());


        //SMS Sent won't be editable
        smsSent.setEnabled(false);
        //Get "number of sms sent" value and setting it to textview
        smsSentStr = String.valueOf(prefManager.getNumberSmsSent());
        smsSent.setText(smsSentStr);
        //Get "SMS limit value" then set it to textview, If limit value is grater then 0
        if (prefManager.getSmsLimit()==0){
            smsLimimitStr="";
        }else {
            smsLimimitStr = String.valueOf(prefManager.getSmsLimit());
        }
        smsLimit.setText(smsLimimitStr);

        //This is to get "whether all contact will get SMS or not"
        checkedOrNot = prefManager.getIsAllChecked();
        //If "all contact checked then disabling specific contact spinner"
        if (checkedOrNot){
            checkAll.setChecked(true);
            SMScontactSpin.setEnabled(false);
            SMSlist.setVisibility(View.GONE);
        }else {
            checkAll.setChecked(false);
            SMScontactSpin.setEnabled(true);
            SMSlist.setVisibility(View.VISIBLE);
        }


        // Starting with defaultVal keeps the placeholder at index 0 of the spinner.
        contactList = new ArrayList<String>();
        contactList.add(defaultVal);
        try {
            //Fetching all phone numbers for drop down
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                //Getting arraylist phone number from bundle
                contactList.addAll(bundle.getStringArrayList("phoneList"));
            }else {
                Toast.makeText(SmsNotiActivity.this, "Contact List not available", Toast.LENGTH_SHORT).show();
            }

            //Attaching contact list to spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, contactList);
            SMScontactSpin.setAdapter(dataAdapter);
        }catch (Exception ex){
            Calendar dateTime = Calendar.getInstance();
            System.out.println(ex.toString());
            System.out.println("issue => "+ex.toString() + " Current time => " + dateTime.getTime() );
        }

        //Initiation on check change of send sms to all Contacts
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored at once, unlike the limit and phone number, which wait for
                // the save dialog.
                if (isChecked){
                    prefManager.setIsAllChecked(true);
                    SMScontactSpin.setEnabled(false);
                    SMSlist.setVisibility(View.GONE);
                } else {
                    prefManager.setIsAllChecked(false);
                    SMScontactSpin.setEnabled(true);
                    SMSlist.setVisibility(View.VISIBLE);
                }
            }
        });


        //To save details of limit and if any no. from edit text
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from validation or dialog creation is printed and recorded through
                // insertExceptionRecord with a "dd/MM/yyyy HH:mm:ss" timestamp instead of reaching
                // the caller.
                try {
                    SaveDetails();
                }catch (Exception ex){
                    Calendar dateTime = Calendar.getInstance();
                    System.out.println("issue => "+ex.toString() + " Current time => " + dateTime.getTime());
                    sqLiteHelper.insertExceptionRecord(ex.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dateTime.getTime()));
                }
            }
        });

        // The test uses the number currently typed in the field, whether or not it has been saved.
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendTestMsg();
                }catch (Exception ex){
                    Calendar dateTime = Calendar.getInstance();
                    System.out.println("issue => "+ex.toString() + " Current time => " + dateTime.getTime());
                    sqLiteHelper.insertExceptionRecord(ex.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dateTime.getTime()));
                }
            }
        });

        //To remove row on long press from listViw
        SMSlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Removal matches entries, ignoring case, against the stored string rather than
                // the adapter's list, then writes the rejoined string with setFullListPhoneNumber
                // and rebuilds contactListSMS and the adapter from it.
                String phNoRemove = (String) parent.getItemAtPosition(position);
                String listOfNo = prefManager.getListPhoneNumber();
                contactListSMS = new ArrayList<String>();
                if (listOfNo != null && !"".equals(listOfNo)){
                    String[] contactNumbers = listOfNo.split("@");
                    for (String contactNo: contactNumbers){
                        if (phNoRemove != null && phNoRemove.equalsIgnoreCase(contactNo)){
                            // Only this whole entry goes: removing "Ann" from "Bob@Ann@Annie"
                            // gives "Bob@Annie".
                            ArrayList<String> rest = new ArrayList<String>(Arrays.asList(contactNumbers));
                            rest.remove(contactNo);
                            String updatedList = TextUtils.join("@", rest);
                            Toast.makeText(SmsNotiActivity.this,phNoRemove+" removed successfully",Toast.LENGTH_SHORT).show();
                            prefManager.setFullListPhoneNumber(updatedList);
                            // Removing the last entry gives an empty join result, so the list view
                            // gets an adapter over an empty list.
                            if (updatedList != null && !"".equals(updatedList)){
                                String[] listNumbers = updatedList.split("@");
                                for (String number: listNumbers){
                                    contactListSMS.add(number);
                                }
                            }else {
                                contactListSMS = new ArrayList<String>();
                            }
                            arrayAdapter = new SMSlistAdapter(SmsNotiActivity.this, contactListSMS);
                            SMSlist.setAdapter(arrayAdapter);
                        }
                    }
                }

                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        //To add the selected number to the list of SMS contacts
        SMScontactSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires for every selection, including the one the spinner reports once its
                // adapter is attached; the placeholder check below keeps that first call from
                // adding anything.
                Boolean addOrNot = true;
                // Reads the number from the selected row's view, so the spinner_row layout must be
                // a TextView.
                String phoneNo = ((TextView)view).getText().toString();
                if (phoneNo != null && !"".equals(phoneNo) && !defaultVal.equalsIgnoreCase(phoneNo)){
                    String contactNos = prefManager.getListPhoneNumber();
                    if (contactNos != null && !"".equals(contactNos)){
                        String[] phoneNumbers = contactNos.split("@");
                        for (String contactNo: phoneNumbers){
                            // A number already in the stored string, compared ignoring case, is
                            // not added again, so picking it a second time leaves the list
                            // unchanged.
                            if (phoneNo.equalsIgnoreCase(contactNo)){
                                addOrNot=false;
                            }
                        }
                    }
                    if (addOrNot){
                        // Only the new number is passed to setListPhoneNumber, while removal
                        // writes the whole joined list through setFullListPhoneNumber; the local
                        // list and a fresh adapter are updated to match.
                        prefManager.setListPhoneNumber(phoneNo);
                        contactListSMS.add(phoneNo);
                        arrayAdapter = new SMSlistAdapter(SmsNotiActivity.this, contactListSMS);
                        SMSlist.setAdapter(arrayAdapter);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    //To send test msg to another no. before saving
    public void sendTestMsg(){

        // Clearing an earlier error first means a now-valid number shows no stale message.
        anotherPhoneNo.setError(null);
        View focusView = null;
        String phoneNumber = anotherPhoneNo.getText().toString();
        boolean cancel = false;
        //check valid phone number
        if (!isNumberValid(phoneNumber)){
            anotherPhoneNo.setError("Please enter a valid phone number");
            focusView = anotherPhoneNo;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            alertTest(phoneNumber);
        }
    }

    //To save details of limit and if any no. from edit text
    public void SaveDetails(){
        // The checks stop at the first failure: an empty limit is reported and focused without
        // checking the phone number, so at most one field shows an error.
        smsLimit.setError(null);
        anotherPhoneNo.setError(null);
        EditText focusView = null;
        String limitToSave = smsLimit.getText().toString();
        String phoneNumber = anotherPhoneNo.getText().toString();
        boolean cancel = false;
        //check empty SMS limit
        if (TextUtils.isEmpty(limitToSave)){
            smsLimit.setError("Please enter limit");
            focusView = smsLimit;
            cancel = true;
        //check valid phone number
        }else if (!isNumberValid(phoneNumber)){
            anotherPhoneNo.setError("Please enter a valid phone number");
            focusView = anotherPhoneNo;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            alertSave();
        }
    }

    //To check validation of phone number
    private boolean isNumberValid(String phoneNumber) {
        // A number is valid when Patterns.PHONE matches the whole string and its length, counting
        // every character, is 6 to 13 inclusive; a matching 14-character string is rejected.
        Boolean isValid = true;
        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            isValid = Patterns.PHONE.matcher(phoneNumber).matches();
        }else {
            if (phoneNumber.length()<6 || phoneNumber.length()>13){
                isValid = false;
            }
        }
        return isValid;
    }

    //To set menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //To perform function according to the menu which is selected
        switch (id) {
            // The up arrow enabled in onCreate closes the activity without saving, the refresh
            // item asks before resetting, and other ids go to the superclass.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_refresh:
                alertReset();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //On save button click we will show alert dialog
    private void alertSave(){
        // Nothing is stored until OK is pressed; cancel only dismisses the dialog and leaves the
        // form as typed.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertBuilder.setTitle("Do you want to save Changes");
        alertBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //Set limit
                    if (smsLimit.getText() != null && !"".equals(smsLimit.getText().toString())){
                        // If Integer.parseInt rejects the text, for example a value above
                        // 2147483647, it throws here. The catch tells the user, so the phone
                        // number is not written and finish() is skipped.
                        prefManager.setSmsLimit(Integer.parseInt(smsLimit.getText().toString()));
                    }

                    //Set another phone no
                    if (anotherPhoneNo != null && anotherPhoneNo.getText() != null && anotherPhoneNo.getText().toString() != null && !anotherPhoneNo.getText().toString().equalsIgnoreCase(prefManager.getPhoneNumber())){
                        // The number is written only when it differs, ignoring case, from the
                        // stored one.
                        prefManager.setPhoneNumber(anotherPhoneNo.getText().toString());
                    }

                    finish();
                }catch (Exception ex){
                    Toast.makeText(SmsNotiActivity.this, "Changes not saved", Toast.LENGTH_SHORT).show();
                    Calendar dateTime = Calendar.getInstance();
                    System.out.println(ex.toString());
                    System.out.println("issue => "+ex.toString() + " Current time => " + dateTime.getTime());
                }
            }
        });
        alertBuilder.show();
    }

    //On Reset menu click we will show alert dialog
    private void alertReset(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertBuilder.setTitle("Do you want to reset Changes");
        alertBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //Reset limit
                    prefManager.setSmsLimit(0);
                    //Reset number of SMS sent
                    prefManager.resetNumberSmsSent();
                    //Reset contact list
                    prefManager.resetListPhoneNumber();
                    //Reset another phone no
                    prefManager.setPhoneNumber("");
                    //Reset All contact checkBox
                    prefManager.setIsAllChecked(false);
                    // All five values are cleared before finish; if any call throws, the later
                    // ones are skipped, the activity stays open and the error is only printed.
                    finish();
                }catch (Exception ex){
                    Calendar dateTime = Calendar.getInstance();
                    System.out.println(ex.toString());
                    System.out.println("issue => "+ex.toString() + " Current time => " + dateTime.getTime());
                }
            }
        });
        alertBuilder.show();
    }

    //Send test SMS
    private void alertTest(final String phoneNumber){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        // The title shows the number the message will go to, captured when sendTestMsg passed it
        // in.
        alertBuilder.setTitle("Send test msg to "+phoneNumber+"?");
        alertBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    //Send Test SMS
                    SmsManager sms = SmsManager.getDefault();
                    // No sent or delivery PendingIntents are passed, so the code gets no report of
                    // the outcome; the toast below shows as soon as sendTextMessage returns, not
                    // once the message arrives. The body comes from commonMethods.buildMessage
                    // with fixed test values.
                    sms.sendTextMessage(phoneNumber, null, commonMethods.buildMessage("Test Sender", "Test message"), null, null);


                    //Show toast of success
                    LayoutInflater inflater = getLayoutInflater();
                    //To setup custom toast
                    View layout = inflater.inflate(R.layout.content_custom_toast,(ViewGroup) findViewById(R.id.CustomToast));
                    // The toast uses the inflated content_custom_toast layout, with its ToastText
                    // view set to the message, instead of the standard toast view.
                    Toast toast = new Toast(getApplicationContext());
                    TextView toastHeading = layout.findViewById(R.id.ToastText);
                    toastHeading.setText("Check you SMS inbox");
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();


                }catch (Exception ex){
                    // Failures, such as an exception from sendTextMessage, are only printed; the
                    // user sees no message.
                    Calendar dateTime = Calendar.getInstance();
                    System.out.println(ex.toString());
                    System.out.println("issue => "+ex.toString() + " Current time => " + dateTime.getTime());
                }
            }
        });
        alertBuilder.show();
    }
}
