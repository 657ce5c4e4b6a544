/*
 * Builds a grid of tool cards that open other screens, inserting an interstitial ad on some taps.
 * showad runs during onCreateView before any listener is attached, creating the ad and starting
 * its first load. Four cards each record a target code in index and bump the static
 * SplashActivity.counter; when the count is a multiple of SplashActivity.click, an overlay shows
 * for two seconds, then either a loaded ad is shown, with navigation deferred to onAdClosed which
 * reads index, or the overlay is hidden and the target opens at once. The downloads card skips the
 * counter and opens the media popup directly.
 */
package com.garvenor.statussaver.frags;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.AdminSettingsActivity;
import com.garvenor.statussaver.activity.BlankActivity;
import com.garvenor.statussaver.activity.DirectMessageActivity;
import com.garvenor.statussaver.activity.SplashActivity;
import com.garvenor.statussaver.activity.StatusSaverActivity;

public class ToolsFragment extends Fragment {
    /**
     * Tap targets; four of the five take part in the ad counting.
     */
    CardView blankmsgcv, statussavercv, downloadscv, directmsgcv, settigscv;
    /**
     * Loading overlay shown during the two-second wait; its visibility is also what the delayed
     * task checks before acting.
     */
    LinearLayout linearlay;
    /**
     * Code of the last tapped counted card, read by onAdClosed: 3 settings, 4 status saver, 6
     * blank message, 7 direct message; any other value, including the initial 0, opens nothing
     * after an ad.
     */
    int index;

