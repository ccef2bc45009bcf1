/*
 * Lets the user mark a start and an end time in the video whose path arrives in the "videopath"
 * extra, while it plays in a SurfaceView. Playback follows the surface: surfaceCreated builds and
 * prepares a MediaPlayer, and onPrepared attaches it to the surface, sizes the view, starts it and
 * posts progressUpdater to the handler. The seek bar and the buttons are served by listener
 * objects that receive this activity and work on its fields, such as markerOne, markerTwo and
 * mediaPlayer. Saved markers are read back from the "pospref" preferences on creation, and the
 * player is released on stop, on destroy and when the surface goes away.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class EditVideoActivity extends Activity implements
		android.media.MediaPlayer.OnPreparedListener,
		android.view.SurfaceHolder.Callback {

	Button exitButton = null;
	Button saveButton = null;
	Button clearButton = null;
	
	String pendingPath = null; 
	String videoPath = null;
	String tempPath = null;
	Handler handler = null;
	TextView markerOneView = null;
	TextView markerTwoView = null;
	/**
	 * Marker times in milliseconds; -1 means no marker is set.
	 */
	int markerOne = -1;
	int markerTwo = -1;
	MediaPlayer mediaPlayer = null;
	ImageButton playButton = null;

	ProgressUpdater progressUpdater = null;
	SeekBar cropSeekBar = null;
	Button setMarkerOneButton = null;
	Button setMarkerTwoButton = null;
	TextView timerView = null;
	boolean isSeeking = false;
	/**
	 * Default that onCreate always replaces with 220, 150 or 100; onPrepared applies it as the
	 * video view height.
	 */
	int playerHeight = 200;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Built during field initialisation with this activity, before onCreate has found any views.
	 */
	final SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
	Context appContext;
	public EditVideoActivity (){
		Log.v("EditVideoActivity","SeekbarListener started");
		appContext = this;	
	}
	// formats a time in milliseconds as h:mm:ss
	void setTimeText(TextView textView, int currentTime)
	{
		// Worked example: 3,723,000 ms gives hour 1, minute 62 % 60 = 2 and second 3723 % 60 = 3,
		// so the text is "1:02:03"; hours do not wrap at 24.
		int hour = currentTime/3600000;
        int minute = currentTime/60000%60;
        int second = currentTime/1000%60;
        String minStr = minute<10?":0"+minute:":"+minute;
        if (second < 10){
        	textView.setText(String.valueOf(hour)+minStr+":0"+second);
        }else{
        	textView.setText(String.valueOf(hour)+minStr+":"+second);
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		videoPath=intent.getExtras().getString("videopath");

    	if (videoPath == null){
    		Toast.makeText(this, "Invalid file selected",Toast.LENGTH_LONG).show(); 
    	    finish();
    	}
		
		setContentView(R.layout.croplayout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		progressUpdater = new ProgressUpdater(this);
		handler = new Handler();
		
		timerView = (TextView) findViewById(R.id.croptimer);
		cropSeekBar = (SeekBar) findViewById(R.id.cropseekbar);
		
		
		cropSeekBar.setOnSeekBarChangeListener(seekListener);

		markerOneView = (TextView) findViewById(R.id.markerone);
		markerTwoView = (TextView) findViewById(R.id.markertwo);
		setMarkerOneButton = (Button) findViewById(R.id.setmarkerone);
		setMarkerTwoButton = (Button) findViewById(R.id.setmarkertwo);

        
		SetStartTimeClickListener setStartTimeListener = new SetStartTimeClickListener(this);
		setMarkerOneButton.setOnClickListener(setStartTimeListener);
		SetEndTimeClickListener setEndTimeListener = new SetEndTimeClickListener(this);
		setMarkerTwoButton.setOnClickListener(setEndTimeListener);
			
		clearButton = (Button) findViewById(R.id.clear);
		saveButton=(Button)findViewById(R.id.save);

		exitButton = (Button) findViewById(R.id.exit);
		SaveClickListener saveListener = new SaveClickListener(this);
		saveButton.setOnClickListener(saveListener);
		
		FinishClickListener finishListener = new FinishClickListener(this);
		exitButton.setOnClickListener(finishListener);
		ResetTimesClickListener resetTimesListener = new ResetTimesClickListener(this);
		clearButton.setOnClickListener(resetTimesListener);

		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.videoView);
		surfaceHolder = surfaceView.getHolder();
		// Surface callbacks come to this activity, which creates the player only once the surface
		// exists.
		surfaceHolder.addCallback(this);
		surfaceHolder.setFixedSize(250, 200);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // density is dpi over 160, e.g. 480 dpi gives 3.0; a 1920-pixel-high screen then yields
        // 5760, so the largest height, 220, is picked.
        float density  = outMetrics.densityDpi / 160.0F;
        float scaledHeight = outMetrics.heightPixels * density;

		// pick the player height from the screen size
		if (scaledHeight > 500)
			playerHeight = 220;
		else if (scaledHeight > 350)
			playerHeight = 150;
		else
			playerHeight = 100;

		// restore the saved start and end markers of this video
		    SharedPreferences pref = this.getSharedPreferences("pospref",Context.MODE_PRIVATE);
		    // The keys are the path plus "s" for the start and plus "e" for the end; the default
		    // -1 means nothing was saved, while 0 is a valid start.
		    int markone = pref.getInt(videoPath+"s", -1);
			Log.v("editVideo","markone="+Integer.toString(markone));
		    if (markone >= 0){
		    	setTimeText(markerOneView,markone);
		    	markerOne = markone ;
		    }
		    int marktwo = pref.getInt(videoPath+"e", -1);
			Log.v("editVideo","markone="+Integer.toString(marktwo));
		    if (marktwo >= 0 ){
		    	setTimeText(markerTwoView,marktwo);
		    	markerTwo = marktwo;
		    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Stop before release; the field is nulled so that later callbacks find no player, and
			// any failure here is only printed.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}


	@Override
	public void onPrepared(MediaPlayer arg0) {

		mediaPlayer.setDisplay(surfaceHolder);

        // Full width, height from playerHeight, set only once the video is ready to be drawn.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, playerHeight);
        surfaceView.setLayoutParams(params);

		arg0.start();
		// Begins the progress updates on the main-thread handler at the moment playback starts.
		handler.post(progressUpdater);
	}


	@Override
	public void onStart() {
		super.onStart();
		Log.v("EditVideoActivity", "onstart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("EditVideoActivity", "onstop");
		
		// Releasing the player when hidden frees it; surfaceCreated builds a new one when the
		// screen returns.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Size changes are ignored; the view size is set in onPrepared.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is made here, once a surface exists, and made again after the screen came
		// back, as the old one was released when the screen stopped or the surface went away.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new VideoCompletionListener2(this));
			mediaPlayer.setOnPreparedListener(this);
		}
		try {
			// The source is set only once a surface exists; on failure the error is logged, an
			// unreadable file is reported, and the player stays unprepared.
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Invalid file selected",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Released without stop and nulled, so onStop and onDestroy then skip it.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
	}


}
