/*
 * Dialog that opens a WhatsApp chat for a number typed with a country code. The selected region is
 * kept in PrefManager as one "name,code" string. loadData parses it into the region label and the
 * code field, on creation and again whenever the redirect button stores a new region. Tapping the
 * label opens CountryCodeFrag; the redirect button checks the code, syncs the stored region, then
 * passes code plus number to sendWhatsappBlank. Every handler catches exceptions and only prints
 * them.
 */
package com.garvenor.statussaver.frags;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.SearchableAdapter;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;

import java.util.Calendar;
import java.util.regex.Pattern;

public class AddRedirect extends DialogFragment {

    private Button redirectBtn, dismissBtn;
    private TextView country;
    public String conCode;
    public EditText code;
    public EditText number;
    public PrefManager prefManager;
    private SearchableAdapter ccListAdapter;
    public CommonMethods commonMethods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_redirect, container, false);
        // Must exist before loadData, which reads the stored region from it.
        prefManager = new PrefManager(getActivity());

        redirectBtn = view.findViewById(R.id.button_redirect);
        dismissBtn = view.findViewById(R.id.button_dismiss);
        country = view.findViewById(R.id.country);
        code = view.findViewById(R.id.code);
        number = view.findViewById(R.id.number);
        commonMethods = new CommonMethods();


        // Runs after every view is bound because loadData writes to country, code and number; if
        // loadData throws, the resize is skipped as well.
        try {
            loadData();
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.redirect_popup_width), getResources().getDimensionPixelSize(R.dimen.redirect_popup_height)); // set width and height for popup window
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
        }


        redirectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears errors left by an earlier tap so a stale message does not linger.
                    code.setError(null);
                    number.setError(null);

                    String countryCode = code.getText().toString();
                    String Number = number.getText().toString();

                    // Only the code is required; an empty number still launches with just the
                    // code.
                    if (!TextUtils.isEmpty(countryCode)) {
                        if (code.getText() != null) {
                            conCode = code.getText().toString();

                            String reginCode = prefManager.getRigionCode();
                            // The stored region is split at the first comma, and its trimmed code
                            // is compared both raw and with a plus. So with "India, +91" stored,
                            // typing "91" or "+91" counts as a match and leaves the preference
                            // alone.
                            if (reginCode != "" && reginCode.contains(",")) {
                                String returnregionCode[] = reginCode.split(",", 2);

                                if (!returnregionCode[1].trim().equals(conCode) && !returnregionCode[1].trim().equals("+" + conCode)) {
                                    // A different code replaces the stored region with what
                                    // getRegionCode returns for it, and loadData redraws the label
                                    // and code field from that.
                                    prefManager.setRigionCode(commonMethods.getRegionCode(conCode));
                                    loadData();
                                }
                            } else {
                                // No comma-separated region is stored yet, so one is always
                                // derived from the entered code.
                                prefManager.setRigionCode(commonMethods.getRegionCode(conCode));
                                loadData();
                            }
                        }
                        // Code and number are joined exactly as typed, e.g. "+91" and "98765" give
                        // "+9198765".
                        sendWhatsappBlank(countryCode + Number);
                    } else {
                        code.setError("Please enter code");
                    }
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                }
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                }
            }
        });

        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the region picker as a second dialog, passing it this fragment
                    // instance.
                    CountryCodeFrag f = new CountryCodeFrag(AddRedirect.this);
                    f.show(getFragmentManager(), "CountryCodeFrag Fragment");
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                }
            }
        });
        return view;
    }

    /**
     * True only when Patterns.PHONE matches the whole string and its length is 6 to 13; "12345"
     * matches the pattern but fails the length test.
     */
    public boolean isNumberValid(String phoneNumber) {
        Pattern pattern = Patterns.PHONE;
        boolean isvalid = true;

        if (!pattern.matcher(phoneNumber).matches()) {
            isvalid = pattern.matcher(phoneNumber).matches();
        } else if (phoneNumber.length() < 6 || phoneNumber.length() > 13) {
            isvalid = false;
        } else {
            isvalid = true;
        }
        return isvalid;
    }


    /**
     * Appends the string unencoded to the send URL and pins the intent to com.whatsapp so no
     * browser takes it. It starts only if resolveActivity finds a handler, and otherwise does
     * nothing and reports nothing.
     */
    public void sendWhatsappBlank(String str) {
        String toNumber = str;
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            String url = "https://api.whatsapp.com/send?phone=" + toNumber;
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                getActivity().startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With "India, +91" stored, the label becomes "India(+91)", the code field "+91", and focus
     * moves to the number field. Without a comma, the label reads "Select region" and the code
     * field keeps its text.
     */
    public void loadData() {

        String reginCode = prefManager.getRigionCode();
        if (reginCode != "" && reginCode.contains(",")) {
            country.setText(reginCode);
            String returnregionCode[] = reginCode.split(",", 2);
            code.setText(returnregionCode[1].trim());
            country.setText(returnregionCode[0].trim() + "(" + returnregionCode[1].trim() + ")");
            number.requestFocus();
        } else {
            country.setText("Select region");
        }
    }
}
