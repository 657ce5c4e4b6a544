package com.garvenor.statussaver.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvenor.statussaver.common.PrefManager;

/**
 * Launcher with no layout: opens the permission walk-through until it has been completed, else
 * the home screen. Also holds the tap gate and ad unit id shared by the Tools cards.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Gated Tools taps so far; every click-th tap goes through the interstitial path.
     */
    public static int counter = 0;
    public static int click = 3;
    public static String interstial = "interstitial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new PrefManager(this).isFirstTimeLaunch()) {
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
