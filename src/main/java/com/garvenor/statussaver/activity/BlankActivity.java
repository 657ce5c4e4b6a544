package com.garvenor.statussaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sends a blank message through WhatsApp: a single space, as ChatScreen sends an empty draft. No
 * jid is given, so the chat is picked in WhatsApp.
 */
public class BlankActivity extends AppCompatActivity {
    public SQLiteHelper sqLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        sqLiteHelper = new SQLiteHelper(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.send_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WhatsApp startActivity throws; that is stored, not shown.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, " ");
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