    /**
     * Created by showad each time the view is built and reloaded after each close.
     */
    InterstitialAd interstitialad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_tools, container, false);
        blankmsgcv=view.findViewById(R.id.blankmsgcv);
        // Called before the listeners are set, so interstitialad is non-null by the time any tap
        // reaches isLoaded or show.
        showad();
        statussavercv=view.findViewById(R.id.statussavercv);
        downloadscv=view.findViewById(R.id.downloadscv);
        directmsgcv=view.findViewById(R.id.directmsgcv);
        settigscv=view.findViewById(R.id.settigscv);
        linearlay=view.findViewById(R.id.linearlay);



        settigscv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // index is set before the counter test, so if this tap raises the ad, onAdClosed
                // opens the settings screen.
                index=3;
                // The counter is static and shared by the four counted cards, so taps on different
                // cards add up; e.g. with click at 3, a settings tap, a blank tap and then a
                // status saver tap put the ad on the status saver tap.
                ++SplashActivity.counter;

                // every "click"-th tap shows the loading overlay and then an interstitial
                if (SplashActivity.counter %SplashActivity.click==0) {
                    // The overlay stays up for 2000 ms before the ad check. The delayed task acts
                    // only if the fragment is still added and the overlay still visible then.
                    linearlay.setVisibility(View.VISIBLE);

                    try {
                        // The no-argument Handler binds to the thread running this click, the main
                        // thread, so the delayed task can touch views; the try covers only the
                        // posting, not the task's later run.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // isAdded skips the task if the fragment was detached during the
                                // delay, when getActivity would return null.
                                if (isAdded() && linearlay.getVisibility() == View.VISIBLE) {
                                    if (interstitialad.isLoaded()) {

                                        // No screen is opened here; that happens in onAdClosed
                                        // once the user dismisses the ad.
                                        interstitialad.show();

                                        linearlay.setVisibility(View.GONE);


                                    } else {
                                        // With no ad ready the tap still reaches its screen, only
                                        // two seconds later.
                                        linearlay.setVisibility(View.GONE);
                                        Intent in = new Intent(getActivity(), AdminSettingsActivity.class);
                                        startActivity(in);


                                    }
                                }

                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }else{
                    // Taps that are not on a multiple open the screen immediately with no overlay.
                    Intent in = new Intent(getActivity(), AdminSettingsActivity.class);
                    startActivity(in);
                }
            }
        });

        statussavercv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same flow as the settings card, with code 4 for the status saver screen.
                index=4;
                ++SplashActivity.counter;

                if (SplashActivity.counter %SplashActivity.click==0) {
                    linearlay.setVisibility(View.VISIBLE);

                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (isAdded() && linearlay.getVisibility() == View.VISIBLE) {
                                    if (interstitialad.isLoaded()) {

                                        interstitialad.show();
                                        linearlay.setVisibility(View.GONE);


                                    } else {
                                        linearlay.setVisibility(View.GONE);
                                        Intent in = new Intent(getActivity(), StatusSaverActivity.class);
                                        startActivity(in);


                                    }
                                }

                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }else{
                    Intent in = new Intent(getActivity(), StatusSaverActivity.class);
                    startActivity(in);
                }

            }
        });

        downloadscv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup straight away; this card neither counts taps nor shows ads.
                showMediaPopUp();

            }
        });

        blankmsgcv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow, with code 6 for the blank message screen.
                index=6;
                ++SplashActivity.counter;

                if (SplashActivity.counter %SplashActivity.click==0) {
                    linearlay.setVisibility(View.VISIBLE);

                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (isAdded() && linearlay.getVisibility() == View.VISIBLE) {
                                    if (interstitialad.isLoaded()) {

                                        interstitialad.show();
                                        linearlay.setVisibility(View.GONE);

                                    } else {
                                        linearlay.setVisibility(View.GONE);

                                        Intent in = new Intent(getActivity(), BlankActivity.class);
                                        startActivity(in);


                                    }
                                }

                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }else{
                    Intent in = new Intent(getActivity(), BlankActivity.class);
                    startActivity(in);
                }
            }
        });

        directmsgcv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow, with code 7 for the direct message screen.
                index=7;
                ++SplashActivity.counter;

                if (SplashActivity.counter %SplashActivity.click==0) {
                    linearlay.setVisibility(View.VISIBLE);

                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (isAdded() && linearlay.getVisibility() == View.VISIBLE) {
                                    if (interstitialad.isLoaded()) {

                                        interstitialad.show();
                                        linearlay.setVisibility(View.GONE);


                                    } else {
                                        linearlay.setVisibility(View.GONE);

                                        Intent in = new Intent(getActivity(), DirectMessageActivity.class);
                                        startActivity(in);


                                    }
                                }

                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }else{
                    Intent in = new Intent(getActivity(), DirectMessageActivity.class);
                    startActivity(in);
                }
            }
        });

        return  view;
    }

    /**
     * Same popup as in StatusFragment: fixed folder under public external storage, delete shown,
     * download hidden, opened through the activity's platform FragmentManager.
     */
    public void showMediaPopUp() {
        Bundle bundle = new Bundle();
        String downloadsPath= String.valueOf(Environment.getExternalStoragePublicDirectory("/Recover_message/Status"));
        bundle.putString("title","Downloaded "+"(/Recover_message/Status)");
        bundle.putString("filePath",downloadsPath);
        bundle.putBoolean("downloadIconShow",false);
        bundle.putBoolean("deleteIconShow",true);
        FragmentManager fm = getActivity().getFragmentManager();
        MediaPopUpFrag mediaPopUp = new MediaPopUpFrag();
        mediaPopUp.setArguments(bundle);
        mediaPopUp.show(fm, "Media Fragment");
    }



    /**
     * Creates a new ad object with the unit ID from SplashActivity.interstial and starts loading
     * it; only onAdClosed is overridden, so load results are not reported here and isLoaded is the
     * one readiness check.
     */
    public void showad(){


        interstitialad=new InterstitialAd(getContext());
        interstitialad.setAdUnitId(SplashActivity.interstial);
        interstitialad.loadAd(new AdRequest.Builder().build());
        interstitialad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The shown ad is used up, so the next one starts loading.
                interstitialad.loadAd(new AdRequest.Builder().build());
                // index still holds the code of the tap that raised the ad, since each counted tap
                // sets it before the counter test.
                if (index==3){
                    Intent intent=new Intent(getActivity(),AdminSettingsActivity.class);
                    startActivity(intent);
                }else if(index==4){
                    Intent in = new Intent(getActivity(), StatusSaverActivity.class);
                    startActivity(in);
                }else if(index==6){
                    Intent in = new Intent(getActivity(), BlankActivity.class);
                    startActivity(in);
                }else if(index==7){
                    Intent in = new Intent(getActivity(), DirectMessageActivity.class);
                    startActivity(in);
                }

            }


        });




    }
}
