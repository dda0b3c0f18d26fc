/*
 * Plays one of thirteen raw sound resources at a time, chosen by a one-based index. play builds a
 * fresh MediaPlayer from a resource URI and hands it to prepareAndPlay, which records it in a
 * static set shared by all instances; a completion listener removes and releases it. The static
 * stop, reached from play and release once mp is set, releases every player in that set, including
 * ones started by other instances.
 */
package com.dorvaro.talkingmarkhorsefree;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class SoundPlayer {
	/* Configure Sounds */
	private ArrayList<Integer> soundMap;
	private Context mContext;
	private MediaPlayer mp;
	private static HashSet<MediaPlayer> mpSet = new HashSet<MediaPlayer>();
	public boolean isPlaying = false;
	public SoundPlayer(Context context) {
		super();
		mContext = context;
		loadSoundMap();
	}
	
	/**
	 * Order matters: entry i holds the sound for index i + 1 in play, so index 1 is backhip and
	 * index 13 is jumping.
	 */
	private void loadSoundMap(){
		soundMap = new ArrayList<Integer>();
		
		/* Add resources to the sound array */
		soundMap.add(R.raw.backhip);
		soundMap.add(R.raw.beeboe);
		soundMap.add(R.raw.eating);
		soundMap.add(R.raw.headhit);
		soundMap.add(R.raw.helloimmarkhorse);
		soundMap.add(R.raw.imhappy);
		soundMap.add(R.raw.imhungry);
		soundMap.add(R.raw.imsad);
		soundMap.add(R.raw.legdance);
		soundMap.add(R.raw.shaking);
		soundMap.add(R.raw.smile);
		soundMap.add(R.raw.snnieze);
		soundMap.add(R.raw.jumping);
	}
	
	private void prepareAndPlay() throws IOException 
	{        
		/* This is raw playback */
		try {
			mp.prepare();
			mpSet.add(mp);
			mp.start();
		}
		catch (IllegalStateException e) {
	        e.printStackTrace();
	    }
		
		/* Show what to do once the sound is done */
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {        	
            public void onCompletion(MediaPlayer mediaPlayer) {
            	try {
            		// Removing first keeps a later stop from releasing this already released
            		// player a second time.
            		mpSet.remove(mediaPlayer);
            		isPlaying = false;         		 

		            mediaPlayer.stop();
		            mediaPlayer.reset();
		            mediaPlayer.release();	    
	            } catch (IllegalStateException e) {
	        	    e.printStackTrace();
	        	}		        	
           }        	
		});	       
	}
	
	static void stop() {
		for(MediaPlayer mediaPlayer: mpSet) {
			if(mediaPlayer != null){					
				mediaPlayer.stop();	            
	            mediaPlayer.reset();
	            mediaPlayer.release();
			}
		}
		mpSet.clear();
	}
	
	public void play(final int soundIndex){
		int soundNumber = 0;
		/* Paranoia check */
		if(mp != null) {
			try {
				stop();
				// Dropping the reference after stop released it means release and the next play
				// won't touch a released player.
				mp = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}				
		
		isPlaying = true;
		
		/* Initialize and play sound per index */
		mp = new MediaPlayer();
		// soundIndex is one-based: play(1) reads soundMap.get(0); an index of 0 or above 13 makes
		// get throw IndexOutOfBoundsException, which no catch here handles.
		soundNumber = soundIndex - 1;
		try {
			mp.setDataSource(mContext, 
		    android.net.Uri.parse("android.resource://" + 
		    mContext.getPackageName() + "/" + soundMap.get(soundNumber))); 
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		/* Run it on a try catch */
		try {
			prepareAndPlay();			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(NullPointerException npe) {
			// do nothing
		}
	}
	
	public void release() {
		if(mp != null){
			try {
				stop();
				mp = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
