/*
 * Shows a contact pop-up built from its arguments: the picture bytes under "image", the name under
 * "senderName" and the numbers under "phoneList". When numbers exist they are listed, and a tap on
 * one starts a call through call(). Otherwise one "Not available" row is shown with no click
 * handler, so taps do nothing. Any exception during setup is printed and the partly filled view is
 * still returned.
 */
package com.garvenor.statussaver.frags;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.PopUpListAdapter;
import com.garvenor.statussaver.common.DbBitmapUtility;

import java.util.ArrayList;
import java.util.Calendar;

public class Profilefrag extends DialogFragment {

    /**
     * Text of the single placeholder row shown when no phone numbers were passed.
     */
    String blank = "Not available";
    private byte[] image = null;
    private String senderName;
    private PopUpListAdapter arrayAdapter;
    private ListView list;
    private ArrayList<String> phoneNumberList;
    private DbBitmapUtility dbBitmapUtility;
    private TextView textInst;


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_pop_up_frag, container, false);
        ImageView largeIcon = v.findViewById(R.id.largeIconFrag);
        dbBitmapUtility = new DbBitmapUtility();
        list = v.findViewById(R.id.contactListFrag);
        textInst = v.findViewById(R.id.textInsFrag);

        try {
            // Without arguments all three fields stay null, which leads to the placeholder branch
            // below.
            if (getArguments() != null) {
                senderName = getArguments().getString("senderName");
                image = getArguments().getByteArray("image");
                phoneNumberList = getArguments().getStringArrayList("phoneList");
            }

            // The bytes are turned into a bitmap by DbBitmapUtility.getImage; with no image the
            // icon view is left unchanged.
            if (image!= null) {
                largeIcon.setImageBitmap(dbBitmapUtility.getImage(image));
            }

            if(phoneNumberList!= null && phoneNumberList.size()!= 0) {
                textInst.setVisibility(View.VISIBLE);
                textInst.setText("Choose number to call "+senderName);
                arrayAdapter = new PopUpListAdapter(v.getContext(), phoneNumberList);
                list.setAdapter(arrayAdapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        // Null or empty entries are skipped, so only a non-empty number reaches
                        // call().
                        if (a.getItemAtPosition(position)!= null && !"".equals(a.getItemAtPosition(position))) {
                            call((String) a.getItemAtPosition(position));
                        }
                    }
                });
                // Sizes the dialog window from dimension resources; the same size is set in both
                // branches.
                getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.popup_width), getResources().getDimensionPixelSize(R.dimen.popup_height));
            } else {
                // The list may be missing from the arguments; a new one is created here so the
                // placeholder row is added without changing the arguments.
                phoneNumberList = new ArrayList<>();
                phoneNumberList.add(blank);
                textInst.setVisibility(View.GONE);
                arrayAdapter = new PopUpListAdapter(v.getContext(), phoneNumberList);
                list.setAdapter(arrayAdapter);
                getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.popup_width), getResources().getDimensionPixelSize(R.dimen.popup_height));
            }

        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
        }
        return v;
    }


    public void call(String phoneNumber)
    {
        // ACTION_CALL places the call at once instead of opening the dialer, so it needs the
        // CALL_PHONE permission; for "123" the data becomes "tel:123".
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(i);
    }

}
