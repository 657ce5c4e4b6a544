/*
 * Walks the user through three system permissions in a fixed order (notification listener access,
 * drawing over other apps, exemption from battery optimizations) and then opens MainActivity. Each
 * step's click handler either opens the matching system settings screen or, if the permission is
 * already held, marks its button done and enables and shakes the next one. Before opening a
 * settings screen, the handler records in PrefManager which step is pending. onResume reads those
 * flags on return and checks the permission again. Below Android M only the notification step
 * exists, so Next is enabled right after it.
 */
package com.garvenor.statussaver.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WelcomeActivity extends AppCompatActivity {
    public PrefManager prefManager;
    public SQLiteHelper sqLiteHelper;
    private TextView textWel, toastText;
    private Button btnNext, btnSkip, notificationBtn, overlayBtn, batteryBtn;
    /**
     * Loaded once in onCreate and replayed on whichever button the user should press next.
     */
    private Animation shake;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        // PrefManager holds the first-launch flag and the three pending-step flags that onResume
        // reads on every return from a settings screen.
        prefManager = new PrefManager(this);
        // Used only by the click handlers below to store exceptions thrown by the permission
        // steps.
        sqLiteHelper = new SQLiteHelper(this);

        btnNext = findViewById(R.id.btn_next1);
        btnSkip = findViewById(R.id.btn_skip1);
        notificationBtn = findViewById(R.id.noti_btn);
        overlayBtn = findViewById(R.id.over_btn);
        batteryBtn = findViewById(R.id.bat_btn);

        btnNext.setText(getString(R.string.next));
        btnSkip.setText(getString(R.string.skip));

        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Settings.canDrawOverlays and PowerManager.isIgnoringBatteryOptimizations exist only from
        // API 23 (M), so older devices get only the notification step and these two buttons are
        // hidden and cannot be clicked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            overlayBtn.setVisibility(View.GONE);
            batteryBtn.setVisibility(View.GONE);
        }

        // Next ends the flow: it clears the first-launch flag in PrefManager and then leaves for
        // the main screen.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.setFirstTimeLaunch(false);
                launchHomeScreen();
            }
        });

        // Skip asks for confirmation through alertNoPermisstion; only the dialog's Ok clears the
        // first-launch flag and leaves.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertNoPermisstion();
            }
        });

        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exception from the step is caught, printed and stored through
                // insertExceptionRecord with a day/month/year, 24-hour timestamp. A failing
                // settings intent therefore stays on this screen instead of crashing it.
                try {
                    doNotiAction();
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
                }
            }
        });

        // Same catch-print-store pattern as the notification button, for the overlay step.
        overlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    doOverAction();
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
                }
            }
        });

        // Same catch-print-store pattern, for the battery step.
        batteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    doBatAction();
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                    sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
                }
            }
        });
    }

    /**
     * Confirms leaving with permissions missing. Cancel only dismisses and keeps the user here,
     * while Ok behaves like Next: it clears the first-launch flag and opens the main screen.
     */
    public void alertNoPermisstion() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WelcomeActivity.this, R.style.MyDialogTheme);
        alertDialog.setTitle("Some feature may not work...");
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                prefManager.setFirstTimeLaunch(false);
                launchHomeScreen();
            }
        });
        // The dialog needs a live window, so it is shown only while this activity is not
        // finishing.
        if (!WelcomeActivity.this.isFinishing())
            alertDialog.show();
    }

    /**
     * Tests notification listener access by checking whether the secure setting
     * enabled_notification_listeners contains this package name. A null setting counts as not
     * granted. If access is missing, it opens the listener settings and shows a hint. Otherwise it
     * moves the flow to the overlay step.
     */
    public void doNotiAction() {
        String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

        if (notificationListeners == null || !notificationListeners.contains(getPackageName())) {
            // Marks step two as pending, so that onResume checks this permission again when the
            // user comes back from the settings screen.
            prefManager.setWasSecondPaused(true);
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

            // The toast uses the custom content_custom_toast layout, so its text is set on the
            // inflated ToastText view rather than through Toast.makeText.
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_custom_toast,
                    (ViewGroup) findViewById(R.id.CustomToast));
            Toast toast = new Toast(getApplicationContext());
            toastText = layout.findViewById(R.id.ToastText);
            toastText.setText("Please Enable Notification access for  Recover message ");
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return;
        } else {
            // Already granted: the notification button takes the rectbutton2 background and is
            // disabled, while the overlay button gets rectbutton, is enabled and is shaken as the
            // next step.
            notificationBtn.setBackgroundResource(R.drawable.rectbutton2);
            overlayBtn.setBackgroundResource(R.drawable.rectbutton);
            overlayBtn.startAnimation(shake);
            notificationBtn.setEnabled(false);
            overlayBtn.setEnabled(true);
            // Below M there is no overlay or battery step, so Next becomes the next step instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                btnNext.startAnimation(shake);
                btnNext.setEnabled(true);
                btnNext.setTextColor(getResources().getColor(R.color.White));
            }
        }
    }

    /**
     * Reached only from API 23 on, because the overlay button is hidden below M. If the app cannot
     * draw overlays, it opens the overlay setting; otherwise it hands over to the battery button.
     */
    @SuppressLint("WrongConstant")
    public void doOverAction() {
        if (!Settings.canDrawOverlays(this)) {
            // Moves the pending marker from step two to step three. onResume tests wasSecondPaused
            // first, so leaving it set would hide the overlay check.
            prefManager.setWasSecondPaused(false);
            prefManager.setWasThirdPaused(true);
            String packageName = getPackageName();
            // The package: URI opens the overlay setting for this app directly instead of the
            // general list.
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            startActivity(myIntent);


            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_custom_toast,
                    (ViewGroup) findViewById(R.id.CustomToast));
            Toast toast = new Toast(getApplicationContext());
            TextView txt = layout.findViewById(R.id.ToastText);
            txt.setText("Please provide permission for Drawing over other apps");
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return;
        } else {
            // Already granted: the overlay button is marked done and disabled, and the battery
            // button is enabled and shaken.
            overlayBtn.setBackgroundResource(R.drawable.rectbutton2);
            batteryBtn.setBackgroundResource(R.drawable.rectbutton);
            batteryBtn.startAnimation(shake);
            overlayBtn.setEnabled(false);
            batteryBtn.setEnabled(true);
        }
    }

    /**
     * Checks whether this package is exempt from battery optimizations. If not, it asks the system
     * directly through ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS with a package: URI. If it is
     * already exempt, it enables Next and shows a short toast.
     */
    @SuppressLint("WrongConstant")
    public void doBatAction() {
        PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            // Clears steps two and three and sets step four, because onResume tests the flags in
            // the order two, three, four and acts on the first one that is true.
            prefManager.setWasSecondPaused(false);
            prefManager.setWasThirdPaused(false);
            prefManager.setWasFourthPaused(true);
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + getPackageName())));
            return;
        } else {
            // With all permissions in place, Next is enabled and given white text as the way out
            // of this screen.
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.White));
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_custom_toast,
                    (ViewGroup) findViewById(R.id.CustomToast));
            Toast toast = new Toast(getApplicationContext());
            TextView txt = layout.findViewById(R.id.ToastText);
            txt.setText("Already permitted");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Runs on first display and after each return from a settings screen. The pending flag set by
     * the do*Action methods picks which permission to check again. For example, after doOverAction
     * the flags are second false and third true, so only the canDrawOverlays branch runs. With no
     * flag set, the notification button is shaken as the starting step.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        if (prefManager.wasSecondPaused()) {
            String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

            if (notificationListeners == null || !notificationListeners.contains(getPackageName())) {
                // If notifications access permission has NOT been given.
                notificationBtn.setBackgroundResource(R.drawable.rectbutton);
                notificationBtn.startAnimation(shake);
                notificationBtn.setEnabled(true);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                notificationBtn.setBackgroundResource(R.drawable.rectbutton2);
                btnNext.startAnimation(shake);
                btnNext.setEnabled(true);
                btnNext.setTextColor(getResources().getColor(R.color.White));
            } else { // If notifications access permission has been given.
                notificationBtn.setBackgroundResource(R.drawable.rectbutton2);
                overlayBtn.setBackgroundResource(R.drawable.rectbutton);
                overlayBtn.startAnimation(shake);
                notificationBtn.setEnabled(false);
                overlayBtn.setEnabled(true);
                // Skip is enabled and given white text only on this path, where the notification
                // step is granted and the overlay step is next.
                btnSkip.setTextColor(getResources().getColor(R.color.White));
                btnSkip.setEnabled(true);
            }
        } else {
            if (prefManager.wasThirdPaused()) {
                // Returns early on devices below M, where Settings.canDrawOverlays does not exist.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                if (Settings.canDrawOverlays(this)) {

                    // If the draw over permission has been given.
                    overlayBtn.setBackgroundResource(R.drawable.rectbutton2);
                    batteryBtn.setBackgroundResource(R.drawable.rectbutton);
                    overlayBtn.setEnabled(false);
                    batteryBtn.setEnabled(true);
                    batteryBtn.startAnimation(shake);
                    // Next is also enabled once the overlay permission is given, so the battery
                    // step can be left out.
                    btnNext.setEnabled(true);
                    btnNext.setTextColor(getResources().getColor(R.color.White));
                } else { // If draw over permission has not been given.
                    overlayBtn.setBackgroundResource(R.drawable.rectbutton);
                    overlayBtn.startAnimation(shake);
                    overlayBtn.setEnabled(true);
                }
            } else if (prefManager.wasFourthPaused()) {
                // Same API 23 guard, for isIgnoringBatteryOptimizations.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                PowerManager powerManager =
                        (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
                // When the exemption is granted, the notification and battery buttons are shown as
                // done and Next is shaken. If it is not granted, nothing changes, so the battery
                // button stays enabled for another try.
                if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {

                    // If the calling app is being ignored for battery optimizations
                    notificationBtn.setBackgroundResource(R.drawable.rectbutton2);
                    batteryBtn.setBackgroundResource(R.drawable.rectbutton2);
                    prefManager.setWasThirdPaused(false);
                    notificationBtn.setEnabled(false);
                    btnNext.startAnimation(shake);
                    btnNext.setTextColor(getResources().getColor(R.color.White));
                    btnNext.setEnabled(true);
                }
            } else {
                notificationBtn.startAnimation(shake);
                notificationBtn.setEnabled(true);
                notificationBtn.setBackgroundResource(R.drawable.rectbutton);
            }
        }
    }

    /**
     * finish() removes this screen from the back stack, so pressing Back in MainActivity does not
     * return to the permission flow.
     */
    public void launchHomeScreen() {
        startActivity(new Intent(WelcomeActivity.this,
                MainActivity.class));
        finish();
    }
}
