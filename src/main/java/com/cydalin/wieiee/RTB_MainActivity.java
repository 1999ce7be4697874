/*
 * Runs a touch-driven character screen: taps on scaled hit regions, swipes and menu buttons start
 * one-shot frame animations with a sound, and some of these lead into looping animations that wait
 * for another tap. animationThread plays a one-shot by swapping drawables by name every 80 ms. On
 * its last frame it moves the shared state from RUNNING back to FRAME_ANIMATION and then starts
 * either a loop or the idle animation. While idle, blinkCountUpdater waits about 5.3 s before the
 * next idle animation, and recorderThread starts an AudioRecorder; listen and talk switch to a
 * still image and to playback of a recorded file. The state changes only through the synchronized
 * testAndSetState, and pause stops every thread and player and sets INTERRUPTED so that onResume
 * can rebuild the idle screen.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.File;

public class RTB_MainActivity extends Activity {
	private ImageView canvas;
	/**
	 * Screen size in pixels, the factors that map the reference layout onto it, and the touch
	 * points of the current gesture; downX is recorded on ACTION_DOWN and read on the matching
	 * ACTION_UP to get the swipe distance.
	 */
	private float screenWidth, screenHeight, yScale, xScale, downX, upX, upY;
	/**
	 * Raw pixels. Unlike the hit regions, this is not scaled by xScale.
	 */
	private static final int MIN_SWIPE_DISTANCE=100;
	private AnimationDrawable frameAnimation;
	/**
	 * Set by recorderThread from AudioRecorder.getInstance each time a recorder thread runs.
	 */
	private AudioRecorder recorder;
	/**
	 * Shared by one-shot, looping and talk sounds; code that releases it also sets it to null, so
	 * later null checks skip it.
	 */
	private MediaPlayer mediaPlayer;
	private recorderThread rThread;
	private animationThread aThread;
	private blinkCountUpdater bThread;
	/**
	 * True while a loop with a looping sound runs; frameAnimation sets it, and onTouchEvent uses
	 * it to disable swipes and to route taps by animationState.
	 */
	private boolean isRepeating;
	/**
	 * Cycle counters for the touch regions and buttons, advanced or reset in playAnimation by the
	 * sound id that plays, not by the region tapped, so the idle fart (fart_medium) also advances
	 * TummyCounter.
	 */
	private int TummyCounter=0;
	private int BUTTONPUNCHCounter=0;
	private int BUTTONPLATESCounter=0;
	/**
	 * Cycles through 0, 1 and 2 in playIdleAnimation to pick teeth, fart, then sleep.
	 */
	private int idleCounter=0;
	private int rajaniCounter=0;
	private int hehoCounter=0;
	private int plankCounter=0;
	private int kickCounter=0;
	private int eyeCounter=0;
	/**
	 * Becomes null once ads are turned off, which makes the panel switch in onResume happen only
	 * once.
	 */
	private AdView adview;

    private Resources resource;

    private static final int EYE_THRESHOLD = 4;
    /**
     * Number of 880 ms sleeps blinkCountUpdater waits while idle before an idle animation: 6 x 880
     * = 5280 ms.
     */
    private static final int BLINK_THRESHOLD = 6;

    /**
     * Frame counts for animationThread, each the number of numbered drawables played for that
     * animation; for example, SWIPE_LEFT plays btn_pulintlft_1 to btn_pulintlft_31.
     */
    private static final int SWIPE_LEFT = 31;
    private static final int SWIPE_RIGHT = 30;
    private static final int BUTTON_MILK = 11;
    private static final int BUTTON_MILK_END = 32;
    private static final int BUTTON_LOLIPOP = 14;
    private static final int BUTTON_HITPLATES = 17;
    private static final int BUTTON_DOPUNCH = 33;
    private static final int PUNCH_END = 16;
    private static final int BUTTON_MILK_NO = 14;
    
    
    private static final int STOP_CRYING = 3;
    private static final int HIT_PLATES_END = 8;
    private static final int LOLIPOP_TAPANYWHERE = 7;
    private static final int LOLIPOP_EATEND = 23;
    private static final int THROUGH_SLIPPER = 23;
    private static final int MULTIPLE_EYE = 19;
    private static final int MULTIPLE_EYE_END = 27;
    private static final int SINGLE_EYE = 6;
    private static final int END_SLEEP = 44;
    private static final int IDLE_SLEEP = 4;
    private static final int IDLE_FART = 27;
    private static final int FART_LONG = 45;
    private static final int FART_SHORT = 43;
    private static final int FART_SILENT = 33;
    private static final int IDLE_TEETH = 12;
    private static final int BUTTON_COCONUT = 77;
    private static final int BUTTON_HITBYPUNCH = 74;
    private static final int BUTTON_DODGEPLATES_ATTACK = 53;
    private static final int Rajani_knifedef = 52;
    private static final int Rajani_knifeattack = 42;
    private static final int HEHO_SLAPdef = 33;
    private static final int HEHO_SLAPATTACK = 42;
    private static final int POPSOUND =  14;
    private static final int KICK_AND_SLIP = 60;
    private static final int KICKPLANK_BOARD = 32;
    private static final int PLANKON_FIRE = 29;
    private static final int PLANKON_UNBREAKFIRE = 35;

    
	/**
	 * Left and right button panels; rlRight points at RLRight or RLRight2 depending on the stored
	 * purchase code, and both panels are hidden on any touch.
	 */
	RelativeLayout rlLeft,rlRight; 
    
	/**
	 * RUNNING marks a one-shot in progress and blocks new ones; INTERRUPTED is set by pause, and
	 * only onResume moves the state out of it.
	 */
	public static enum State {
		 FRAME_ANIMATION, TALK, LISTEN, RUNNING, INTERRUPTED
	}
	
	/**
	 * Names the loop on screen so the next tap can pick its ending; frameAnimation sets it from
	 * the loop's sound id, and it is NONE while idle.
	 */
	private enum FrameState {
		CRYING_LOUD, SEARCH_EYE, SLEEP, MILK, LOLLIPOP, PUNCH,PLATE,NONE
	}

    /**
     * Read by blinkCountUpdater and animationThread as well as the UI thread; reads and writes go
     * through the synchronized getState and testAndSetState.
     */
    private volatile State state = State.FRAME_ANIMATION;
    FrameState animationState = FrameState.NONE;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("MAIN ACTIVITY","ON CREATE CALLED");
		
		super.onCreate(savedInstanceState);
		// While this activity is in front, the volume keys control the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main2);
		
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		PushService.setDefaultPushCallback(this, RTB_MainActivity.class);
		ParseInstallation.getCurrentInstallation().saveInBackground();


		ParseAnalytics.trackAppOpened(getIntent());
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager winManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Touch regions are laid out on a 240x320 reference screen and scaled by these factors
		yScale = screenHeight/320;
		// For example, on a 480x800 display xScale is 2 and yScale is 2.5, so reference x 82 maps
		// to 164 px.
		xScale = screenWidth/240;
		// Both panels are brought to the front so they stay above the ImageView.
		rlLeft = (RelativeLayout)findViewById(R.id.RLLeft);
		rlLeft.requestLayout();
		rlLeft.bringToFront();
		resource = getResources();
		canvas = (ImageView)findViewById(R.id.IView);
		// The recorder thread starts before the idle animation; frameAnimation with audio 0 takes
		// its default branch, which starts blinkCountUpdater and clears isRepeating.
		rThread = new recorderThread();
	 	rThread.start();
	 	frameAnimation(R.drawable.frames,0);
	 	

	 	// Any stored value other than 73, including the default 0 when nothing is stored, loads an
	 	// ad and uses the RLRight panel; 73 hides the ad view and uses RLRight2.
	 	int purchaseCode = getSharedPreferences("purchase", MODE_PRIVATE).getInt("purchasedItem", 0);
	 	adview = (AdView)findViewById(R.id.adView);
	 	if(purchaseCode!=73){
	 		AdRequest adRequest = new AdRequest();
	 	    adview.loadAd(adRequest);
	 	    rlRight = (RelativeLayout)findViewById(R.id.RLRight);
	 	    rlRight.requestLayout();
	 	    rlRight.bringToFront();	    
	 	}
	 	else{
	 		adview.setVisibility(View.INVISIBLE);
	 		adview = null;
	 		rlRight = (RelativeLayout)findViewById(R.id.RLRight2);
	 		rlRight.requestLayout();
	 		rlRight.bringToFront();	
	 	}
      
	}
	
	@Override
	public void onResume() {
		Log.e("MAIN ACTIVITY","ON RESUME CALLED");
		super.onResume();
		int purchaseCode = getSharedPreferences("purchase", MODE_PRIVATE).getInt("purchasedItem", 0);
		// Covers the stored value changing while the activity was away; the adview null check
		// makes this run only once.
		if(adview!=null&&purchaseCode==73){
	 		rlRight = (RelativeLayout)findViewById(R.id.RLRight2);
	 		rlRight.requestLayout();
	 		rlRight.bringToFront();	
	 		adview.setVisibility(View.INVISIBLE);
	 		adview = null;
		}
		// Right after onCreate the state is still FRAME_ANIMATION, so this rebuilds threads only
		// after pause has set INTERRUPTED, which avoids a second recorder and idle loop on first
		// launch.
		if(testAndSetState(State.INTERRUPTED, State.FRAME_ANIMATION,true)){					
			rlRight.setVisibility(View.INVISIBLE);
			rlLeft.setVisibility(View.INVISIBLE);
			rThread = new recorderThread();
		 	rThread.start();
		 	frameAnimation(R.drawable.frames,0);
		}
	}





	@Override
	public void onPause() {
		Log.e("MAIN ACTIVITY","ON PAUSE CALLED");
		super.onPause();
		pause();

	}

	/**
	 * Interrupts the blink, recorder and animation threads, releases the sound and animation, and
	 * drops every reference so the next start creates fresh threads. The last call sets
	 * INTERRUPTED from any other state and changes nothing if the state is already INTERRUPTED, so
	 * a second call, as when onBackPressed is followed by onPause, leaves it unchanged.
	 */
	private void pause() {
		if(bThread!=null&&bThread.isAlive())
			bThread.interrupt();
		if(rThread!=null&&rThread.isAlive())
			rThread.interrupt();
		if(aThread!=null&&aThread.isAlive())
			aThread.interrupt();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(frameAnimation!=null&&frameAnimation.isRunning())
			frameAnimation.stop();
		frameAnimation = null;
		bThread = null;
		rThread = null;
		aThread = null;
		testAndSetState(State.INTERRUPTED, State.INTERRUPTED, false);
	}

	@Override
	public void onBackPressed() {
		Log.e("MAIN ACTIVITY","BACK BUTTON PRESSED");
		pause();
		// The activity stays alive in the background; onPause then runs pause again, which finds
		// nothing left to stop.
		moveTaskToBack(true);
		
	}

	/**
	 * Dispatches on the view id; the animation buttons go through playAnimation, which ignores the
	 * click while a one-shot is RUNNING or after pause.
	 */
	public void buttonClick(View view) {
	      switch (view.getId()) {
	      
		  case R.id.buy:   	  
	    	  Intent myIntent = new Intent(view.getContext(), mainActivity.class);
	    	  startActivityForResult(myIntent, 0);   	  
	    	  break;
		  case R.id.leftPalmButton:
			  rlRight.setVisibility(View.INVISIBLE);
			  rlLeft.setVisibility(View.VISIBLE);
			  break;
		  case R.id.rightPalmButton:
			  rlLeft.setVisibility(View.INVISIBLE);
			  rlRight.setVisibility(View.VISIBLE);
			  break;
			    
	      case R.id.coconutButton: 
	    	  playAnimation(BUTTON_COCONUT,"btn_coco_",R.raw.btn_coco);
	          break;
	      case R.id.punchButton: 
	    	  // Alternates: counter 0 plays the punch start, which raises the counter to 1, and
	    	  // counter 1 plays hit-by-punch, which resets it to 0.
	    	  if(BUTTONPUNCHCounter==0)
	    		  playAnimation(BUTTON_DOPUNCH,"dopunch_",R.raw.btn_dopunch_strt);
	    	  else if(BUTTONPUNCHCounter==1)
	    		  playAnimation(BUTTON_HITBYPUNCH,"hitbypunches_",R.raw.btn_hitpunch);
	          break;
	          
	      case R.id.milkButton: 
	    	  playAnimation(BUTTON_MILK,"btn_milk_",R.raw.btn_milk);
	          break;
	          
	      case R.id.platesButton:
	    	  // Uses the same two-step cycle as the punch button, driven by BUTTONPLATESCounter.
	    	  if(BUTTONPLATESCounter==0)
	    		  playAnimation(BUTTON_DODGEPLATES_ATTACK,"dodgeplatesattack_",R.raw.btn_doplatesatk);
	    	  else if(BUTTONPLATESCounter==1)
	    		  playAnimation(BUTTON_HITPLATES,"hitplates_",R.raw.btn_hitplates);
	          break;
	          
	      case R.id.lollipop:
	    	  playAnimation(BUTTON_LOLIPOP,"lolipop_",R.raw.btn_lolipop);
	          break;
	      case R.id.rateButton: 
	    	  Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + "com.cydalin.wieiee"));
	    	  startActivity(rateIntent);
	          break;
	          
	      case R.id.shareButton:
	    	  Intent intent2 = new Intent(this, Share.class);
              startActivity(intent2);
	          break;
	          
	      case R.id.audioSetting: 
	    	  Intent intent3 = new Intent(this, AudioSetting.class);
              startActivity(intent3);
	          break;
	      case R.id.infoButton: 
	    	  Intent intent4 = new Intent(this, infoactivity.class);
              startActivity(intent4);
	          break;
      }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		rlRight.setVisibility(View.INVISIBLE);
		rlLeft.setVisibility(View.INVISIBLE);
		// Checked before the action type, so any event during the sleep loop, even ACTION_DOWN,
		// ends it; later events in the same gesture are refused by playAnimation while END_SLEEP
		// is RUNNING.
		if(animationState==FrameState.SLEEP){
			playAnimation(END_SLEEP,"idealsleepingtap_",R.raw.ideal_sleep_end);
			return true;

		}
		switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN: {
	        downX = event.getX();
	        // Only downX is needed here; the decision waits for ACTION_UP.
	        return false;
	    }
	    case MotionEvent.ACTION_UP: { 	    	
	        upX = event.getX();
	        upY = event.getY();
	        // Example: a touch that goes down at x=50 and up at x=200 gives deltaX 150, which is
	        // over 100, so it counts as a rightward swipe.
	        float deltaX = upX - downX;
	        // Swipes count only outside a repeat loop. A rightward swipe (positive deltaX) plays
	        // SWIPE_LEFT.
	        if(Math.abs(deltaX)>MIN_SWIPE_DISTANCE&&!isRepeating){
	            if (deltaX > 0) { 
	            	playAnimation(SWIPE_LEFT,"btn_pulintlft_",R.raw.btn_pulin);
	                return true;
	            }
	            playAnimation(SWIPE_RIGHT,"btn_pulintrgt_",R.raw.btn_pulin);
	            return true;
	        }
	        // While a loop runs, only that loop's tap ending is offered and the idle regions below
	        // are not tested; because animationState is cleared first, a second tap before the
	        // ending takes over returns false.
	        if(isRepeating){
	        	if(animationState==FrameState.MILK){
	        		animationState = FrameState.NONE;
	        		// Milk tap region at reference x 79-120, y 85-117, which is 158-240 by
	        		// 212.5-292.5 px on a 480x800 screen; a tap outside it plays BUTTON_MILK_NO,
	        		// whose sound leads animationThread back into the milk loop.
	        		if(upX>=79*xScale&&upX<=120*xScale&&upY>=85*yScale&&upY<=117*yScale){
	        			playAnimation(BUTTON_MILK_END,"btn_milk_tap_",R.raw.btn_milk_end);
	        			return true;
	        		}else{
	        			playAnimation(BUTTON_MILK_NO,"btn_milk_no_",R.raw.btn_milk_no);
	        			return true;
	        		}
	        	}else if(animationState==FrameState.LOLLIPOP){
	        		animationState =FrameState.NONE;
	        		// Lollipop region at reference x 155-205, y 40-70; a miss plays the crying
	        		// one-shot, which leads into the CRYING_LOUD loop.
	        		if(upX>=155*xScale&&upX<=205*xScale&&upY>=40*yScale&&upY<=70*yScale){
	        			playAnimation(LOLIPOP_EATEND,"lolipoptploli_",R.raw.btn_lolipop_eatend);
	        			return true;
	        		}else{
	        			playAnimation(LOLIPOP_TAPANYWHERE,"lolipoptpanycry_",R.raw.btn_lolipop_tpany);
	        			return true;
	        		}
	        	}
	        	else if(animationState==FrameState.CRYING_LOUD){
	    			// Any tap stops the crying; animationState is left as is because
	    			// frameAnimation sets it to NONE when the ending finishes.
	    			playAnimation(STOP_CRYING,"lolitpanycrydef_",R.raw.btn_lolipop_tpany_end);
	    			return true;        		
	        	}
	        	else if(animationState==FrameState.PLATE){
	        		animationState = FrameState.NONE;
	        		playAnimation(HIT_PLATES_END,"tapanywhere_",R.raw.btn_hitplates_end);
	        		return true;
	        		
	        	}
	        	else if(animationState==FrameState.PUNCH)
	        	{
	        		animationState = FrameState.NONE;
	        		playAnimation(PUNCH_END,"dopunchtap_",R.raw.btn_dopunch_end);
	        		return true;
	  			        		
	        	}
	        	else if(animationState==FrameState.SEARCH_EYE){
	        		animationState = FrameState.NONE;
	        		playAnimation(MULTIPLE_EYE_END,"eyetapa_",R.raw.eye_multi_end);
	        		return true;
	        	}
	        	return false;
	        }
	        // Idle hit regions in reference coordinates, tested in order so the first match wins:
	        // a tap at reference (83, 115) lies in both this eye region and the plank region
	        // below, and it plays the eye animation.
	        if(upX>=82*xScale&&upX<=136*xScale&&upY>=53*yScale&&upY<=124*yScale){
	        	// Four single-eye taps raise eyeCounter to 4; the fifth plays the multi-eye
	        	// one-shot, which resets the counter and leads into the SEARCH_EYE loop.
	        	if(eyeCounter<4){
	        		playAnimation(SINGLE_EYE,"single_",R.raw.eye_single);
		        	return true;
	        	}else{
	        		playAnimation(MULTIPLE_EYE,"eye_",R.raw.eye_multi);
	        		return true;
	        	}
	        }
	        else if(upX>=109*xScale&&upX<=126*xScale&&upY>=130*yScale&&upY<=193*yScale){
	        	// TummyCounter values 0, 1 and 2 give the long, medium and short sounds; any
	        	// higher value gives the silent one, which resets the counter to 0.
	        	if(TummyCounter==0){
	        		playAnimation(FART_LONG,"fartlong_",R.raw.fart_long);
		        	return true;
	        	}	
	        	else if(TummyCounter==1)
	        	{
	        		playAnimation(IDLE_FART,"idealfart_",R.raw.fart_medium);
		        	return true;
	        	}	
	        	else if(TummyCounter==2)
        		{
        			playAnimation(FART_SHORT,"fartshort_",R.raw.fart_shrt);
		        	return true;
        		}
        		
        		playAnimation(FART_SILENT,"fartsilent_",R.raw.fart_slnt);
	        	return true;
        	}
	        else if(upX>=130*xScale&&upX<=180*xScale&&upY>=210*yScale&&upY<=300*yScale){
	        	playAnimation(THROUGH_SLIPPER,"throughslippers_",R.raw.leg_lft_slipper);
	        	return true;
 	        }
	        else if(upX>=86*xScale&&upX<=113*xScale&&upY>=210*yScale&&upY<=300*yScale){
	        	// Two-step cycle: the plank kick raises kickCounter to 1, and kick-and-slip resets
	        	// it to 0.
	        	if(kickCounter==0)
	        		playAnimation(KICKPLANK_BOARD,"kickplankboard_",R.raw.leg_rgt_plank);
	        	else if(kickCounter==1)
	        		playAnimation(KICK_AND_SLIP,"kicknslip_",R.raw.leg_rgt_slip);
	        	return true;
 	        }
	        else if(upX>=65*xScale&&upX<=84*xScale&&upY>=111*yScale&&upY<=176*yScale){
	        	// plankCounter 0 plays the fire one-shot and becomes 1; any other value plays the
	        	// unbreakable one and resets the counter.
	        	if(plankCounter==0)
	        		playAnimation(PLANKON_FIRE,"plankonfire_",R.raw.plankonfiresound);
	        	else
	        		playAnimation(PLANKON_UNBREAKFIRE,"unbrackplankfire_",R.raw.unbrackplankfiresound);
	        	return true;
 	        }
	        else if(upX>=5*xScale&&upX<=70*xScale&&upY>=50*yScale&&upY<=110*yScale){
	        	// Uses the same alternation as the plank region, driven by rajaniCounter.
	        	if(rajaniCounter==0)
	        		playAnimation(Rajani_knifeattack,"knifeattack_",R.raw.pic_rajni_knife);
	        	else
	        		playAnimation(Rajani_knifedef,"knifedefence_",R.raw.pic_rajni_knifedo);
	        	return true;

	        }
	        else if(upX>=177*xScale&&upX<=218*xScale&&upY>=50*yScale&&upY<=110*yScale){
	        	// Uses the same alternation, driven by hehoCounter.
	        	if(hehoCounter==0)
		    		playAnimation(HEHO_SLAPATTACK,"slapattack_",R.raw.pic_heehoo_slap);
		    	else
		    		playAnimation(HEHO_SLAPdef,"dodgedlapdttack_",R.raw.pic_heehoo_slapdo);
		    	return true;
	        }
	        else if(upX>=142*xScale&&upX<=153*xScale&&upY>=109*yScale&&upY<=169*yScale){
	        	playAnimation(POPSOUND,"popsound_",R.raw.hand_left_pop);
	        	return true;
	        }
	        // A tap outside every region is not consumed.
	        return false;	    	
      }


	    default:
	        return false;
	}		
	
}

	




	
	/**
	 * frames must be an animation-list drawable, since the background is cast to
	 * AnimationDrawable; the sound id selects animationState. Audio 0, or any id not listed, is
	 * treated as idle: it starts blinkCountUpdater and clears isRepeating, even if a sound was
	 * started above.
	 */
	private void frameAnimation(int frames,int audioRes){
		canvas.setBackgroundResource(frames);
		frameAnimation = (AnimationDrawable) canvas.getBackground();
		frameAnimation.start();
		if(audioRes!=0){
			mediaPlayer=MediaPlayer.create(this, audioRes);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			isRepeating=true;
		}
		// Any earlier idle countdown is interrupted; only the idle branch below starts a new one,
		// so loops run without it.
		if(bThread!=null&&bThread.isAlive())
			bThread.interrupt();
		switch(audioRes){
			case R.raw.btn_dopunch_rpt:
				animationState = FrameState.PUNCH;
				break;
			case R.raw.btn_hitplates_rpt:
				animationState = FrameState.PLATE;
				break;
			case R.raw.btn_lolipop_rpt:
				animationState = FrameState.LOLLIPOP;
				break;
			case R.raw.btn_lolipop_tpany_rpt:
				animationState = FrameState.CRYING_LOUD;
				break;
			case R.raw.btn_milk_rpt:
				animationState = FrameState.MILK;
				break;
			case R.raw.eye_multi_rpt:
				animationState = FrameState.SEARCH_EYE;
				break;
			case R.raw.ideal_sleep_rpt:
				animationState = FrameState.SLEEP;
				break;
			default:
				animationState = FrameState.NONE;
				bThread = null;
				bThread = new blinkCountUpdater();
				bThread.start();
				Log.e("IDLE ANIMATION LOG", "IDLE THREAD STARTED");
				isRepeating=false;	
				break;
		
		}
	}
	
	/**
	 * Stops the animation, the idle countdown and the sound; the recorder thread stops only when
	 * asked, so listen keeps recording while playAnimation and talk's completion stop it.
	 */
	private void stopFrameAnimation(boolean stopRecorderThread){
		if(frameAnimation!=null&&frameAnimation.isRunning())
			frameAnimation.stop();
		frameAnimation = null;
		if(bThread!=null&&bThread.isAlive())
			bThread.interrupt();
		bThread = null;
		if(stopRecorderThread){
			if(rThread!=null&&rThread.isAlive())
				rThread.interrupt();
			rThread = null;

		}
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	
    /**
     * Posted to the UI thread because it touches views and the player; shows a still image while
     * the recorder keeps running.
     */
    public void listen() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          stopFrameAnimation(false);
          canvas.setBackgroundResource(R.drawable.nodding_2);
        }
      });
    }
    
    /**
     * Plays the file at filePath under the talk animation. When playback completes, everything
     * including the recorder thread stops, and if the state is still TALK it becomes
     * FRAME_ANIMATION and the recorder and idle animation restart.
     */
    public void talk(final String filePath) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
           
			File file = new File(filePath);
			// MediaPlayer.create returns null if it cannot prepare the file, and the null checks
			// below cover that.
			if(file.exists()){
				mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(file));		
			}		
			
  			if(mediaPlayer!=null){
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopFrameAnimation(true);
						canvas.setBackgroundResource(R.drawable.default_1);
						if(testAndSetState(State.TALK, State.FRAME_ANIMATION,true)){			
							rThread = new recorderThread();
						 	rThread.start();
						 	frameAnimation(R.drawable.frames,0);
						}
					}
				});
  			}
  	    	canvas.setBackgroundResource(R.drawable.talk);
		    frameAnimation = (AnimationDrawable) canvas.getBackground();
		    frameAnimation.start();
		    if(mediaPlayer!=null)
		    	mediaPlayer.start();
          }
        });
      }
    
	public synchronized State getState() {
	    return state;
	}
	
	/**
	 * With equalityTest true, it sets setState only when the current state equals testState; with
	 * it false, only when the current state differs from testState and is not INTERRUPTED. It
	 * returns whether it set the state. Example: playAnimation's (RUNNING, RUNNING, false) claims
	 * RUNNING from FRAME_ANIMATION, TALK or LISTEN, but returns false while RUNNING or
	 * INTERRUPTED.
	 */
	public synchronized boolean testAndSetState(State testState, State setState, boolean equalityTest){
		State currentState = getState();
		if(currentState!=testState){
			if(equalityTest||currentState == State.INTERRUPTED){
				return false;
			}
			state = setState;
			return true;
		}else if(equalityTest){
			state = setState;
			return true;
		}
		return false;
	}
	
	 /**
	  * Idle countdown that sleeps 880 ms up to BLINK_THRESHOLD times while the state stays
	  * FRAME_ANIMATION, then asks the UI thread for the next idle animation. An interrupt during
	  * sleep throws and ends the thread; a state change ends it at the next check.
	  */
	 class blinkCountUpdater extends Thread {

		@Override
		public void run() {
			int blinkCounter=0;

			while (blinkCounter < BLINK_THRESHOLD&&!isInterrupted()) {
				try {
					if(RTB_MainActivity.this.getState()==RTB_MainActivity.State.FRAME_ANIMATION){
						sleep(880);
						Log.e("IDLE THREAD LOG", "blinkCounter : "+blinkCounter);				
						++blinkCounter;
					} 	
					else{
						Log.e("IDLE THREAD LOG", "STATE IS NOT BREATH THREAD RETURNED");				
						return;
					}
				} catch (Exception e) {
					Log.e("IDLE THREAD LOG", "IDLE THREAD INTERRUPTED");				
					return;
				}	
			}
			Log.e("IDLE THREAD LOG", "blinkCounter : "+blinkCounter);				
			Log.e("IDLE THREAD LOG", "BLINK_THRESHOLD : "+BLINK_THRESHOLD);	
			// Also reached when the thread is interrupted between sleeps, so both the count and
			// the interrupt flag are checked.
			if(blinkCounter==BLINK_THRESHOLD&&!isInterrupted()){
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
						playIdleAnimation();
				}
			});
			}
		}

	}
	 
	 /**
	  * Rechecks the state on the UI thread because it may have changed after the countdown ended.
	  */
	 private void playIdleAnimation() {
			if(getState()==State.FRAME_ANIMATION){
			if(idleCounter==0){
				idleCounter=1;
				playAnimation(IDLE_TEETH,"idealteeth_",R.raw.ideal_teeth);
			}else if(idleCounter==1){
				idleCounter=2;
				playAnimation(IDLE_FART,"idealfart_",R.raw.fart_medium);
			}else if(idleCounter==2){
				idleCounter=0;
				playAnimation(IDLE_SLEEP,"idealsleeping_",R.raw.ideal_sleep);
			}
		}
	}
	
	 /**
	  * Plays drawables named resourceName plus 1 up to frameCount at 80 ms each, then default_1;
	  * for example, SINGLE_EYE (6) shows single_1 to single_6 and then default_1, seven updates
	  * over about 560 ms.
	  */
	 class animationThread extends Thread{
		 int frameCount;
		 String resourceName;
		 int soundId;
		 
		 public animationThread(int frameCount, String resourceName, int soundId) {
			 this.frameCount = frameCount;
			 this.resourceName = resourceName;
			 this.soundId = soundId;
		}
		 
			@Override
			public void run() {
				for(int frame=1;frame<=frameCount+1&&!isInterrupted();frame++){
					final int frameId;
					if(frame>frameCount)
							frameId = R.drawable.default_1;
					else{
						// getIdentifier returns 0 when no drawable has that name, and a 0
						// background clears the image for that frame.
						frameId =  resource.getIdentifier(resourceName+frame, "drawable", getPackageName());
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							canvas.setBackgroundResource(frameId);
							// On the final frame the one-shot sound is released and RUNNING
							// becomes FRAME_ANIMATION; if the state has changed in the meantime,
							// for example to INTERRUPTED by pause, nothing further happens.
							if(frameId==R.drawable.default_1){
								if(mediaPlayer!=null){
									mediaPlayer.release();
									mediaPlayer = null;
								}
								if(testAndSetState(RTB_MainActivity.State.RUNNING, RTB_MainActivity.State.FRAME_ANIMATION, true)){
									
									// The one-shot's sound id picks the loop to enter; milk and
									// milk-no both enter the milk loop, so a missed milk tap
									// repeats it. Any other sound returns to idle and restarts the
									// recorder thread that playAnimation stopped.
									switch(soundId){
										case R.raw.btn_dopunch_strt:
											frameAnimation(R.drawable.dogepunch,R.raw.btn_dopunch_rpt);
											break;
										case R.raw.btn_hitplates:
											frameAnimation(R.drawable.hitplatesrepeat,R.raw.btn_hitplates_rpt);
											break;
										case R.raw.btn_lolipop:
											frameAnimation(R.drawable.lolipop,R.raw.btn_lolipop_rpt);
											break;
										case R.raw.btn_lolipop_tpany:
											frameAnimation(R.drawable.cryingloud_repeat,R.raw.btn_lolipop_tpany_rpt);
											break;
										case R.raw.eye_multi:
											frameAnimation(R.drawable.eye,R.raw.eye_multi_rpt);
											break;
										case R.raw.ideal_sleep:
											frameAnimation(R.drawable.sleeprepeat,R.raw.ideal_sleep_rpt);
											break;
										case R.raw.btn_milk:
										case R.raw.btn_milk_no:
											frameAnimation(R.drawable.milk,R.raw.btn_milk_rpt);
											break;
										default:
											if(rThread==null){				
												rThread = new recorderThread();
											 	rThread.start();
											 	}
											 	frameAnimation(R.drawable.frames,0);
											 	break;
									}
								}
							}
							
						}
					});
					
					try {
						sleep(80);
					} catch (InterruptedException e) {
						// RUNNING may belong to the animation that interrupted this one, and pause()
						// sets INTERRUPTED itself.
						testAndSetState(RTB_MainActivity.State.RUNNING, RTB_MainActivity.State.INTERRUPTED, false);
						return;
					}
				}
				// Reached after the final frame, or when the thread is interrupted outside its
				// sleep.
				if(isInterrupted())
					testAndSetState(RTB_MainActivity.State.RUNNING, RTB_MainActivity.State.INTERRUPTED, false);
				return;
				}	
	 }
	 
	 /**
	  * Claims RUNNING first so that taps and idle callbacks cannot start a second one-shot, and
	  * drops the request if the claim fails. It then stops the current animation, sound, idle
	  * countdown and recorder thread, hides the panels, updates the counter keyed by soundId, and
	  * starts the sound and the frame thread.
	  */
	 private void playAnimation(int frameCount,String resourceName,int soundId)
	 {	
		if(testAndSetState(State.RUNNING, State.RUNNING,false)){
			stopFrameAnimation(true);
			rlLeft.setVisibility(View.INVISIBLE);
			rlRight.setVisibility(View.INVISIBLE);
			// An earlier frame thread can still be alive after it gave up RUNNING, during its last
			// 80 ms sleep.
			if(aThread!=null&&aThread.isAlive())
				aThread.interrupt();
			aThread = null;
			switch(soundId){
			case R.raw.btn_dopunch_strt:
				BUTTONPUNCHCounter++;
				break;
			case R.raw.btn_hitpunch:
				BUTTONPUNCHCounter=0;
				break;
			case R.raw.btn_hitplates:
				BUTTONPLATESCounter=0;
				break;
			case R.raw.btn_doplatesatk:
				BUTTONPLATESCounter++;
				break;
			case R.raw.eye_single:
				eyeCounter++;
				break;	
			case R.raw.eye_multi:
				eyeCounter=0;
				break;
			case R.raw.fart_slnt:
				TummyCounter=0;
				break;	
			case R.raw.fart_long:
			case R.raw.fart_medium:
			case R.raw.fart_shrt:
				TummyCounter++;
				break;
			case R.raw.pic_rajni_knifedo:
				rajaniCounter=0;
				break;
			case R.raw.pic_rajni_knife:
				rajaniCounter++;
				break;
			case R.raw.pic_heehoo_slapdo:
				hehoCounter=0;
				break;
			case R.raw.pic_heehoo_slap:
				hehoCounter++;
				break;
			case R.raw.plankonfiresound:
				plankCounter++;
				break;
			case R.raw.unbrackplankfiresound:
				plankCounter=0;
				break;
			case R.raw.leg_rgt_plank:
				kickCounter++;
				break;
			case R.raw.leg_rgt_slip:
				kickCounter=0;
				break;
			default:
				break;
			
			}	
			// The one-shot sound is not looped; animationThread releases it on the final frame.
			mediaPlayer=MediaPlayer.create(this, soundId);
			mediaPlayer.start();
			aThread = new animationThread(frameCount, resourceName, soundId);
			aThread.start();
		}
			
	}


	/**
	 * Starts recording from INITIALIZING, or resets and restarts the recorder from STOPPED; any
	 * other state is left as it is, and a null or ERROR recorder is only logged.
	 */
	class recorderThread extends Thread{
		
		@Override
		public void run() {
			recorder = AudioRecorder.getInstance(RTB_MainActivity.this);
			if(recorder!=null&&recorder.getState()!= AudioRecorder.State.ERROR){
				if (recorder.getState()==AudioRecorder.State.INITIALIZING){
					Log.i("AUDIO RECORDER", "State is INITIALIZING");
					recorder.prepare();
					recorder.start();
				}
				else if(recorder.getState()==AudioRecorder.State.STOPPED)
				{
					recorder.reset();
					recorder.prepare();
					recorder.start();
				}	
			}
			else{
				Log.e("AUDIO RECORDER", "Recorder is not initialised");		  	    	
			}	
				

		}
	}
	

}
