package com.garvenor.statussaver.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Plays the video file named by the "path" extra, with media controls.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        try {
            VideoView videoView = findViewById(R.id.video);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(getIntent().getStringExtra("path"));
            videoView.start();
        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            new SQLiteHelper(this).insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
        }
    }
}
