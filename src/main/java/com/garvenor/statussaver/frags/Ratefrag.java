/*
 * Shows a rating prompt whose title comes from the "senderName" argument and animates its star bar
 * up to five. It offers two buttons: one opens the store page of the running app's package with
 * ACTION_VIEW, and the other closes the dialog. Setup errors are printed. The button handlers are
 * attached after the try block, so they are in place even when setup fails.
 */
package com.garvenor.statussaver.frags;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.garvenor.statussaver.R;

import java.util.Calendar;

public class Ratefrag extends DialogFragment {

    private Button rateBtn, dismissBtn;
    private String senderName;

    @SuppressLint({"PrivateResource", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_rate_dialog, container, false);
        rateBtn = v.findViewById(R.id.button_rate);
        dismissBtn = v.findViewById(R.id.button_dismiss);

        try {
            if (getArguments() != null) {
                senderName = getArguments().getString("senderName");
            }
            // With no arguments senderName is still null, so the title is set to null.
            getDialog().setTitle(senderName);
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.popup_width), getResources().getDimensionPixelSize(R.dimen.popup_height));
            // A transparent window background leaves only the inflated layout's views visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            RatingBar simpleRatingBar = v.findViewById(R.id.ratingBar);

            // ObjectAnimator drives the bar through its setRating setter, for example from 0 to 5
            // over the 1000 ms set below, so the stars fill in gradually.
            ObjectAnimator animation = ObjectAnimator.ofFloat(simpleRatingBar, "rating", simpleRatingBar.getRating(),5);
            animation.setDuration(1000);
            animation.start();

        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
        }

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The package name comes from the running activity, so the link always matches
                    // the installed app; if nothing handles the intent, startActivity throws and
                    // the catch prints it.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getActivity().getPackageName()));
                    startActivity(intent);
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
                    // Closes through the Dialog object directly rather than through the fragment's
                    // own dismiss().
                    getDialog().dismiss();
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                }
            }
        });


        return v;
    }
}
