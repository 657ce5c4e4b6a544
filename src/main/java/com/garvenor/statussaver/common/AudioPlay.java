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
	    	
	    // An earlier player is released first, so only one plays and none leaks.
	    if(mediaPlayer != null)
	    	mediaPlayer.release();
	    mediaPlayer =new MediaPlayer();
		mediaPlayer.setDataSource(url);
		
		// prepare() blocks until the source is ready; if it or setDataSource throws an
		// IOException, the player is released and cleared, nothing plays, and the caller gets
		// the failure.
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
			mediaPlayer.release();
			mediaPlayer = null;
			isplayingAudio = false;
			throw new IllegalStateException(e);
		}
	}
	public static void stopAudio()
	{
		isplayingAudio = false;
		if(mediaPlayer == null)
			return;
		mediaPlayer.stop();
		mediaPlayer.reset();
		// A released player cannot be reused, so it is cleared and playAudio builds a new one.
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
}
