/*
 * Plays a caller's video from the file path in a ContactInfo and sizes itself to keep the video's
 * aspect ratio. startPlayback attaches the completion, prepared and error listeners. It then reads
 * the start and end marks stored per path in the "pospref" preferences and schedules SeekRunnable
 * on the view's Handler after the marked length, before giving the file URI to VideoView.
 * onMeasure reads the public videoWidth and videoHeight; until both are above zero it keeps the
 * default size. Failures while setting up the source are reported through the caller's
 * ShareCallback.
 */
package com.evlevio.vfscallertrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.evlevio.vfscallertrial.caller.ContactInfo;

import java.io.File;

public class VCIVideoView extends VideoView{
    public static Boolean playingFlag = false;

    /**
     * Each constructor keeps the context for the preferences lookup and creates a Handler on the
     * constructing thread; startPlayback posts the delayed mark to it.
     */
    public VCIVideoView(Context context) {
        super(context);
        Log.v(tag,"construct A");
        this.context=context;
        handler = new Handler();

    }



    public VCIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        handler = new Handler();
        Log.v(tag,"construct B");
    }

    public VCIVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        handler = new Handler();
        Log.v(tag,"construct C");
    }

    /**
     * Stop and release the media player.
     */
    public final void stopIfPlaying() {

        // Does nothing unless a video is playing; otherwise it pauses and then stops playback.
        if (this.isPlaying()) {
            Log.d(tag,"in a. before pause");
            pause();
            stopPlayback();
        }
    }
    Context context;


    String tag="VCIVIDEO";
    /**
     * Mark positions in milliseconds, read per video in startPlayback; markDuration is end minus
     * start and serves as the post delay.
     */
    int markEnd = 0;
    int markStart = 0;
    int markDuration = 0;
    Handler handler = null;
    Uri videoUri = null;





    final Runnable resumeRunnable = new SeekRunnable(this);

    private MediaPlayer.OnCompletionListener completionListener =
            new VideoCompletionListener(this);



    private MediaPlayer.OnErrorListener errorListener=
            new VideoErrorListener(this);

    public int videoWidth;
    public int videoHeight;
    public MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
    public MediaPlayer.OnSeekCompleteListener seekListener = new SeekCompleteListener(this);
    public ContactInfo contactInfo;
    public ShareCallback errorCallback;

    /**
     * Sets the contact's video file on this view and schedules the stored end mark, if any.
     */
    public final void startPlayback(ContactInfo contactInfo, ShareCallback errorCallback) {
        this.contactInfo = contactInfo;
        this.errorCallback = errorCallback;
        this.setKeepScreenOn(true);
        this.setOnCompletionListener(completionListener);
        this.setOnPreparedListener(preparedListener);
        this.setOnErrorListener(errorListener);
        try {

            // A null or unusable path throws here, and the exception is reported through
            // errorCallback.notifyVideoError().
            String videoPath = contactInfo.getImagePath();
            videoUri = Uri.parse("file://" + new File(videoPath).getAbsolutePath());

            Log.d(tag,"before setvideo");
            SharedPreferences prefsget = context.getSharedPreferences("pospref", Context.MODE_PRIVATE);
            // Keys are the video path plus "s" or "e", and a missing start reads as -1 and becomes
            // 0. With start 2000 and end 7000, resumeRunnable runs 5000 ms later. A missing end
            // (-1) gives a negative duration, so nothing is scheduled.
            markStart = prefsget.getInt(videoPath +"s", -1);
            if (markStart==-1) {
                markStart = 0;
            }
            Log.v(tag,"markone="+ Integer.toString(markStart));
            markEnd = prefsget.getInt(videoPath + "e", -1);
            Log.v(tag,"marktwo="+ Integer.toString(markEnd));
            markDuration = markEnd - markStart;
            if (markDuration > 0) {
                if (handler != null) {

                    handler.postDelayed(resumeRunnable, markDuration);
                }
                Log.v(tag,"after post");
            }
            // Set after the listeners are attached, so preparation and errors report through them.
            this.setVideoURI(videoUri);


        } catch (Exception e) {
            errorCallback.notifyVideoError();


        }
    }

    /**
     * Fits the video inside the default size by shrinking one side to keep the ratio. A 640×480
     * video in a 1080×1920 space has 640×1920 > 480×1080, so height becomes 480×1080/640 = 810 and
     * the view measures 1080×810. Equal ratios keep both sides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Log.d("VCIVIDEO", "in onMeasure");
        Log.d("VCIVIDEO",  "videowidth=" + Integer.toString(videoWidth) + " videohight=" + Integer.toString(videoHeight));
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 )
        {
            if ( videoWidth * height  > videoHeight * width  )
            {
                height = videoHeight * width / videoWidth;
            }
            else if ( videoWidth * height  < videoHeight * width )
            {
                width = videoWidth * height / videoHeight;
            } else {
                Log.d("VCIVIDEO","no set measure");
            }
        }
        Log.d("VCIVIDEO", "videowidthset=" + Integer.toString(width) + " videohightset=" + Integer.toString(height));
        setMeasuredDimension(width, height);

    }
}
