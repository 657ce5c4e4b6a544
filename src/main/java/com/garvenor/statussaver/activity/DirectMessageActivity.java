package com.garvenor.statussaver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.frags.NewCountryCodeFrag;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The AddRedirect form as a screen: opens a WhatsApp chat for a typed country code and number, and
 * keeps the region as a "Name,+code" preference.
 */
public class DirectMessageActivity extends AppCompatActivity {
    private TextView country;
    public EditText code;
    public EditText number;
    public PrefManager prefManager;
    public CommonMethods commonMethods;
    public SQLiteHelper sqLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_add_redirect);
        prefManager = new PrefManager(this);
        commonMethods = new CommonMethods();
        sqLiteHelper = new SQLiteHelper(this);
        country = findViewById(R.id.country);
        code = findViewById(R.id.code);
        number = findViewById(R.id.number);
        loadData();

        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NewCountryCodeFrag(DirectMessageActivity.this).show(getFragmentManager(), "NewCountryCodeFrag");
            }
        });

        findViewById(R.id.button_redirect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    redirect();
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
                }
            }
        });

        findViewById(R.id.button_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * As AddRedirect: the code is required, a code other than the stored region's rewrites the
     * region, and the chat opens only when WhatsApp resolves the link.
     */
    private void redirect() {
        code.setError(null);
        String conCode = code.getText().toString();
        if (TextUtils.isEmpty(conCode)) {
            code.setError("Please enter code");
            return;
        }
        String[] region = prefManager.getRigionCode().split(",", 2);
        if (region.length < 2 || (!region[1].trim().equals(conCode) && !region[1].trim().equals("+" + conCode))) {
            prefManager.setRigionCode(commonMethods.getRegionCode(conCode));
            loadData();
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + conCode + number.getText().toString()));
        i.setPackage("com.whatsapp");
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * Shows the stored "Name,+code" as "Name(+code)" and fills the code field; NewCountryCodeFrag
     * calls it after storing a choice.
     */
    public void loadData() {
        String reginCode = prefManager.getRigionCode();
        if (reginCode.contains(",")) {
            String[] region = reginCode.split(",", 2);
            code.setText(region[1].trim());
            country.setText(region[0].trim() + "(" + region[1].trim() + ")");
            number.requestFocus();
        } else {
            country.setText("Select region");
        }
    }
}
