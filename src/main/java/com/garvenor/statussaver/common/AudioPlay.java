package com.garvenor.statussaver.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class AudioPlay {
	private static SoundPool soundPool;
	public static boolean isplayingAudio = false;
	public static MediaPlayer mediaPlayer = null;
	public static void playAudio(String url)
	{
		
	    try {
	    	
	    mediaPlayer =new MediaPlayer();
		mediaPlayer.setDataSource(url);
		
		// prepare() blocks until the source is ready; if it or setDataSource throws,
		// isplayingAudio stays unchanged and nothing starts.
		mediaPlayer.prepare();
		
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		 if(!mediaPlayer.isPlaying())
		 {
			 isplayingAudio = true;
		 
		 	mediaPlayer.start();
		 }
	    }
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void stopAudio()
	{
		isplayingAudio = false;
		mediaPlayer.stop();
		mediaPlayer.reset();
		// A released player cannot be reused, so playAudio always builds a new one.
		mediaPlayer.release();
	}
	
}
