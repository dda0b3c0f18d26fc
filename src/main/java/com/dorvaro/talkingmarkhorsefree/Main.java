/*
 * Drives a screen in which one video is seeked to fixed positions for each action, while the
 * microphone is watched for loud input. Once speech is followed by enough quiet buffers, the
 * captured samples are played back at 1.8 times the recording rate, capped at 44100 Hz, during a
 * talking segment. initApp runs from onStart or onResume. It opens the audio objects and the
 * temporary recording file and starts background loops, which end when stopWorking sets stop or a
 * newer run begins. Touches and buttons go through actAndSeekTo, which moves the love and hunger
 * meters, seeks the video, schedules a pause and may play a sound clip. Purchase state comes from
 * in-app billing or an offer unlock, is kept in preferences and hides the ad layout.
 */
package com.dorvaro.talkingmarkhorsefree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.dorvaro.iap.BillingService;
import com.dorvaro.iap.Consts;
import com.dorvaro.iap.PurchaseDatabase;
import com.dorvaro.iap.PurchaseObserver;
import com.dorvaro.iap.ResponseHandler;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class Main extends Activity implements AdListener, View.OnClickListener{
	 /**
	  * Byte size from AudioTrack.getMinBufferSize, set in initializeAudio and reused by playAudio
	  * as the length of its chunk array.
	  */
	 private int bufferSizeAT;
	 private short [] buffer;
	 private short [] bufferAudioTrack;
	 /**
	  * openAudio replaces this with the first rate that gives an initialized recorder. It stays
	  * 11025 if none does.
	  */
	 private int audioRecordSampleRate = 11025;
	 /**
	  * Derived in initializeAudio as 1.8 times the record rate, capped at 44100. For example,
	  * 11025 gives 19845, so playback runs faster and higher than the recording.
	  */
	 private int audioTrackSampleRate = 0;
	 private AudioRecord audioRecord;
	 private AudioTrack audioTrack;
	 /**
	  * Lets calcamplitude discard the first reading of each startRecording call; startRecording
	  * resets it to false.
	  */
	 private boolean firstDb = false;
	 /**
	  * Becomes true on the first loud buffer of a recording, and only then are samples written.
	  * The delayed stop in stopAudio clears it again.
	  */
	 private boolean firstTimeTalking;
	 /**
	  * False asks recordingThread to begin a new recording. It is cleared by actAndSeekTo with -5
	  * and by stopRecording, and set by initApp and startRecording.
	  */
	 private boolean isRecording;
	 /**
	  * True while the stroke action plays. It blocks both a repeated stroke and the idle restart
	  * until the scheduled pause clears it.
	  */
	 private boolean isSmiling;
	 private File recordingFile;
	 private VideoView videoView;
	 private DataOutputStream dos;
	 private Double db;
	 /**
	  * Accumulates squared samples in calcamplitude before being turned into the root mean square.
	  */
	 private Double rmsValue = 0.0;
	 private Double splValue = 0.0;
	 private Handler handler = new Handler();
	 private Runnable pauseRunnable;
	 private Thread playbackThread;
	 /**
	  * Kept in 0..100 by actAndSeekTo and valuesThread. metersThread maps it to an image.
	  */
	 private int loveMeter = 50;
	 private int hungryMeter = 50;
	 private ImageButton buyAppButton;
	 private Handler metersHandler = new Handler();
	 private Thread metersThread;
	 private Thread valuesThread;
	 private SoundPlayer soundPlayer; 
	 /**
	  * Set by stopWorking and cleared by initApp. Every loop started by initApp checks it, except
	  * checkVideoThread.
	  */
	 private boolean stop = false;
	 // Numbers the runs of initApp. A loop that slept through a pause and a quick resume would
	 // miss stop, so it also ends once a later run has started.
	 private volatile int initRun;
	 
	 private Handler standingHandler = new Handler();
	 private ImageView loveMeterImage;
	 private ImageView hungryMeterImage;
	 private boolean purchased = false;
	 private static final String PURCHASED = "purchased";
	 
	 private int xClickOffset;
	 private int yClickOffset;
	 private int xTouch;
	 private int yTouch;
	 private int lcd_width;
	 private int lcd_height;
	 
	 private LinearLayout mainLayout;
	 private AdView bannerAd;
	 private InterstitialAd interstitial;
	 
	 /**
	  * Loudness threshold in the units of db that startRecording compares against. It is picked by
	  * a substring match on Build.MODEL, with 95 for any other model.
	  */
	 private int deviceDbMark() {
		 int mark;
		 if(Build.MODEL.indexOf("GT-P1000")!= -1){
			mark = 115;
		 } 
		 else if(Build.MODEL.indexOf("GT-I9000")!= -1){
			mark = 110;
		 }
		 else {
		    mark = 95;
		 }
		 return mark;
	 }
	 /**
	  * Counts quiet buffers read after speech began. It is reset on each loud buffer and by
	  * stopRecording.
	  */
	 private int bufferTimeCount;
	 /**
	  * Set by openAudio from the buffer size. When bufferTimeCount reaches it, startRecording ends
	  * the capture.
	  */
	 private int bufferTimeMark;
	 
	 private DataInputStream dis;
	 private IAPPurchaseObserver mIAPPurchaseObserver;
	 private Handler mHandler;
	 private PurchaseDatabase mPurchaseDatabase;
	 private BillingService mBillingService;
	 private static final String DB_INITIALIZED = "db_initialized";

	   /**
	    * A custom implementation of {@link PurchaseObserver} that
	    * updates the UI using a {@link Handler}.
	    */
	   
	   private class IAPPurchaseObserver extends PurchaseObserver {
	       /**
	        * Observer whose callbacks record purchases and keep the restore of past transactions
	        * to one successful run.
	        */
	       public IAPPurchaseObserver(Handler handler) {
	           super(Main.this, handler);
	       }
	      
	       @Override
	       public void onBillingSupported(boolean supported, String type) {
	           // A null type is handled like "inapp", so a supported result of either kind can
	           // trigger restoreDatabase.
	           if (type == null || type.equals("inapp")) {
	               if (supported) {
	                   restoreDatabase();
	               }
	           }
	       }

	       @Override
	       public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
	               int quantity, long purchaseTime, String developerPayload) {
	           // Mirrors the offer-unlock path in initApp: it persists the flag, updates the field
	           // and hides the ad layout. Other purchase states are ignored.
	           if (purchaseState == Consts.PurchaseState.PURCHASED) {
	        	   SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	       		   SharedPreferences.Editor editor = preferences.edit();
	       		   editor.putBoolean(PURCHASED, true);
	       		   editor.commit();
	       		   purchased=true;
	       		   FlurryAgent.logEvent("purchased");
	       		   // buyAppButton stays null until loadButtonsAndMeters runs in initApp, and a
	       		   // callback may arrive earlier.
	       		   if(buyAppButton!=null){
	       			buyAppButton.setBackgroundResource(R.drawable.buyapp_ic_purchased_script);
	       		   }
	       		   if(mainLayout!=null){
	       			mainLayout.setVisibility(View.GONE);
	       		   }
	           }
	       }

	       @Override
	       public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
	    		   Consts.ResponseCode responseCode) {
	           if (responseCode == Consts.ResponseCode.RESULT_OK) {
	           } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
	           }
	       }

	       @Override
	       public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
	    		   Consts.ResponseCode responseCode) {
	           // After one successful restore the flag stops restoreDatabase from asking again on
	           // later launches.
	           if (responseCode == Consts.ResponseCode.RESULT_OK) {
	               SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	               SharedPreferences.Editor edit = prefs.edit();
	               edit.putBoolean(DB_INITIALIZED, true);
	               edit.commit();
	           }
	       }
	   }
	   /**
	    * Starts a session of the screen. It asks for offer unlocks when not purchased, loads the
	    * video, prepares the audio objects, then starts the standby, recording, meter and
	    * video-check threads. stopWorking must undo a previous run first, which onPause and onStop
	    * do.
	    */
	   private void initApp(){
		 if(purchased==false){
			 SPUnlockResponseListener unlockOffersListener = new SPUnlockResponseListener(){

					@Override
					public void onSPUnlockItemsStatusResponseReceived(
							UnlockedItemsResponse response) {
						 // Copies the map values into an array. Any one unlocked item is enough to
						 // mark the app as purchased.
						 Map<String, UnlockedItemsResponse.Item> itemsMap = response.getItems();
						 UnlockedItemsResponse.Item [] items = new UnlockedItemsResponse.Item[itemsMap.size()];
						 items = itemsMap.values().toArray(items);
							for (UnlockedItemsResponse.Item item: items) {
								if (item.isUnlocked()){
									FlurryAgent.logEvent("SponsorpayUnlock");
									SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			                      	SharedPreferences.Editor editor = preferences.edit();
			                       	editor.putBoolean(PURCHASED, true);
			                       	editor.commit();
			                       	purchased = true;
			                       	if(buyAppButton!=null){
			                       		buyAppButton.setBackgroundResource(R.drawable.buyapp_ic_purchased_script);
			                      	}
			                       	if(mainLayout!=null){
			                          	mainLayout.setVisibility(View.GONE);
			                       	}
								}
							}
					}

					@Override
					public void onSPUnlockRequestError(AbstractResponse response) {
					}
					 
				 };
				 try{
						// A RuntimeException from the unlock request is swallowed, so the screen
						// still starts if the request cannot be sent.
						SponsorPayPublisher.requestUnlockItemsStatus(getApplicationContext(), null, unlockOffersListener, "YOUR_SECURITY_TOKEN", "YOUR_APP_ID", null);
				}catch(RuntimeException re){}
			 }
	    	
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 stop = false;
		 // Threads created below copy this value into ownRun, so a later initApp makes them exit
		 // on their next check.
		 initRun++;
		 videoView     = (VideoView)findViewById(R.id.videoview);
		 try{
    		 videoView.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/raw/"+Config.VIDEO_NAME));
    	 }catch(IllegalStateException ise){} 
		 // When the video is ready and not yet playing, it starts it and runs the idle action.
		 // That action also sets isRecording false so listening can begin.
		 videoView.setOnPreparedListener(new OnPreparedListener(){

			@Override
				public void onPrepared(MediaPlayer mp) {
					try{
				    	 if(videoView!=null){
				    		 if(!videoView.isPlaying()){
				    			 videoView.start();
				    			 actAndSeekTo(100,100,0,0, 4000,-5);
				    		 }
				    	 }
				    	 }catch(IllegalStateException ise){}
				}
		 });
		 // Must come before the threads start, since they use recordingFile, audioRecord and
		 // audioTrack.
		 initializeAudio();
		 this.isSmiling = false;
		 try{
			 if(videoView!=null){
				 videoView.pause();
    		 }
		 }catch(IllegalStateException ise){}
		 stopAudio();
		 // Holds recordingThread back until the idle action from onPrepared or standbyThread
		 // clears this flag.
		 isRecording = true;
		 // Every 30 ms it posts a UI check. If the video is paused, no clip plays and no stroke is
		 // active, the idle segment at 100 ms restarts. That happens each time a scheduled pause
		 // stops an action.
		 Thread standbyThread = new Thread() {
		        private final int ownRun = initRun;
		        @Override
		        public void run() {
		      	  while(!stop && ownRun == initRun){
		      		  try {
		      			  sleep(30);
		      			  standingHandler.post(new Runnable() {
		        			public void run() {
		        				try{
				        	    	   if(!videoView.isPlaying() && !soundPlayer.isPlaying && !isSmiling){
				                		   actAndSeekTo(100,100,0,0, 4000,-5);
				                	   }
		        				 }catch(IllegalStateException ise){}
		        			}  
		      			  });
		      		  } catch (InterruptedException e) {
		      			  e.printStackTrace();
		      		  }
		      	  } 
		        }
		      };
		      standbyThread.start();
		      // Polls every 100 ms. Once isRecording is false and no clip plays, it waits another
		      // 300 ms and then runs startRecording on this same thread. The poll stays blocked
		      // until that capture and any playback return.
		      Thread recordingThread = new Thread() {
		        private final int ownRun = initRun;
		        @Override
		        public void run() {
		        	try{
		        		while(!stop && ownRun == initRun){
		        			sleep(100);
		        			if(!isRecording){
		        				if(!soundPlayer.isPlaying){
		        					sleep(300);
		        					startRecording();
		        				}
		        			}
		        		}
		        	} catch (InterruptedException e) {
	 	    			 e.printStackTrace();
	 	    		}	
		        }
		      };
		      recordingThread.start();
			  
		      loadButtonsAndMeters();  
		      
		      // Created after the threads start; their checks of soundPlayer.isPlaying rely on it
		      // being set by the time they run.
		      soundPlayer = new SoundPlayer(Main.this); 
		      // Tries to start the video six times, 100 ms apart, seeking to 100 ms when it is not
		      // playing, then ends. It does not check stop or initRun.
		      Thread checkVideoThread = new Thread() {
		            @Override
		            public void run() {
		            	int i=0;
		            	while(true){
		    	    		try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		    	    		try{
				    			if(videoView!=null){
				    	    		if(!videoView.isPlaying()){
				    	    			videoView.start();
				    	    			videoView.seekTo(100);
				    	    		}
				    			}
				    		}catch(IllegalStateException ise){}
		            		if(i>=5) break;
		    	    		i++;
		            	}
		            }
		          };
		          checkVideoThread.start();
	   }
	   /**
	    * Restores the purchase flag, then sets up billing and registers the observer. Ads load
	    * only when the app is not purchased. The screen itself starts later, from onStart.
	    */
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        FlurryAgent.enableAppCircle();
	        FlurryAgent.onStartSession(Main.this, Config.FLURRY_ID);
	        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
  		    purchased = preferences.getBoolean(PURCHASED, false);
	        mHandler = new Handler();
	        mIAPPurchaseObserver = new IAPPurchaseObserver(mHandler);
	        mBillingService = new BillingService();
	        mBillingService.setContext(this);
	        mPurchaseDatabase = new PurchaseDatabase(this);
	        ResponseHandler.register(mIAPPurchaseObserver);
	        // Ads are created only when not purchased, so mainLayout stays null otherwise. The null
	        // checks in the purchase callbacks rely on this.
	        if(purchased==false){
	        	bannerAd= new AdView(this,AdSize.BANNER,Config.MEDIATION_BANNERID);
			 	bannerAd.setAdListener(Main.this);
			 	bannerAd.loadAd(new AdRequest());	
			 	mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			 	mainLayout.addView(bannerAd);
			 	mainLayout.setVisibility(LinearLayout.VISIBLE);	
			 	interstitial = new InterstitialAd(this, Config.MEDIATION_ID);
	        	interstitial.setAdListener(Main.this);
	        	interstitial.loadAd(new AdRequest());
	        }
	        
	    }
	   
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
	        return true;
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        // Opens the store page of this package through a VIEW intent on a market URI.
	        case R.id.rate:
	        	FlurryAgent.logEvent("rate");
	            String url = "market://details?id="+getPackageName();
	            Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));
	            startActivity(viewIntent);
	            return true;
	        // Shows the help layout in a centered, cancelable dialog.
	        case R.id.help:
	        	FlurryAgent.logEvent("help");
	            Dialog dialog = new Dialog(Main.this);
	            dialog.setContentView(R.layout.helpwindow);
	            dialog.setTitle("HELP");
	            dialog.setCancelable(true);
	            dialog.getWindow().setGravity(Gravity.CENTER);
	            dialog.show();
	             return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	    
	    /**
	     * Central action. It adds addToLove and addToHunger only when the sum stays strictly
	     * between 0 and 100, replaces any pending pause, seeks the video on a new thread, and
	     * pauses it after duration ms. A positive musicFile stops the voice track and plays that
	     * clip, while -5 re-enables recording.
	     */
	    private void actAndSeekTo(int miliSeconds, int seekPosition, int addToLove, int addToHunger, final int duration, final int musicFile){
	    	// Example: love 50 with +15 becomes 65, but love 90 with +15 would be 105 and is
	    	// skipped, so love stays 90. A result of exactly 0 or 100 is skipped too.
	    	if(loveMeter+addToLove<100 && loveMeter+addToLove>0 ) loveMeter+=addToLove ;
        	if(loveMeter>100) loveMeter = 100;
        	if(hungryMeter+addToHunger<100 && hungryMeter+addToHunger>0 )  hungryMeter+=addToHunger;
        	if(hungryMeter>100) hungryMeter = 100;
         	// Only the newest action's pause should fire. Removing the old one keeps it from
         	// cutting the new segment short.
         	if(pauseRunnable != null){
        		handler.removeCallbacks(pauseRunnable);
        	}	
         	// On API level 8 the seek uses miliSeconds instead of seekPosition. Every call shown
         	// passes the same value for both.
         	if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO )
         		seekPosition = miliSeconds;
         	final int seekMsec = seekPosition;
	        pauseRunnable = new Runnable() {
     		    public void run() {
     		    	isSmiling = false;
     		    	try{
     		    		videoView.pause();
     		    	}catch(IllegalStateException ise){}
     		    }
     		};
	        // Captured so the thread below can tell whether a newer call has replaced this pause
	        // in the meantime.
	        final Runnable ownPause = pauseRunnable;
	    	playbackThread = new Thread() {
	          @Override
	          public void run() {
	        	try{
	        	    if(videoView!=null){
	        	    	if(!videoView.isPlaying()){
	        	    		videoView.start(); 
	        	    	}
	        	    }
	        	}catch(IllegalStateException ise){}
	        	 // -5 is the code for the idle segment. Clearing isRecording is what lets
	        	 // recordingThread start listening again.
	        	 if(musicFile == -5) {
	        		 isRecording = false;
	        	 }
	        	try{
	        	videoView.seekTo(seekMsec);
	        	}catch(IllegalStateException ise){}
	        	// Posted only while it is the latest pause: a later call has replaced and removed it,
	        	// and posts its own.
	        	if(ownPause == pauseRunnable) handler.postDelayed(ownPause, duration);
	        	// Codes -1 and -2, used for playback and listening, only seek. Positive codes are
	        	// clip resources for SoundPlayer.
	        	if(musicFile >0) {
	        		stopAudio();
	        		soundPlayer.play(musicFile);
	        	}
	          }
	        };
	        playbackThread.start();
	    }
	    
	    
	    /**
	     * initApp runs here and loaded is set, so the onResume that follows does not start a
	     * second run.
	     */
	    @Override
	    protected void onStart() {
	      super.onStart();
	      ResponseHandler.register(mIAPPurchaseObserver);
	      initApp();
	      loaded = true;
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        mPurchaseDatabase.close();
	        mBillingService.unbind();
	    }
	    
	    /**
	     * Asks billing to restore transactions until onRestoreTransactionsResponse has stored
	     * DB_INITIALIZED.
	     */
	    private void restoreDatabase() {
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
	        if (!initialized) {
	            mBillingService.restoreTransactions();
	        }
	    }
	    
	    /**
	     * Scales a coordinate from a 360-wide design grid to pixels. For example, on a 480-wide
	     * screen 58 becomes 77.3.
	     */
	    private float screenX(float gridX) {
	           return (lcd_width*(gridX/360));
	  }
	    
	  /**
	   * Same for a 576-high grid. For example, on an 800-high screen 250 becomes 347.2 and 480
	   * becomes 666.7.
	   */
	  private float screenY(float gridY) {
	           return (lcd_height*(gridY/576));
	 }
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {	    	

		  // The screen size is read on every touch, so screenX and screenY are always up to date
		  // when used below.
		  lcd_height = getWindowManager().getDefaultDisplay().getHeight();
    	lcd_width = getWindowManager().getDefaultDisplay().getWidth();

          // The down point is saved as the origin for the drag test on move and the tap test on
          // up.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
   	         xTouch = (int) event.getX();
   	       yTouch = (int) event.getY();
   	       yClickOffset = yTouch;
   	       xClickOffset = xTouch;
          } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
   	      xTouch = (int) event.getX();
   	   yTouch = (int) event.getY();
   	   // A stroke needs a drag of more than 30 px on both axes from the down point, inside the
   	   // grid box x 58..287, y 250..480. It plays the +15 love action once, then isSmiling blocks
   	   // repeats until the pause clears it.
   	   if(this.isSmiling==false) {
    	   if(Math.abs(event.getY()-yClickOffset)>30){
    		   if(Math.abs(event.getX()-xClickOffset)>30){
    			   if(event.getY()>screenY(250)&&event.getY()<screenY(480)){
    				   if(event.getX()>screenX(58)&&event.getX()<screenX(287)){
    						   actAndSeekTo(31100,31100,15,-4, 1800,11);
    						   // With the origin reset to 0,0, the 30 px test compares against the
    						   // screen corner, so it keeps passing for most later moves;
    						   // isSmiling is what stops repeats.
    						   yClickOffset = 0;
    						   xClickOffset = 0;
    						   this.isSmiling = true;
    				   }
    			   }
    		   }
    	   }
   	   }
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
   		   // A tap ends within 60 px of the down point on both axes. Three grid boxes map to three
   		   // actions, and their x ranges do not overlap, so at most one box holds a point.
   		   if(Math.abs(event.getY()-yClickOffset)<60){
   			   if(Math.abs(event.getX()-xClickOffset)<60){
   			if(event.getY()>screenY(136)&&event.getY()<screenY(376)){
   				if(event.getX()>screenX(123)&&event.getX()<screenX(311)){
   					actAndSeekTo(38100,38100,-7,-4,2500,4);
   					// With the origin at 0,0, later checks in this event pass only near the
   					// top-left corner.
   					yClickOffset = 0;
					xClickOffset = 0;
   				}
   			}
   		   }
   		}
   		if(Math.abs(event.getY()-yClickOffset)<60){
   			   if(Math.abs(event.getX()-xClickOffset)<60){
   				if(event.getY()>screenY(274)&&event.getY()<screenY(518)){
   					if(event.getX()>screenX(7)&&event.getX()<screenX(109)){
   						actAndSeekTo(48590,48590,-7,-4,1500,1);
   						yClickOffset = 0;
						xClickOffset = 0;
   					}
   				}
   			}
   		}
   		if(Math.abs(event.getY()-yClickOffset)<60){
   			   if(Math.abs(event.getX()-xClickOffset)<60){
   				if(event.getY()>screenY(387)&&event.getY()<screenY(556)){
   					if(event.getX()>screenX(130)&&event.getX()<screenX(341)){
   						actAndSeekTo(45300,45300,-7,-4,2500,2);
   						yClickOffset = 0;
						xClickOffset = 0;
   					}
   				}
   			}
   		}
          }
   	      return super.onTouchEvent(event);    
  }
	    /**
	     * Ends the analytics session, tears down the audio session and unregisters the billing
	     * observer. onStart registers it again.
	     */
	    @Override
	    protected void onStop() {
	      super.onStop();
	      FlurryAgent.onEndSession(Main.this);
	      stopWorking();
	      ResponseHandler.unregister(mIAPPurchaseObserver);
	    }
	    

	    
	    /**
	     * stopWorking runs here too, so every pause ends the threads and frees audio, even when
	     * the activity stays started.
	     */
	    @Override
	    protected void onPause() {
	      stopWorking();
	      super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	      super.onResume();
	      
	      // After a pause without a stop, loaded is false, so the session restarts here. After
	      // onStart, loaded is already true.
	      if(loaded==false){
	    	  initApp();
	    	  loaded = true;
	      }
	    }
	    
	    private boolean loaded = false;
	    
	    /**
	     * Shared teardown. It pauses the video, stops and releases the recorder and the track if
	     * initialized, releases the clip player and deletes the recording file. It then sets stop
	     * so the loops end, and initApp can later start everything anew.
	     */
	    private void stopWorking(){
	    	
	    	loaded = false;
	    	try{
    		 if(videoView!=null){
    			 videoView.pause();
    		 }
    	 }catch(IllegalStateException ise){}
	    	if(audioRecord!=null){
	    		if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED){
	    			stopRecording();
	    			audioRecord.release();
	    		}
	    	}
	    	if(audioTrack!=null){
	    		if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
	    			stopAudio();
	    			audioTrack.release();
	    		}
	    	}
	    	if(soundPlayer!=null){
	    		soundPlayer.release();
	    	}
	    	// initApp makes a new recording file, so this one goes.
	    	if(recordingFile!=null){
	    		recordingFile.delete();
	    	}
	    	stop = true;	    	
	    }
	    /**
	     * Computes the root mean square of the buffer and converts it to a level as
	     * 20·log10(rms/0.000002) minus 80. Example: an RMS of 1000 gives 20·8.699 = 173.98, minus
	     * 80 = 93.98, just under the default mark of 95.
	     */
	    void calcamplitude(short[] bufferRead) {
	         for (int i = 0; i < bufferRead.length; i++) {
	        	 rmsValue += bufferRead[i]*bufferRead[i];
	         }
	         rmsValue/= bufferRead.length;
	         rmsValue = Math.sqrt(rmsValue);       
	         splValue = 20.0 * Math.log10(rmsValue / 0.000002);
	         // While a clip plays, the level is forced to 0 so the clip is not heard as speech.
	         if(soundPlayer.isPlaying){
	        	 db = 0.0;
	        	 return;
	         }
	         // the first reading after a restart is ignored
	         if(!firstDb){
	        	 db = 0.0;
	        	 firstDb = true;
	        	 return;
	         }
	         db = splValue - 80.0;
	   }
	    
	    private int bufferReadResult;
	    private int tmpBufferSize;

	    /**
	     * Tries 11025, 16000, 22050 and 44100 Hz in turn and returns the first recorder that
	     * initializes. It also stores the rate, the buffer size and bufferTimeMark. Rejected rates
	     * release their recorder or are skipped on IllegalArgumentException, and the result is
	     * null if all fail.
	     */
	    private AudioRecord openAudio() {
	            int[] mSampleRates = new int[]{ 11025, 16000, 22050, 44100};
	            for (int i = 0; i < mSampleRates.length; i++) {
	                 
	                    try {

	                         tmpBufferSize = AudioRecord.getMinBufferSize(mSampleRates[i],
	                                     AudioFormat.CHANNEL_CONFIGURATION_MONO,
	                                     AudioFormat.ENCODING_PCM_16BIT);
	                         // The size is raised to at least 4096.
	                         if(tmpBufferSize<4096) tmpBufferSize = 4096;
	                         AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRates[i], AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,tmpBufferSize);
	                         
	                         if (ar.getState() == AudioRecord.STATE_INITIALIZED) {
	                        	 // Fewer reads are needed with bigger buffers: 4096 gives 5, 8192
	                        	 // gives 4 and 12288 gives 2. Sizes of exactly 6000 or 10000, or
	                        	 // 18000 and above, fall to the default of 5.
	                        	 if(tmpBufferSize>3000 && tmpBufferSize<6000) {
	                        	 	bufferTimeMark = 5;
	                        	 } else if(tmpBufferSize>6000 && tmpBufferSize<10000){
	                        		bufferTimeMark = 4;
		                         } else if(tmpBufferSize>10000 && tmpBufferSize<18000){
		                         	bufferTimeMark = 2;
		                         } else if(tmpBufferSize<3000){
		                          	bufferTimeMark = 15;
		                         }else  {
		                              bufferTimeMark = 5;
			                     }
	                             audioRecordSampleRate = mSampleRates[i];
	                            
	                             return ar;
	                            
	                         } else {
	                                 ar.release();
	                         }
	                 } catch (java.lang.IllegalArgumentException e) {
	                         continue;
	                 }
	         }
	         return null;
	    }
	    /**
	     * Runs one capture cycle on the recording thread. It opens the file, reads buffers and
	     * writes samples once speech starts. The capture ends after bufferTimeMark quiet buffers,
	     * when a clip starts, or on stop or a newer run. The recording is then played back when
	     * speech was heard.
	     */
	    private void startRecording(){
	    	// A writer left open by an earlier cycle is closed before the FileOutputStream below
	    	// truncates the same file.
	    	if(dos!=null){
				try {
					dos.flush();
					dos.close();
					dos = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
				try{
				if(audioRecord!=null){
		    		if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED && audioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING){
		    			audioRecord.startRecording();
		    		}
		    	}
				}catch(IllegalStateException ise){}	    	
		    	// Allocated in samples, using tmpBufferSize from openAudio.
		    	buffer = new short[tmpBufferSize];
		    	final int ownRun = initRun;

		    	firstDb = false;
		recordLoop:
				try {
					
					// Truncates recordingFile, so each capture replaces the previous one.
					dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(recordingFile)));
					db = 0.0;
			    	this.isRecording = true;
			      // Reads until enough quiet buffers follow speech, a sound clip starts, or
			      // stopWorking sets stop (or a later run of initApp has started).
			      while (this.isRecording&&!soundPlayer.isPlaying&&!stop&&ownRun == initRun) {
		                 bufferReadResult = audioRecord.read(buffer, 0, tmpBufferSize);
		                 calcamplitude(buffer);
		                 // On the first loud buffer the listening segment at 58000 ms runs for up
		                 // to 12 s. Later loud buffers only reset the quiet count.
		                 if(db>deviceDbMark()){
		                	 bufferTimeCount = 0;
		                	 if(firstTimeTalking!=true){ 
		                		 actAndSeekTo(58000,58000, -1,-1, 12000,-2);

		                	 }
		                	 firstTimeTalking = true;
		                 } else {
		                	 // Quiet buffers count only after speech has begun, so silence before
		                	 // talking never ends the capture.
		                	 if(firstTimeTalking) bufferTimeCount++;
		                 }
		                 // Samples before the first loud buffer are dropped. The loud buffer
		                 // itself and everything after it, quiet tail included, is written.
		                 if(firstTimeTalking) {
		                 			               
		                	 for(int i =0; i<bufferReadResult;i++){
		                		 try {
		                			 dos.writeShort(buffer[i]);
		                		 } catch (IOException e) {
		                		     e.printStackTrace();
		                	     } catch(NullPointerException npe){}
		                	 }
		                 }
		                 // Example: with a mark of 5 and 4096-sample reads at 11025 Hz, about 1.9
		                 // s of quiet ends the capture.
		                 if(bufferTimeCount >= bufferTimeMark || soundPlayer.isPlaying){
		                	 bufferTimeCount = 0;
		                	 break recordLoop;
		                 }
			      }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				try {
				// The writer stays open when nobody spoke, and stopRecording below closes it.
				if(dos != null && firstTimeTalking ){
					dos.flush();
					dos.close();
					dos = null;
				}
				 stopRecording();
				 // Playback is skipped if a clip started during the capture, and the recording is
				 // discarded.
				 if(firstTimeTalking && !soundPlayer.isPlaying) playAudio();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    }
	    /**
	     * Stops the recorder if it is running and closes the writer. Clearing isRecording lets
	     * recordingThread start the next cycle.
	     */
	    private void stopRecording(){
	    	try{
		    	if(audioRecord!=null){
		    		if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED && audioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_STOPPED ){
		    			try{
			    			audioRecord.stop(); 
		    			}catch(IllegalStateException ise){}
		    		}
		    	}
	    	if(dos!=null){
				dos.flush();
				dos.close();
				dos = null;
			}
	    	 this.isRecording = false;
	    	 bufferTimeCount = 0;
	    	 
	    	}	
	    	catch (IOException e) {
 	    			 e.printStackTrace();
 	    		}
	    	catch(IllegalStateException ise){}
	    }
	    
	    /**
	     * Stops the voice track on a new thread after 500 ms and clears firstTimeTalking, so the
	     * caller returns at once.
	     */
	    private void stopAudio(){
	    
	    	if(audioTrack!=null){
	    		if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
					Thread stopAudioThread = new Thread() {
						    @Override
						    public void run() {
						    	try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						    	 try{
						    	       if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){	
							    			audioTrack.stop();
							    		}
							    		firstTimeTalking = false;
						    	 }catch(IllegalStateException ise){}
						    }
						  };
						  stopAudioThread.start();	
						  
	    		}
	    	}
	    }

	    /**
	     * Plays back the last capture. It starts the track, shows the talking segment at 5600 ms
	     * for up to 20 s, and streams the file in chunks of bufferSizeAT samples. It then
	     * schedules the track stop and pauses the video unless a clip is playing.
	     */
	    private void playAudio(){
	    	try{
	    	if(audioTrack!=null){
	    		if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
	    			if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
	    				audioTrack.play();
	    			} 
	    		}	
	    	}
	    	}catch(IllegalStateException ise){}
	    	if(dis!=null){
	    		try {
					dis.close();
					 dis = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	bufferAudioTrack = new short[bufferSizeAT];
	    	 try {
	    		 dis = new DataInputStream(new BufferedInputStream(new FileInputStream(recordingFile)));
	    		 // Setting the 20 s pause is what limits the talking segment. If the write loop
	    		 // finishes sooner, the video is paused below instead.
	    		 actAndSeekTo(5600,5600, 0,0, 20000, -1);
	    		 while (dis.available() > 0) {
	    			  int i=0;
	    			  // The last chunk may be short, so only i samples are written.
	    			  for (;dis.available() > 0 && i < bufferAudioTrack.length; i++) {
	    				     bufferAudioTrack[i] = dis.readShort();
	    			  }
	    			  // Chunks read while a clip plays are dropped, not delayed, so the clip is
	    			  // not mixed with the voice.
	    			  if(!soundPlayer.isPlaying){
		    			  try{
			    			  	audioTrack.write(bufferAudioTrack,0,i);
			    		  }catch(IllegalStateException ise){}
	    			  }
	    		  }
	    	if(dis != null ){
	    		dis.close();
	    		dis=null;
			} 
	    	 } catch (IOException e) {
	    			     e.printStackTrace();
	    	 } catch(NullPointerException npe){} 
	    	// The delayed stop also clears firstTimeTalking, so the next capture again waits for a
	    	// loud buffer.
	    	stopAudio();
        	try{
	    	if(videoView!=null){
	    		if(soundPlayer.isPlaying==false){
	    			videoView.pause();
	    		} 
	    	}	
	    	}catch(IllegalStateException ise){}	
	    }
	    /**
	     * Binds the meter images and buttons, and starts the decay and display threads. Both
	     * threads end with stop or a newer initApp run.
	     */
	    private void loadButtonsAndMeters(){
	    	loveMeterImage = (ImageView) findViewById(R.id.lovemeter);
	    	hungryMeterImage = (ImageView) findViewById(R.id.hungrymeter);
	 		// Lowers each meter by one every 3 s, never below 0. Example: 50 reaches 47 after
	 		// about 9 s.
	 		valuesThread = new Thread() {
	 	        private final int ownRun = initRun;
	 	        @Override
	 	        public void run() {
	 	      	  while(!stop && ownRun == initRun){
	 	      		  try {
	 	      			  sleep(3000);
	 	      		  } catch (InterruptedException e) {
	 	      			  e.printStackTrace();
	 	      		  }
	 	      		  if(loveMeter >0) loveMeter--;
	 	      		  if(hungryMeter>0)  hungryMeter--;
	 	      	  }
	 	        }
	 	    };
	 	    valuesThread.start();
	 	  
	 	    metersThread = new Thread() {
	 	        private final int ownRun = initRun;
	 	        @Override
	 	        public void run() {
	 	      	  while(!stop && ownRun == initRun){
	 	      		  try {
	 	      			  sleep(100);
	 	      			  // Image views may only be changed on the UI thread, so the update is
	 	      			  // posted to a Handler made on it.
	 	      			  metersHandler.post(new Runnable() {
	 	        			public void run() {
	 	        				// Bands are 80 and up, 50..79 and 0..49. A meter at 50 shows the
	 	        				// middle image until the first decay step takes it to 49.
	 	        				if(hungryMeter>=80) {
	 	        					hungryMeterImage.setImageResource(R.drawable.meter3);
	 	        				} else if(hungryMeter>=50 && hungryMeter<80){
	 	        					hungryMeterImage.setImageResource(R.drawable.meter2);
	 	        				} else if(hungryMeter>=0 && hungryMeter<50){
	 	        					hungryMeterImage.setImageResource(R.drawable.meter1);
	 	        				}
	 	        				
	 	        				if(loveMeter>=80) {
	 	        					loveMeterImage.setImageResource(R.drawable.hearthappy);
	 	        				} else if(loveMeter>=50 && loveMeter<80){
	 	        					loveMeterImage.setImageResource(R.drawable.heartmedium);
	 	        				} else if(loveMeter>=0 && loveMeter<50){	
	 	        					loveMeterImage.setImageResource(R.drawable.heartangry);
	 	        				} 
	 	        			}  
	 	      			  });
	 	      		  } catch (InterruptedException e) {
	 	      			  e.printStackTrace();
	 	      		  }
	 	      	  }
	 	        }
	 	    };
	 	    metersThread.start();
	 	    
	        buyAppButton = (ImageButton) findViewById(R.id.buyAppButton);
	        if(purchased==true){
	      	  	buyAppButton.setBackgroundResource(R.drawable.buyapp_ic_purchased_script);
	        }
	        buyAppButton.setOnClickListener(Main.this); 
	        ImageButton buttonImage4 = (ImageButton) findViewById(R.id.button04Button);
	        buttonImage4.setOnClickListener(Main.this);
	        ImageButton buttonImage3 = (ImageButton) findViewById(R.id.button03Button);
	        buttonImage3.setOnClickListener(Main.this);
	        ImageButton buttonImage2 = (ImageButton) findViewById(R.id.button02Button);
	        buttonImage2.setOnClickListener(Main.this);
	        ImageButton buttonImage1 = (ImageButton) findViewById(R.id.button01Button);
	        buttonImage1.setOnClickListener(Main.this);
	    }

	    /**
	     * Creates a new temp file in the cache directory, opens the recorder and builds a
	     * stream-mode mono 16-bit track at 1.8 times the record rate.
	     */
	    private void initializeAudio() {
	    	// Changes the priority of the calling thread. Here that is the main thread, because
	    	// initApp runs from onStart and onResume.
	    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	    	try {
				recordingFile = File.createTempFile("recording", ".pcm", getCacheDir());
			}catch (IOException e) {
				// If the file cannot be made, starting the screen fails with an unchecked
				// exception.
				throw new RuntimeException("Couldn't create file on SD card", e);
			}
			audioRecord = openAudio();
			// Example: 16000 gives 28800 and 22050 gives 39690, while 44100 would give 79380 and
			// is capped to 44100.
			if(audioRecordSampleRate*1.8<44100){
				audioTrackSampleRate = (int) (audioRecordSampleRate*1.8);
			} else audioTrackSampleRate = 44100;
			
			bufferSizeAT =  AudioTrack.getMinBufferSize(audioTrackSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);  	    	
	    	audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,audioTrackSampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSizeAT,AudioTrack.MODE_STREAM);
		    try{
		    	if(audioTrack!=null){
		    		if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
		    			if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){	
			    			audioTrack.stop();
			    		}
		    		}
		    	}
		    }catch(IllegalStateException ise){}
	    }
	    
		/**
		 * Routes the buy button and the four action buttons. Each action button raises love by one
		 * and passes its own segment, hunger change, length and clip code to actAndSeekTo.
		 */
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
				case R.id.buyAppButton:
					// Once purchased, the buy button becomes an action with +6 love and +15 hunger
					// instead of opening the store dialog.
					if(purchased==true){
						actAndSeekTo(91500,91500,6,15, 2200, 13);
					} else {
						final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						 
						dialog.setContentView(R.layout.iapwindow);
						
						ImageButton  dialogButton = (ImageButton)dialog.findViewById(R.id.closeButton);
						dialogButton.setOnClickListener(new OnClickListener() {
						    @Override
						    public void onClick(View v) {
						        dialog.dismiss();
						    }
						});
						ImageButton  freeButton = (ImageButton)dialog.findViewById(R.id.freeButton);
						// The free offer button is hidden when billing reports no support.
						if(mBillingService!=null && !mBillingService.checkBillingSupported()){
							freeButton.setVisibility(View.GONE);
							}
						freeButton.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View view) {
								SponsorPayAdvertiser.register(getApplicationContext());
								// Audio and threads are torn down before the offer wall opens, and
								// onResume restarts them afterwards. The 255 request code is never
								// read back.
								stopWorking();
				    	        Intent offerWallIntent     =
				    	            SponsorPayPublisher.getIntentForUnlockOfferWallActivity
				    	                (getApplicationContext(),
				    	                 null,
				    	                 "UPGRADE_PACK",
				    	                 "Upgrade Pack");
				    	        startActivityForResult(offerWallIntent, 255);
				    	        }
					    	    
						});
						ImageButton  paidButton = (ImageButton)dialog.findViewById(R.id.paidButton);
						paidButton.setOnClickListener(new OnClickListener() {
							    @Override
							    public void onClick(View v) {
							    	dialog.dismiss();
							    	// The result comes back through
							    	// IAPPurchaseObserver.onPurchaseStateChange, which stores the
							    	// purchase.
							    	mBillingService.requestPurchase("upgrade_pack", "inapp", null); 
							    	    
							    }
						});
						dialog.setTitle("HELP");
						dialog.setCancelable(true);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.show();
					}
					break;
				case R.id.button01Button:
					actAndSeekTo(35100,35100, 1,-4, 2500, 9);
					break;
				case R.id.button02Button:
					actAndSeekTo(41100,41100, 1,15, 3500, 3);
					break;
				case R.id.button03Button:
					actAndSeekTo(33100,33100, 1,-4, 1500, 10);
					break;
				case R.id.button04Button:
					actAndSeekTo(27800,27800, 1,-4, 2800, 12);
					break;
			}
			
		}
		@Override
		public void onDismissScreen(Ad ad) {
			
			
		}
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			
			
		}
		@Override
		public void onLeaveApplication(Ad ad) {
			
			
		}
		@Override
		public void onPresentScreen(Ad ad) {

			
		}
		@Override
		public void onReceiveAd(Ad ad) {
			
			// Only the interstitial is shown on arrival. Banner loads need no action, since the
			// banner is already in mainLayout.
			if (ad == interstitial) {         
				    interstitial.show();
				}
		}
}
