package com.cydalin.wieiee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class second_Activity extends Activity {

	/**
	 * The ACTION_DOWN position is kept here so that ACTION_UP can measure how far the finger
	 * travelled and tell a swipe from a tap.
	 */
	private float downX = 0, downY = 0, upX, upY;
	int position;

	ImageView imgB;
	AnimationDrawable frameAnimation;
	AdView adView;

	Button next, next1, infobtn, rightPalmButton, pant, bottlemilk, lollipop, coconut,
	punch, plates, btnmilk, buybtn, ratebtn, audiobtn;
	MediaController mc;
	MediaPlayer mp;
	Resources res;
	/**
	 * Only fireCnt, hehoCnt, rajaniCnt and rlegCnt (tap regions) and punchCnt and dodgeCnt
	 * (buttons) are toggled later. Each flips between 0 and 1, so successive uses alternate
	 * between two reactions.
	 */
	int rajaniCnt,fireCnt,pantCnt,dodgeCnt,hehoCnt,platesCnt,punchCnt,tommyCnt,rlegCnt,concreteCnt;
	/**
	 * max is the frame count of the next sequence (frames 1 to max). counter cycles the four fart
	 * reactions, and idlecount counts toBlink steps toward the next idle animation.
	 */
	int max, counter, idlecount,recordCounter,vdcomplete;
	/**
	 * xScale and yScale map the 240x320 layout grid to screen pixels. For example, on a 480x800
	 * screen xScale is 2.0 and yScale is 2.5, so grid point (82, 53) becomes pixel (164, 132.5).
	 */
	double yScale, xScale, id, swipetop,scale;
	/**
	 * MyTh.run checks dplates, dpunch, milk, sleep, crylolipop and loli in that order after a
	 * sequence ends, and the first one set chooses a looping animation. isRepeating then holds
	 * true until a tap plays the closing sequence.
	 */
	boolean dplates, milk, loli, sleep,
	crylolipop,isTrouser,dpunch,canTouch,isRepeating,isIdle,isPaused,isPlaying;
	String imgString;
	RelativeLayout rl, rl2;
	/**
	 * count counts eye taps, and the value 4 turns on the eye loop. quietRecordings counts
	 * recordings since the last toBlink that never got loud.
	 */
	int count,quietRecordings;
	/**
	 * loudPolls counts update polls in the current recording whose peak exceeded maxThreshold.
	 * nodAnimationCounter lets the writer thread switch to the nodding frame only on its first
	 * loud buffer.
	 */
	private int loudPolls = 0,nodAnimationCounter;
	/**
	 * Holds the number of PCM bytes appended after the 44-byte WAV header. closeFile writes it
	 * into the header and then zeroes it.
	 */
	private int payloadSize = 0;
	/**
	 * Holds the largest sample read since update last cleared it. The recording thread writes it,
	 * and the main thread reads it through update.
	 */
	private int lastLevel = 0;
	AudioManager mAudioManager;
	/**
	 * These constants describe 16-bit mono PCM at 44100 Hz and are shared by AudioRecord and the
	 * WAV header. They give a byte rate of 44100 * 1 * 16 / 8 = 88200 and a block align of 2.
	 */
	private static final int RECORDER_BPP = 16;
	private static final String RECORDER_INPUT_FILE = "input.wav";
	private static final String RECORDER_OUTPUT_FILE = "output.wav";
	private static final int RECORDER_SAMPLERATE = 44100;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Holds the smallest AudioRecord buffer for that format, and it is also the number of bytes
	 * read per loop in writeAudioDataToFile.
	 */
	private int bufferSize = 0;
	AudioRecord recorder = null;
	MyTh animThread;
	/**
	 * A touch counts as a swipe only when it travels more than this many pixels horizontally,
	 * whatever the screen size.
	 */
	static final int MIN_DISTANCE = 100;
	/**
	 * Samples are signed 16-bit values, so this peak threshold is only meaningful between 0 and
	 * 32767.
	 */
	private int maxThreshold;
	static final String logTag = "At Recorder";
	/**
	 * getInputFile sets this directory, and playRecording later builds both the input and the
	 * output paths from it.
	 */
	private String cacheFileDir;
	/**
	 * The open WAV file has this lifecycle: prepareInputFile reopens it and writes a header,
	 * writeAudioDataToFile appends samples, and closeFile patches the sizes and closes it.
	 */
	private RandomAccessFile randomAccessWriter;
	Random random;
	int idleAnimCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// #Parse
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Registers this activity for Parse push callbacks, saves the installation in the
        // background and records the app open from the launching intent.
        PushService.setDefaultPushCallback(this, second_Activity.class);
        ParseInstallation.getCurrentInstallation().saveInBackground();
        ParseAnalytics.trackAppOpened(getIntent());
        // #Parse finish

		dodgeCnt=0;tommyCnt=0;fireCnt=0;rajaniCnt=0;hehoCnt=0;punchCnt=0;platesCnt=0;pantCnt=0;rlegCnt=0;concreteCnt=0;isRepeating=false;idleAnimCnt=0;
		isPaused=false;vdcomplete=0;
		adView = (AdView) findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		// Requests a banner ad for the view declared in the layout.
		adView.loadAd(re);

		// Creates an initial player. Every reaction stops and releases mp before assigning the
		// player that MyTh will start.
		mp = MediaPlayer.create(this, R.raw.halfsecsound);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets the music stream to volume index 10 with no UI flags and routes audio to the
		// speaker.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		audioManager.setSpeakerphoneOn(true);
		// Stores var1 = 5 on every launch. The idle runnable enables the microphone only when it
		// reads exactly 5, and any other value skips recording.
		SharedPreferences settings2 = getApplicationContext().getSharedPreferences("MyPreferences",MODE_PRIVATE);
		SharedPreferences.Editor editor2 = settings2.edit();
		editor2.putInt("var1", 5);
		editor2.commit();
		vdcomplete=1;
		canTouch=true;
		// This default is replaced in onResume by the stored preference before the idle cycle
		// first records.
		maxThreshold=6000;
		// If this size is unusable, the AudioRecord constructor in startRecording fails, and that
		// failure is caught there.
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
					RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);

		canTouch = true;
		loli = false;
		scale = 1.00;
		sleep = false;
		dplates = false;
		counter = 0;
		milk = false;
		dpunch = false;
		crylolipop = false;
		count = 0;
		idlecount = 0;
		random = new Random();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// The screen size in pixels drives the touch-zone scaling below.
		wm.getDefaultDisplay().getMetrics(metrics);
		float screenWidth = metrics.widthPixels;
		float screenHeight = metrics.heightPixels;
		Log.i("hello=:", " screenWidth" + screenWidth);
		Log.i("hello=:", " screenHeight" + screenHeight);

		rl = (RelativeLayout) findViewById(R.id.linearLayout1);
		rl.requestLayout();
		rl.bringToFront();
		rl2 = (RelativeLayout) findViewById(R.id.linearLayout2);
		rl2.requestLayout();
		rl2.bringToFront();

		// touch zones are laid out on a 240x320 grid and scaled to the screen
		yScale = screenHeight / 320.0;
		xScale = screenWidth / 240.0;
		swipetop = screenHeight / 5.0;
		res = getResources();

		next = (Button) findViewById(R.id.Button01);

		imgB = (ImageView) findViewById(R.id.IView);

		imgB.setBackgroundResource(R.drawable.default_1);

		// Button02 gets btnClick here, but the infobtn listener set further down replaces it,
		// because a view keeps only its last click listener.
		Button b1 = (Button) findViewById(R.id.b1);
		b1.setOnClickListener(btnClick);
		Button b2 = (Button) findViewById(R.id.b2);
		b2.setOnClickListener(btnClick);
		Button b3 = (Button) findViewById(R.id.b3);
		b3.setOnClickListener(btnClick);
		Button b4 = (Button) findViewById(R.id.b4);
		b4.setOnClickListener(btnClick);
		Button b5 = (Button) findViewById(R.id.b5);
		b5.setOnClickListener(btnClick);
		Button b6 = (Button) findViewById(R.id.Button02);
		b6.setOnClickListener(btnClick);

		final Button next = (Button) findViewById(R.id.Button01);

		// Hides both menus and stops the blink, the recorder and the sound before opening Share.
		// canTouch stays false until onResume sets it again on return.
		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (canTouch && !isRepeating) {
					if (rl.isShown()) {
						rl.setVisibility(-1);
					}
					if (rl2.isShown()) {
						rl2.setVisibility(-1);
					}
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					canTouch=false;
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
					}

					Intent myIntent = new Intent(v.getContext(), Share.class);
					startActivityForResult(myIntent, 0);

				}
			}

		});

		infobtn = (Button) findViewById(R.id.Button02);

		// Follows the same stop steps as the share button, then opens infoactivity.
		infobtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (canTouch && !isRepeating) {
					if (rl.isShown()) {
						rl.setVisibility(-1);
					}
					if (rl2.isShown()) {
						rl2.setVisibility(-1);
					}
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					canTouch=false;
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
					}

					Intent myIntent = new Intent(v.getContext(), infoactivity.class);
					startActivityForResult(myIntent, 0);

				}
			}

		});


		rightPalmButton = (Button) findViewById(R.id.Button03);

		// Toggles the rl2 panel and always hides rl, so at most one panel is shown. leftPalmButton
		// below does the mirror image.
		rightPalmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (canTouch && !isRepeating) {
					if (rl.isShown()) {
						rl.setVisibility(-1);
					}
					if (rl2.isShown()) {
						rl2.setVisibility(-1);
					} else {
						rl2.setVisibility(1);
					}

				}
			}

		});



		ratebtn = (Button) findViewById(R.id.Button12);

		// Releases mp and sets it to null before leaving, then opens the store listing through a
		// market URI.
		ratebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (canTouch && !isRepeating) {
					if (rl2.isShown()) {
						rl2.setVisibility(-1);
					}
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					canTouch=false;
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp = null;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cydalin.wieiee"));
					startActivity(intent);


				}
			}

		});
		buybtn = (Button) findViewById(R.id.buy);

		// Follows the same stop and release steps as ratebtn, then opens mainActivity.
		buybtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (canTouch && !isRepeating) {
					if (rl2.isShown()) {
						rl2.setVisibility(-1);
					}
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					canTouch=false;
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp = null;
					Intent myIntent = new Intent(v.getContext(), mainActivity.class);
					startActivityForResult(myIntent, 0);

				}
			}
		});
		final Button leftPalmButton = (Button) findViewById(R.id.button1);
		leftPalmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// it was the 1st button
				if (canTouch && !isRepeating) {
					if (rl2.isShown()) {
						rl2.setVisibility(-1);
					}
					if (!rl.isShown()) {
						rl.setVisibility(1);
					} else {
						rl.setVisibility(-1);
					}

				}
			}
		});


		// Starts the idle cycle. onResume, which runs right after onCreate, calls toBlink again,
		// so start-up counts two blink steps.
		toBlink();

	}

	/**
	 * Starts a MyTh with the prefix in imgString, so the caller must have set max, mp and
	 * imgString first.
	 */
	void playAnimation() {

		animThread = null;
		animThread = new MyTh();
		animThread.toDo(imgString);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x, y;
		if (canTouch) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		// Any release hides both menus. The travel since ACTION_DOWN then decides between a swipe
		// and a tap.
		case MotionEvent.ACTION_UP:
			if (rl.isShown()) {
				rl.setVisibility(-1);
			}
			if (rl2.isShown()) {
				rl2.setVisibility(-1);
			}
			upX = event.getX();
			upY = event.getY();
			// deltaX is down minus up, so a rightward drag is negative. For example, down at 100
			// and up at 300 gives -200, whose magnitude exceeds 100, so the first branch plays
			// btn_pulintlft_ for 31 frames.
			float deltaX = downX - upX;
			float deltaY = downY - upY;
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {

					if (canTouch && !isRepeating) {
						y = (int) event.getY();

						if (frameAnimation.isRunning()) {
							frameAnimation.stop();
						}
						if (recorder!=null) {
							if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
								recorder.stop();
								recorder = null;
								handler2.removeCallbacks(update);
							}
							recorder.release();
						}
						if (mp != null) {
							if (mp.isPlaying())
								mp.stop();
							mp.release();
						}
						mp=null;
						animThread = null;
						animThread = new MyTh();
						canTouch = false;
						max=31;
						mp = MediaPlayer.create(this, R.raw.btn_pulin);
						animThread.toDo("btn_pulintlft_");

					}
				} else if (deltaX > 0) {

					if (canTouch && !isRepeating) {

						if (frameAnimation.isRunning()) {
							frameAnimation.stop();
						}
						if (recorder!=null) {
							if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
								recorder.stop();
								recorder = null;
								handler2.removeCallbacks(update);
							}
							recorder.release();
						}
						if (mp != null) {
							if (mp.isPlaying())
								mp.stop();
							mp.release();
						}
						mp=null;
						canTouch = false;
						animThread = null;
						animThread = new MyTh();
						y = (int) event.getY();
						max=30;
						mp = MediaPlayer.create(this, R.raw.btn_pulin);
						animThread.toDo("btn_pulintrgt_");

					}
				}

			} else {

				 x = (int) event.getX();
				 y = (int) event.getY();
				 Log.e("msg:=", "x="+x+"y="+y);
				 // While a loop runs, a tap plays that loop's closing sequence. The checks follow
				 // MyTh.run's flag order, and each branch clears its flag first so MyTh returns to
				 // toBlink afterwards.
				 if (isRepeating) {

					 if (dplates) {

						 if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
						 if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
						}
						mp=null;
						canTouch=false;
						dplates=false;
						max=8;
						animThread = null;
						animThread=new MyTh();
						mp = MediaPlayer.create(this, R.raw.btn_hitplates_end);
						animThread.toDo("tapanywhere_");

						 break;
					 }
					 if (dpunch) {
						 if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
						 if (mp != null) {
								if (mp.isPlaying())
									mp.stop();
								mp.release();
								}
							mp=null;
							canTouch=false;
							dpunch=false;
							max=16;
							animThread = null;
							animThread=new MyTh();
							mp = MediaPlayer.create(this, R.raw.btn_dopunch_end);
							animThread.toDo("dopunchtap_");
							break;

					 }
					 if (milk) {
						 x = (int) event.getX();
						 y = (int) event.getY();
						 if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
						 if (mp != null) {
								if (mp.isPlaying())
									mp.stop();
								mp.release();
								}
							mp=null;
							// Only a tap inside grid box x 79 to 120, y 85 to 117 ends the milk
							// loop; on a 480x800 screen that is x 158 to 240, y 212.5 to 292.5.
							// Elsewhere milk stays true, so MyTh restarts the milk loop after
							// btn_milk_no_.
							if ( x >= 79*xScale
									&& x <= 120*xScale

									&& y >= 85*yScale && y <= 117*yScale) {
						milk = false;
						canTouch=false;
						max=32;
						animThread = null;
						if (mp != null) {
							if (mp.isPlaying())
								mp.stop();
							mp.release();
						}
						mp=null;
						mp = MediaPlayer.create(this, R.raw.btn_milk_end);
						animThread = new MyTh();
						animThread.toDo("btn_milk_tap_");
						break;
					} else {
						canTouch=false;
						max=14;
						animThread=null;
						mp=null;
						animThread=new MyTh();
						mp = MediaPlayer.create(this, R.raw.btn_milk_no);
						animThread.toDo("btn_milk_no_");
						break;
					}
					 }
					 if (sleep) {
						 if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					canTouch=false;
					sleep=false;
					max=44;
					animThread=null;
					animThread = new MyTh();
					mp=null;
					mp=MediaPlayer.create(this, R.raw.ideal_sleep_end);
					animThread.toDo("idealsleepingtap_");
					break;

				}
					 if (crylolipop) {
						 if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					canTouch=false;
					crylolipop = false;
					max=3;
					animThread=null;
					animThread=new MyTh();
					mp=null;
					mp = MediaPlayer.create(this, R.raw.btn_lolipop_tpany_end);
					animThread.toDo("lolitpanycrydef_");
					break;
				}
					 if (loli) {
						 x = (int) event.getX();
						 y = (int) event.getY();
							if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					// A tap inside grid box x 155 to 205, y 40 to 70 plays the eating ending.
					// Anywhere else sets crylolipop, so the crying start is followed by the crying
					// loop, which the next tap ends.
					if ( x >= 155*xScale
							&& x <= 205*xScale

							&& y >= 40*yScale && y <= 70*yScale) {
				  // eating ending
						canTouch=false;
						loli = false;
						max=23;
						animThread=null;
						animThread=new MyTh();
						mp=null;
						mp = MediaPlayer.create(this, R.raw.btn_lolipop_eatend);
						animThread.toDo("lolipoptploli_");
						break;
			} else {
				// crying start
				canTouch=false;
				loli = false;
				crylolipop=true;
				max=7;
				animThread=null;
				animThread=new MyTh();
				mp = MediaPlayer.create(this, R.raw.btn_lolipop_tpany);
				animThread.toDo("lolipoptpanycry_");
				break;

			}
				}
					 // count is reset here so that MyTh goes back to toBlink instead of restarting
					 // the eye loop.
					 if (count == 4) {
							// for eye end sound touch
						 if (frameAnimation.isRunning()) {
							 frameAnimation.stop();
						 }

							if (recorder!=null) {
								if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
									recorder.stop();
									recorder = null;
									handler2.removeCallbacks(update);
									}
								recorder.release();
							}
							if (mp != null) {
								if (mp.isPlaying())
									mp.stop();
								mp.release();
							}
							mp=null;
							canTouch=false;
							count=0;
							max=27;
							animThread=null;
							animThread=new MyTh();
							mp = MediaPlayer.create(this, R.raw.eye_multi_end);
							animThread.toDo("eyetapa_");
							break;
						}
				 }
				else {
					// The regions are tested in order, and the first match wins. For example, grid
					// point (83, 115) lies in both the eye box and the fire-plank box, and the eye
					// reaction plays.
					if (canTouch) {
				 x = (int) event.getX();
				 y = (int) event.getY();
				isRepeating=false;
				if ( x >= 82*xScale
						&& x <= 136*xScale
						&& y >= 53*yScale
						&& y <= 124*yScale) {
				if (frameAnimation.isRunning()) {
							frameAnimation.stop();
						}
				if (recorder!=null) {
					if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
						recorder.stop();
						recorder = null;
						handler2.removeCallbacks(update);
						}
					recorder.release();
						}
				if (mp != null) {
					if (mp.isPlaying())
						mp.stop();
					mp.release();
				}
				mp=null;
				canTouch=false;
				 // Eye taps 1 to 3 play single_ for 6 frames. The fourth plays eye_ for 19 frames
				 // and leaves count at 4, which makes MyTh start the eye loop.
				 count++;
				if (count < 4) {
					canTouch=false;
					max=6;
					// reaction for single tap for eyes
					animThread=null;
					animThread=new MyTh();
					mp = MediaPlayer.create(this, R.raw.eye_single);
					animThread.toDo("single_");
				} else {
					// sound for the fourth eye touch
					max=19;
					animThread=null;
					animThread=new MyTh();
					mp = MediaPlayer.create(this, R.raw.eye_multi);
					animThread.toDo("eye_");
				}
					break;
			// eye end
				} else if (x >= 130*xScale
						&& x <= 180*xScale
						&& y >= 210*yScale
						&& y <= 300*yScale) {
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
							}
						recorder.release();
									}
					canTouch=false;

					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					animThread=null;
					animThread=new MyTh();
					max=23;
					mp = MediaPlayer.create(this, R.raw.leg_lft_slipper);
					animThread.toDo("throughslippers_");

					 break;
				} else if ( x >= 86*xScale
						&& x <= 113*xScale
						&& y >= 210*yScale
						&& y <= 300*yScale) {
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					canTouch=false;
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					animThread=null;
					animThread=new MyTh();
					// rlegCnt alternates, so odd taps play kickplankboard_ and even taps play
					// kicknslip_.
					if (rlegCnt==0) {
						// reaction for right leg climbing on plank
						rlegCnt++;
						max=32;
						mp = MediaPlayer.create(this, R.raw.leg_rgt_plank);
						animThread.toDo("kickplankboard_");
					} else if(rlegCnt==1) {
						// reaction for right leg kick and slip
						rlegCnt=0;
						max=60;
						mp = MediaPlayer.create(this, R.raw.leg_rgt_slip);
						animThread.toDo("kicknslip_");

					}
					break;
					// fart start
				} else if ( x >= 109*xScale
						&& x <= 126*xScale
						&& y >= 130*yScale
						&& y <= 193*yScale) {
					// counter makes taps 1, 2 and 3 play the long, medium and short sequences. The
					// fourth plays the silent one and resets counter to 0, so the fifth tap starts
					// over.
					counter++;
					canTouch=false;
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					animThread=null;
					animThread=new MyTh();
					if (counter == 1) {
						max=45;
						mp = MediaPlayer.create(this, R.raw.fart_long);
						animThread.toDo("fartlong_");
					} else if (counter == 2) {
						max=27;
						mp = MediaPlayer.create(this, R.raw.fart_medium);
						animThread.toDo("idealfart_");
					} else if (counter == 3) {
						max=43;
						mp = MediaPlayer.create(this, R.raw.fart_shrt);
						animThread.toDo("fartshort_");
					} else {
						counter = 0;
						max=33;
						mp = MediaPlayer.create(this, R.raw.fart_slnt);
						animThread.toDo("fartsilent_");
					}
					break;
					// fart end
					// for fire plank start
				} else if (x >= 65*xScale
						&& x <= 84*xScale
						&& y >= 111*yScale
						&& y <= 176*yScale) {
					canTouch=false;
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();
					}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
									// fireCnt alternates between the plankonfire_ and
									// unbrackplankfire_ sequences.
									if (fireCnt==0) {
										fireCnt++;
										canTouch=false;
										max=29;
										animThread=null;
										animThread=new MyTh();
										mp = MediaPlayer.create(this, R.raw.plankonfiresound);
										animThread.toDo("plankonfire_");

									} else {
										fireCnt=0;
										canTouch=false;
										max=35;
										animThread=null;
										animThread=new MyTh();
										mp = MediaPlayer.create(this, R.raw.unbrackplankfiresound);
										animThread.toDo("unbrackplankfire_");

									}
									break;
								// for fire plank end
				} else if (x >= 177*xScale
						&& x <= 218*xScale
						&& y >= 50*yScale
						&& y <= 110*yScale) {
					canTouch=false;
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();

					}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
										// hehoCnt alternates between the slap attack and the
										// dodge.
										if (hehoCnt==0) {
											hehoCnt++;
											max=42;
											animThread=null;
											animThread=new MyTh();
											mp = MediaPlayer.create(this, R.raw.pic_heehoo_slap);
											animThread.toDo("slapattack_");
											break;
										} else {
											hehoCnt=0;
											canTouch=false;
											max=33;
											animThread=null;
											animThread=new MyTh();
											mp = MediaPlayer.create(this, R.raw.pic_heehoo_slapdo);
											animThread.toDo("dodgedlapdttack_");
											break;
										}

									// for heeho end

				} else if (x >= 5*xScale
						&& x <= 70*xScale
						&& y >= 50*yScale
						&& y <= 110*yScale) {

					canTouch=false;
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();

					}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
										// rajaniCnt alternates between the knife attack and the
										// defence.
										if (rajaniCnt==0) {
											rajaniCnt++;
											max=42;
											animThread=null;
											animThread=new MyTh();
											mp = MediaPlayer.create(this, R.raw.pic_rajni_knife);
											animThread.toDo("knifeattack_");
											break;
										} else {

											rajaniCnt=0;
											max=52;
											animThread=null;
											animThread=new MyTh();
											mp = MediaPlayer.create(this, R.raw.pic_rajni_knifedo);
											animThread.toDo("knifedefence_");
											break;
										}
									}

				else if (x >= 142*xScale
						&& x <= 153*xScale
						&& y >= 109*yScale
						&& y <= 169*yScale) {
					canTouch=false;
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							recorder = null;
							handler2.removeCallbacks(update);
						}
						recorder.release();

					}
					if (mp != null) {
						if (mp.isPlaying())
							mp.stop();
						mp.release();
					}
					mp=null;
					// This region has a single reaction with no counter.
					max=14;
					animThread=null;
					animThread=new MyTh();
					mp = MediaPlayer.create(this, R.raw.hand_left_pop);
					animThread.toDo("popsound_");

				}
				}
					}
			}
			break;
		}
		}
		// Every event is reported as consumed, including those ignored while canTouch is false.
		return true;
	}


	/**
	 * Idle cycle. The first two calls after a reset show the blink frames and schedule a mic check
	 * 300 ms later. The third call plays an idle animation and resets idlecount. The idle
	 * animations rotate by idleAnimCnt: 0 is fart, 1 is sleeping, 2 is teeth, then back to 0. The
	 * sleeping one sets sleep so that a tap or a button wakes the character.
	 */
	void toBlink() {

	    Log.e("msg:", "in to Blink");
		// Resetting quietRecordings here gives each blink step its own budget of quiet recordings.
		quietRecordings=0;

		idlecount++;
		if (idlecount < 3) {
		Log.e("msg:", "in to Blink part cnt="+idleAnimCnt);

		isIdle=false;
		// Frames are set on the UI thread because toBlink is also called from MyTh's worker thread
		// and from update.
		runOnUiThread(new Runnable() {
			public void run() {
				imgB.setBackgroundResource(R.drawable.frames);
				frameAnimation = (AnimationDrawable) imgB.getBackground();
				frameAnimation.start();
					}
				});
		recordCounter = 0;
		scale = 1.00;
		Log.e("msg:", "calling of startRecording");
		// After 300 ms the runnable decides whether to record, or else takes the next blink step.
		handler.postDelayed(runnable, 300);
		} else {
			Log.e("msg:", "in to Blink ideal part cnt="+idleAnimCnt);

			isIdle=true;
			if (frameAnimation != null) {
				if (frameAnimation.isRunning()) {
					frameAnimation.stop();
				}
			}
			canTouch=false;
			idlecount=0;

			// The old player is released before a new one is created, so two players never remain
			// held at once.
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
				mp = null;
			}
			if (idleAnimCnt==0) {
				idleAnimCnt=1;
				canTouch=false;
				max=27;
				animThread=null;
				animThread=new MyTh();
				mp=MediaPlayer.create(this, R.raw.fart_medium);
				animThread.toDo("idealfart_");
			} else if (idleAnimCnt==1) {
				idleAnimCnt=2;
				canTouch=false;
				sleep=true;
				max=4;
				animThread=null;
				animThread=new MyTh();
				mp=MediaPlayer.create(this, R.raw.ideal_sleep);
			    animThread.toDo("idealsleeping_");
			} else if (idleAnimCnt==2) {
				idleAnimCnt=0;
				canTouch=false;
				max=12;
				animThread=null;
				animThread=new MyTh();
				mp=MediaPlayer.create(this, R.raw.ideal_teeth);
				animThread.toDo("idealteeth_");
			}
		}
	}



	/**
	 * Ignored while touches are blocked. While sleeping, any of these buttons only wakes the
	 * character. Otherwise recording and sound are stopped before the chosen reaction plays. b3
	 * and b4 alternate between two reactions, and the flags set here choose which repeat MyTh
	 * starts.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!canTouch)
				return;
			rl.setVisibility(-1);
			// While sleeping, any of these buttons plays only the wake-up sequence. Clearing
			// isRepeating lets the next tap be treated as an ordinary tap.
			if (sleep) {
				if (frameAnimation.isRunning()) {
					frameAnimation.stop();
				}
				if (mp != null) {
					if (mp.isPlaying())
						mp.stop();
					mp.release();
				}
				mp=null;
				canTouch=false;
				sleep=false;
				max=44;
				isRepeating=false;
				animThread=null;
				animThread=new MyTh();
				mp=null;
				mp=MediaPlayer.create(second_Activity.this, R.raw.ideal_sleep_end);
				animThread.toDo("idealsleepingtap_");
			} else {
				rl.setVisibility(-1);
				if (frameAnimation.isRunning()) {
					frameAnimation.stop();
				}
				if (recorder!=null) {
					if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
						recorder.stop();
						recorder = null;
						handler2.removeCallbacks(update);
					}
					recorder.release();
				}
				canTouch=false;
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.stop();

					}
					mp.release();
				}
				mp = null;
			// Each branch sets max, mp and imgString and then calls playAnimation. The flags set
			// here (milk, loli, dpunch, dplates) are what make MyTh start a loop afterwards, while
			// b1 returns straight to idle.
			if (v.getId() == R.id.b5) {
				milk = true;
				max=11;
				mp = MediaPlayer.create(second_Activity.this, R.raw.btn_milk);
				imgString = "btn_milk_";
				playAnimation();
			} else if (v.getId() == R.id.b1) {
				max=77;
				mp = MediaPlayer.create(second_Activity.this, R.raw.btn_coco);
				imgString = "btn_coco_";
				playAnimation();
			} else if (v.getId() == R.id.b2) {
				loli = true;
				max=14;
				mp = MediaPlayer.create(second_Activity.this, R.raw.btn_lolipop);
				imgString = "lolipop_";
				playAnimation();
			} else if (v.getId() == R.id.b3) {
				// The first press plays dopunch_ and sets dpunch, which leads to the dodge loop.
				// The second plays hitbypunches_ with no loop, and the press after that starts
				// over.
				if (punchCnt==0) {
					punchCnt++;
					max=33;
					dpunch=true;
					mp = MediaPlayer.create(second_Activity.this, R.raw.btn_dopunch_strt);
					imgString = "dopunch_";
				} else {
					punchCnt=0;
					max=74;
					mp = MediaPlayer.create(second_Activity.this, R.raw.btn_hitpunch);
					imgString = "hitbypunches_";
				}
				playAnimation();
			} else if (v.getId()==R.id.b4) {
				// The first press plays the dodge attack without a loop. The second plays
				// hitplates_ and sets dplates, so the plates loop follows.
				if (dodgeCnt==0) {
					dodgeCnt++;
					max=53;
					mp = MediaPlayer.create(second_Activity.this, R.raw.btn_doplatesatk);
					imgString = "dodgeplatesattack_";
				} else {
					dodgeCnt=0;
					dplates=true;
					max=17;
					mp = MediaPlayer.create(second_Activity.this, R.raw.btn_hitplates);
					imgString = "hitplates_";
				}
				playAnimation();

			}
		}
		}
	};

	/**
	 * Each reaction gets a fresh MyTh, because a Thread can be started only once. The instance
	 * keeps the drawable prefix and the running frame number.
	 */
	class MyTh extends Thread {
		int frame;
		String prefix;

		void toDo(String name) {
			prefix = name;
			// For reactions outside an idle animation, idlecount is zeroed, so a user action
			// restarts the count of blink steps before the next idle animation.
			if (!isIdle) {
				idlecount=0;
			}
			this.start();
		}

		@Override
		public void run() {
			mp.start();
			for (frame = 1; frame <= max; frame++) {
				// The frame is copied because the UI runnable runs later, when the loop variable
				// may already have advanced.
				final int shown = frame;
				try {
					runOnUiThread(new Runnable() {
						public void run() {
							// The drawable is looked up by name. For example, prefix fartlong_ and
							// frame 3 give fartlong_3, and with 80 ms per frame the 45-frame
							// sequence lasts about 3.6 seconds.
							String resName = prefix
									+ String.format("%d", shown);
							int frameId = res.getIdentifier(resName, "drawable",
									getPackageName());
							imgB.setBackgroundResource(frameId);
							// Touch is unblocked when the next-to-last frame appears, so a tap may
							// arrive just before the loop below finishes.
							if (shown == max-1) {
								canTouch=true;
							}
							}
					});
					Thread.sleep(80);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// After the last frame the flags decide between starting a loop and resuming the idle
			// cycle through toBlink.
			canTouch=true;
			if (dplates) {
				isRepeating=true;
				platesrepeat();
			} else if (dpunch) {
				isRepeating=true;
				dopunchrepeat();
			} else if (milk) {
				isRepeating=true;
				milkrepeat();
			} else if (sleep) {
				isRepeating=true;
				sleepingrepeat();
			} else if (crylolipop) {
				isRepeating=true;
				cryrepeat();
			} else if (loli) {
				isRepeating=true;
				lolirepeat();
			}else if (count == 4) {
				isRepeating=true;
				toeyerepeat();
			} else {
				isRepeating=false;
			toBlink();
			}

		}

	}

	/**
	 * Like MyTh it swaps a frame every 80 ms, but its loop stops before max, so it shows max - 1
	 * frames. It then opens the store listing.
	 */
	class MyTh2 extends Thread {
		int frame;
		String prefix;

		void toDo(String name) {
			canTouch=false;
			prefix = name;
			this.start();
		}

		@Override
		public void run() {
			for (frame = 1; frame < max; frame++) {
				if (frame == max-1) {
					canTouch=true;
				}
				try {
					Thread.sleep(80);
					runOnUiThread(new Runnable() {
						public void run() {
							String resName = prefix
									+ String.format("%d", frame);
							int frameId = res.getIdentifier(resName, "drawable",
									getPackageName());
							imgB.setBackgroundResource(frameId);
							if (frame == max-1) {
								canTouch=true;
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			canTouch=true;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cydalin.wieiee"));
			startActivity(intent);


		}

	}
	/**
	 * All the repeat methods follow this pattern on the UI thread: they replace the one-shot sound
	 * with a looping one and start the frame animation drawable. mp is null when onPause released
	 * it meanwhile.
	 */
	void toeyerepeat() {


		runOnUiThread(new Runnable() {
			public void run() {

				// The eye drawable is an animation list, so getBackground returns the
				// AnimationDrawable that is started together with the looping sound.
				imgB.setBackgroundResource(R.drawable.eye);
				if (mp != null) {
					mp.stop();
					mp.release();
				}
				mp=null;
				mp = MediaPlayer.create(second_Activity.this, R.raw.eye_multi_rpt);
				frameAnimation = (AnimationDrawable) imgB.getBackground();

				mp.setLooping(true);
				mp.start();
				frameAnimation.start();

			}
		});
	}
	/**
	 * This loop follows the lollipop crying start, and the tap that plays lolitpanycrydef_ ends
	 * it.
	 */
	void cryrepeat() {
		runOnUiThread(new Runnable() {
			public void run() {

				imgB.setBackgroundResource(R.drawable.cryingloud_repeat);
				if (mp != null) {
					mp.stop();
					mp.release();
				}
				mp=null;
				mp = MediaPlayer.create(second_Activity.this, R.raw.btn_lolipop_tpany_rpt);
				frameAnimation = (AnimationDrawable) imgB.getBackground();

				mp.setLooping(true);
				mp.start();
				frameAnimation.start();

			}
		});
	}
		/**
		 * This loop follows b2's lollipop sequence and stays on until a tap eats or cries.
		 */
		void lolirepeat() {
	runOnUiThread(new Runnable() {
		public void run() {

			imgB.setBackgroundResource(R.drawable.lolipop);
			if (mp != null) {
				mp.stop();
				mp.release();
			}
			mp=null;
			mp = MediaPlayer.create(second_Activity.this, R.raw.btn_lolipop_rpt);
			frameAnimation = (AnimationDrawable) imgB.getBackground();

			mp.setLooping(true);
			mp.start();
			frameAnimation.start();

		}
	});
}
		/**
		 * This loop follows the first b3 press and ends on the tap that plays dopunchtap_.
		 */
		void dopunchrepeat() {
			runOnUiThread(new Runnable() {
				public void run() {

					imgB.setBackgroundResource(R.drawable.dogepunch);
					if (mp != null) {
						mp.stop();
						mp.release();
					}
					mp=null;
					mp = MediaPlayer.create(second_Activity.this, R.raw.btn_dopunch_rpt);
					frameAnimation = (AnimationDrawable) imgB.getBackground();

					mp.setLooping(true);
					mp.start();
					frameAnimation.start();

				}
			});
		}
			/**
			 * This loop follows b5's milk sequence. A tap outside the milk box plays the refusal
			 * and comes back here.
			 */
			void milkrepeat() {
				runOnUiThread(new Runnable() {
					public void run() {

						imgB.setBackgroundResource(R.drawable.milk);
						if (mp != null) {
							mp.stop();
							mp.release();
						}
						mp=null;
						mp = MediaPlayer.create(second_Activity.this, R.raw.btn_milk_rpt);
						frameAnimation = (AnimationDrawable) imgB.getBackground();

						mp.setLooping(true);
						mp.start();
						frameAnimation.start();

					}
				});
			}
				/**
				 * This loop follows the sleeping idle animation. A tap or any btnClick button
				 * plays the wake-up sequence instead.
				 */
				void sleepingrepeat() {
					runOnUiThread(new Runnable() {
						public void run() {

							imgB.setBackgroundResource(R.drawable.sleeprepeat);
							if (mp != null) {
								mp.stop();
								mp.release();
							}
							mp=null;
							mp = MediaPlayer.create(second_Activity.this, R.raw.ideal_sleep_rpt);
							frameAnimation = (AnimationDrawable) imgB.getBackground();

							mp.setLooping(true);
							mp.start();
							frameAnimation.start();

						}
					});
				}
					/**
					 * This loop follows the second b4 press and ends on the tap that plays
					 * tapanywhere_.
					 */
					void platesrepeat() {
						runOnUiThread(new Runnable() {
							public void run() {

								imgB.setBackgroundResource(R.drawable.hitplatesrepeat);
								if (mp != null) {
									mp.stop();
									mp.release();
								}
								mp=null;
								mp = MediaPlayer.create(second_Activity.this, R.raw.btn_hitplates_rpt);
								frameAnimation = (AnimationDrawable) imgB.getBackground();

								mp.setLooping(true);
								mp.start();
								frameAnimation.start();

							}
						});
					}

	// handler used for voice recording
	private Handler handler = new Handler();

	/**
	 * Runs 300 ms after a blink step. If a reaction has cleared canTouch in the meantime it does
	 * nothing, and that reaction's MyTh restarts the cycle.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			int level=0;
			if (canTouch){
				// voice recording is enabled when var1 is 5
				SharedPreferences settings2 = getApplicationContext().getSharedPreferences("MyPreferences",MODE_PRIVATE);
				level=settings2.getInt("var1", 0);
				if (level==5) {
				// get voice from mic and start recording the voices
				handler.removeCallbacks(runnable);
				startRecording();
				} else {
					// With recording off, the idle cycle runs as blink, blink, idle animation,
					// with 300 ms between the blink steps.
					handler.removeCallbacks(runnable);
					toBlink();
				}
			}
		}
	};
	// end handler for voice recording
	private Handler handler2 = new Handler();
	/**
	 * Polls the loudness every 200 ms while canTouch holds. The recording continues as long as
	 * each poll sees a peak above maxThreshold, and the first quiet poll stops the recorder. If
	 * any poll was loud (loudPolls > 0), the clip is played back. Otherwise recording restarts
	 * until quietRecordings reaches 10, and then the blink cycle resumes.
	 */
	private Runnable update = new Runnable() {
		public void run() {

			if (canTouch) {
				if (lastLevel > maxThreshold) {
					loudPolls++;
					// The first loud poll cancels any pending idle step and stops the blink, so
					// the character stays still while listening.
					if (loudPolls == 1) {
						// stop the idle animation once voice is detected
						handler.removeCallbacks(runnable);
						frameAnimation.stop();
						}


					Log.i(logTag, "value of level>>>>=" + lastLevel);
					// Clearing the peak means each 200 ms poll judges only the samples read since
					// the previous poll.
					lastLevel = 0;

					// Posting at uptime plus 200 ms is equivalent to a 200 ms delay and
					// reschedules this same runnable.
					handler2.postAtTime(this,
							SystemClock.uptimeMillis() + 200);

				} else {
					handler2.removeCallbacks(update);
					if (recorder!=null) {
						if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
							}
						recorder.release();
						recorder = null;
					}

					if (loudPolls > 0) {
						// play back the recorded voice
						imgB.setBackgroundResource(R.drawable.default_1);
						isPlaying = true;
						playRecording();
					} else {
						if (recordCounter>2) {
							toBlink();
						} else {
							Log.i("log", "In thresh hold check else part deal cnt="
									+ idlecount);
							// quietRecordings is reset in toBlink, so a quiet room gives up to ten
							// short recordings before the blink cycle runs again.
							quietRecordings++;
							// For example, in a quiet room the ninth quiet recording still
							// restarts, and the tenth returns to toBlink.
							if (quietRecordings<10) {
								startRecording();
							} else {
								toBlink();
							}

							}
					}
				}
			}
		}
	};

	/**
	 * Does nothing unless canTouch is true. It resets the per-recording counters, opens the
	 * microphone, starts the writer thread and schedules the first poll.
	 */
	private void startRecording() {
		Log.e("msg:", "in startRecording");
		if (canTouch) {
			lastLevel = 0;
			loudPolls = 0;
			position=0;
			nodAnimationCounter=0;

				recorder=null;
				try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					RECORDER_SAMPLERATE, RECORDER_CHANNELS,
					RECORDER_AUDIO_ENCODING, bufferSize);
				} catch (Exception e) {
					e.printStackTrace();
					recorder = null;
				}
			// Any state but STATE_INITIALIZED means the microphone could not be opened.
			if (recorder!=null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
			} else {
				recorder=null;
				runOnUiThread(new Runnable() {
					public void run() {

						frameAnimation.stop();
						}
					});
				toBlink();
				// switch back to idle animation and set variable
				return;
			}

			Thread t = new Thread(new Runnable() {
				public void run() {
					writeAudioDataToFile();

				}
			});
			// The writer runs at its thread group's highest priority so that reads keep up with
			// the 44100-sample-per-second stream.
			t.setPriority(Thread.currentThread().getThreadGroup()
					.getMaxPriority());
			t.start();
			// The first poll comes 250 ms after recording starts, which gives the writer time to
			// fill lastLevel.
			handler2.postDelayed(update, 250);
		}

	}

	/**
	 * Runs on its own thread. It rewrites the WAV header, then reads buffers and appends them to
	 * the file until the recorder is taken away or stops recording.
	 */
	private void writeAudioDataToFile() {
		String filename = getInputFile();

		prepareInputFile(filename);

		byte data[] = new byte[bufferSize];
		int read = 0;

		AudioRecord rec;
		do {
			// A local copy is taken because the main thread may set recorder to null between the
			// check and the read.
			rec = recorder;
			if (rec!=null) {
			read = rec.read(data, 0, bufferSize);

			// read / 2 samples are decoded. Only positive values raise the peak, so a sample of
			// -20000 leaves lastLevel unchanged.
			for (int i = 0; i < (read / 2); i++) {
				short s = getShort(data[i * 2], data[(i * 2) + 1]);
				if (s > lastLevel) {
					lastLevel = s;
				}
			}
			// Only the first loud buffer of a recording swaps the blink for the nodding frame.
			if (read > 0 && lastLevel > maxThreshold) {
				nodAnimationCounter++;
				if (nodAnimationCounter==1) {
					runOnUiThread(new Runnable() {
						public void run() {

							frameAnimation.stop();
							imgB.setBackgroundResource(R.drawable.nodding_2);
							}
						});
				}

			try {
				randomAccessWriter.write(data, 0, read);
				payloadSize += read;
			} catch (IOException e) {

				e.printStackTrace();
			}
			}
			} else if (recorder==null && canTouch) {
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
						RECORDER_SAMPLERATE, RECORDER_CHANNELS,
						RECORDER_AUDIO_ENCODING, bufferSize);
			}
		} while (read > 0 && (rec = recorder)!=null &&
				rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);

	}

	/**
	 * Does nothing while paused. Otherwise it finalizes the WAV header, runs SoundTouch with the
	 * settings passed here from input.wav to output.wav, and plays the result if the output file
	 * exists.
	 */
	private void playRecording() {
		if (!isPaused) {
		closeFile();
		SoundTouch soundTouch = new SoundTouch();
		soundTouch.setSettings(2, 5, 0, true);
		String inPath = cacheFileDir + "/" + RECORDER_INPUT_FILE;
		String outPath = cacheFileDir + "/" + RECORDER_OUTPUT_FILE;

		if (inPath != null && outPath != null) {
			soundTouch.modulateSound(inPath, outPath);
			File outFile = new File(outPath);
			if (outFile.exists()) {
			final Uri modifiedUri = Uri.fromFile(outFile);
			MediaPlayer mediaplayer = MediaPlayer.create(this,
					modifiedUri);

			if (mediaplayer != null) {
				try {
					idlecount=0;
					   mediaplayer
		                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                    public void onCompletion(MediaPlayer mp2) {
		                    	if (!isPaused) {
		                    		if (frameAnimation.isRunning()) {
		            					frameAnimation.stop();
		            				}
		                    	mp2.release();
		               	// The input file is truncated and given a fresh header so the next
		               	// recording starts empty.
		               	prepareInputFile(inPath);
		            	frameAnimation = null;
		               	canTouch = true;

		               	toBlink();
		                    }

		                    }
		                });
					// The sound starts first, and the talking animation starts on the UI thread
					// right after.
					mediaplayer.start();

					runOnUiThread(new Runnable() {
						public void run() {

							imgB.setBackgroundResource(R.drawable.talk);
							frameAnimation = (AnimationDrawable) imgB
									.getBackground();
							frameAnimation.start();
						}
					});
				} catch (Exception e) {
					// Any failure here, including a missing output file or a player that cannot be
					// created, unblocks touch and resumes the idle cycle.
					canTouch = true;
					toBlink();

				}

			} else {
				canTouch = true;
				toBlink();

			}
			} else {
				canTouch = true;
				toBlink();

			}

		}

	}
	}

	/**
	 * The RIFF size is stored at offset 4 and the data size at offset 40, both byte-reversed into
	 * little-endian because RandomAccessFile writes big-endian. For example, one second (88200
	 * bytes) stores 88236 and 88200.
	 */
	private void closeFile() {
		try {
			randomAccessWriter.seek(4); // Write size to RIFF header
			randomAccessWriter.writeInt(Integer
					.reverseBytes(36 + payloadSize));

			randomAccessWriter.seek(40); // Write size to Subchunk2Size field
			randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));

			randomAccessWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		payloadSize = 0;
	}

	private String getInputFile() {
		// The external cache is preferred, and the internal cache is used when external storage is
		// unavailable.
		File cache = getExternalCacheDir();
		if (cache != null) {
			cacheFileDir = cache.getAbsolutePath();
		} else {
			cacheFileDir = getCacheDir().getAbsolutePath();
		}
		return cacheFileDir + "/" + RECORDER_INPUT_FILE;
	}

	/**
	 * Writes a 44-byte header: 12 bytes of RIFF and WAVE tags, a 24-byte fmt chunk and an 8-byte
	 * data chunk header. The two size fields are left at 0 for closeFile to fill in.
	 */
	private void prepareInputFile(String inFile) {
		try {
			if (randomAccessWriter != null)
				randomAccessWriter.close();
			randomAccessWriter = new RandomAccessFile(inFile, "rw");

			// Set file length to 0, to prevent unexpected behavior in case the
			// file already existed
			randomAccessWriter.setLength(0);
			// writeBytes writes the low byte of each char, which produces the four ASCII tag
			// bytes.
			randomAccessWriter.writeBytes("RIFF");
			randomAccessWriter.writeInt(0); // Final file size not known yet,
			// write 0
			randomAccessWriter.writeBytes("WAVE");
			randomAccessWriter.writeBytes("fmt ");

			// Subchunk1Size is 16 for PCM. This is the size of the rest of the
			// Subchunk which follows this number.
			randomAccessWriter.writeInt(Integer.reverseBytes(16));

			// AudioFormat, 1 for PCM
			randomAccessWriter.writeShort(Short.reverseBytes((short) 1));

			// Number of channels, 1 for Mono, 2 for stereo
			randomAccessWriter.writeShort(Short.reverseBytes((short) 1));

			// Sample rate
			randomAccessWriter.writeInt(Integer
					.reverseBytes(RECORDER_SAMPLERATE));

			// Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
			randomAccessWriter
					.writeInt(Integer
							.reverseBytes(RECORDER_SAMPLERATE * 1 * RECORDER_BPP / 8));

			// Block align, NumberOfChannels*BitsPerSample/8
			randomAccessWriter.writeShort(Short
					.reverseBytes((short) (1 * RECORDER_BPP / 8)));

			// Bits per sample
			randomAccessWriter.writeShort(Short.reverseBytes((short) RECORDER_BPP));

			randomAccessWriter.writeBytes("data");
			randomAccessWriter.writeInt(0); // Data chunk size not known yet,
			// write 0
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// combines a little-endian byte pair into a 16-bit sample
	private short getShort(byte argB1, byte argB2) {
		// Masking the low byte prevents sign extension. For example, bytes 0x10 and 0x27 give
		// 0x2710, which is 10000.
		return (short) ((argB2 << 8) | (argB1 & 0xff));
	}

	/**
	 * Back stops the recorder and the animation, finishes the activity and ends the process. Other
	 * keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
			boolean handled = false;

	    switch(keyCode)
	    {
	        case KeyEvent.KEYCODE_BACK:
	            canTouch=false;
				if (recorder!=null) {
		           if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
		    		recorder.stop();
		            }
		            recorder.release();
		            recorder = null;
		            handler2.removeCallbacks(update);
					}
					if (frameAnimation != null) {
						if (frameAnimation.isRunning()) {
							frameAnimation.stop();
							}
						}
	            finish();
	            System.exit(0);
	            handled = true;
	            break;

	    }

	    return handled;
	}
	 /**
	  * Blocks touch and releases mp whether or not it is playing, then stops recording and the
	  * frame animation.
	  */
	 @Override
	 public void onStop() {
		 canTouch=false;
		 if (mp!=null) {
			 mp.release();
			 mp=null;
		 }
		if (recorder!=null) {
			if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
				}
			recorder.release();
			recorder = null;
			handler2.removeCallbacks(update);
			}
		if (frameAnimation != null) {
			if (frameAnimation.isRunning()) {
				frameAnimation.stop();
			}
		}
		 super.onStop();


	 }
	 /**
	  * isPaused makes playRecording and its completion listener do nothing, and canTouch false
	  * stops the runnable and update from acting. mp is released only if it is playing.
	  */
	 @Override
	 protected void onPause() {
		 isPaused=true;
		 canTouch=false;
			if (recorder!=null) {
	           if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
	    		recorder.stop();
		            }
	            recorder.release();
	            recorder = null;
	            handler2.removeCallbacks(update);
				}
				if (frameAnimation != null) {
					if (frameAnimation.isRunning()) {
						frameAnimation.stop();
					}
				}
				if (mp != null) {
					if (mp.isPlaying()) {
							mp.stop();
							mp.release();
							mp=null;
					}
				}
		    super.onPause();


	 }
	 /**
	  * maxThreshold comes from "recorderThreshold" in the "preference" file that AudioSetting
	  * writes. A missing value is used as 6000. This overrides the value set in onCreate, and the
	  * method then restarts the idle cycle.
	  */
	 @Override
	 protected void onResume() {
		 isPaused=false;
	        super.onResume();

	// Touch is restored here, which ends the block set by the buttons that open other screens.
	canTouch=true;
	SharedPreferences settings2 = getApplicationContext().getSharedPreferences("preference",MODE_PRIVATE);
	maxThreshold = settings2.getInt("recorderThreshold", 6000);
	toBlink();
	     }

	 /**
	  * Follows the same stop steps as the other screen buttons, then opens AudioSetting. canTouch
	  * stays false until onResume runs on return.
	  */
	 public void test(View v) {
			if (canTouch && !isRepeating) {
				if (rl2.isShown()) {
					rl2.setVisibility(-1);
				}
				if (frameAnimation.isRunning()) {
					frameAnimation.stop();
				}
				if (recorder!=null) {
					if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
						recorder.stop();
						recorder = null;
						handler2.removeCallbacks(update);
					}
					recorder.release();
				}
				canTouch=false;
				if (mp != null) {
					if (mp.isPlaying())
						mp.stop();
					mp.release();
				}
				mp = null;
				Intent myIntent = new Intent(this, AudioSetting.class);
				startActivityForResult(myIntent, 0);

			}
	 }
}
