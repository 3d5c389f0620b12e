/*
 * Plays a video full screen in a dialog and runs a completion callback once, whether playback
 * ends, fails, is skipped by the user or is cut off by suspend. onCreate inflates the layout and
 * hooks completion and error listeners to the video view. When user stop is allowed, it also shows
 * a clickable label. It then loads the ini settings and starts playback 50 ms later. Every exit
 * route goes through triggerCallback, whose bStoped flag limits the callback and the dismissal to
 * one run. Back presses are ignored.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.taltevel.helper.ResUtils;

import java.io.File;

public class SVedioScreen extends Dialog {

    //类内变量------------------------------------
    boolean bStoped = false; //是否已经被停止
	/**
	 * Decides in onCreate whether the stop label is shown and given a click handler or hidden.
	 */
	boolean bCanUserStop = true;
    /**
     * Set only when the label is wired; the click handler returns early while it is false.
     */
    boolean bEnableLongTouch = false;
    SVedioView pVideo;
	Runnable rUserStopCallback;
    /**
     * Runs on the UI thread when the dialog finishes for any reason, after rUserStopCallback when
     * the user stopped playback.
     */
    Runnable rCallback;
    String szPath;
    Activity ctx;
    MediaPlayer pMedia;
    //初始化类
    public SVedioScreen(Activity context,  Runnable _rCallback,String vedioPath, boolean bUserStop, Runnable runUserStop) {
        // The dialog takes its theme from a style resource looked up by name at runtime.
        super(context, ResUtils.getStyleId("Translucent_NoTitle")); //这是个theme
        szPath = vedioPath;
        ctx = context;
        rCallback = _rCallback;
		rUserStopCallback = runUserStop;
		bCanUserStop = bUserStop;
		this.setOwnerActivity(context);
    }

    /**
     * Only the first call acts. It posts rCallback to the current activity's UI thread, schedules
     * hiding and dismissal 100 ms later and marks the dialog stopped. Later calls, such as an
     * error after completion or suspend after a skip, do nothing.
     */
    public void triggerCallback() {
        if(!bStoped) {
            if(rCallback !=null) {
                SUtility.gCurActivity.runOnUiThread(rCallback);
            }
            // new Handler() binds to the calling thread's looper, so this method must run on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(pVideo != null) {
                        pVideo.setVisibility(View.INVISIBLE);
                    }
                    dismiss();
                }
            }, 100);
            // The flag is set at once, not inside the delayed runnable, so calls within the 100 ms
            // window are already blocked.
            bStoped = true;
        }
    }

    //创建Dialog
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //音量键控制音乐音量
        try {
            // While the dialog has focus, the volume keys adjust the music stream the video plays
            // on.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        try {
            // requestWindowFeature has to come before setContentView, or the window rejects it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(ResUtils.getLayoutId("vedio"));
            pVideo =  findViewById(ResUtils.getViewId("VedioView"));
            Log.d("SOG", String.format("Vediopath:%s", szPath));

            pVideo.setVideoURI(Uri.parse(szPath));
            pVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //视频播放完后的响应
                    Log.d("SOG", "Vedio play complete");
                    triggerCallback();
                }
            });
            pVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //视频播放失败
                    Log.d("SOG", String.format("vedio play failed"));
                    // Returning true marks the error as handled, so VideoView does not also invoke
                    // the completion listener.
                    handelError();
                    return true;
                }
            });
			if(bCanUserStop)
			{  
				View vLongClickLabel = findViewById(ResUtils.getViewId("longclick"));
				if(vLongClickLabel != null)
				{
					vLongClickLabel.setVisibility(View.VISIBLE);
					RelativeLayout vLongClicLableRRroot = findViewById(ResUtils.getViewId("vediomain"));
					RelativeLayout.LayoutParams lpLongClick = (RelativeLayout.LayoutParams)vLongClickLabel.getLayoutParams();
					// Removing the label and adding it back with its own layout params makes it
					// the last child, so the RelativeLayout draws it above the video.
					vLongClicLableRRroot.removeView(vLongClickLabel);
					vLongClicLableRRroot.addView(vLongClickLabel,lpLongClick);
					vLongClicLableRRroot.postInvalidate();
				}
				bEnableLongTouch = true;
				// A click pauses the video, posts the user-stop callback and then finishes through
				// triggerCallback; it is ignored once the dialog has stopped.
				vLongClickLabel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					    if(!bEnableLongTouch) {
					        return;
                        }
                        if(bStoped) {
					        return;
                        }
						//暂停播放
                        if(pVideo != null) {
                            pVideo.pause();
                        }
						// 上报终止
						if(rUserStopCallback!=null)
						{
							SUtility.gCurActivity.runOnUiThread(rUserStopCallback);
						}

                        triggerCallback();
					}
				});
			}
			else
			{
				View vLongClickLabel = findViewById(ResUtils.getViewId("longclick"));
				if(vLongClickLabel != null)
				{
					// Without user stop, the label stays in the layout but hidden and gets no
					// click handler.
					vLongClickLabel.setVisibility(View.INVISIBLE);
					
				}
			}
            loadGameSettings();
            // Playback begins 50 ms after setup rather than inside onCreate.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pVideo.start();
                }
            }, 50);
            pVideo.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
            handelError();
        } catch (Error e) {
            e.printStackTrace();
            handelError();
        }

    }

    //加载gamesettings.ini
    public void loadGameSettings() {
        try {
            // The reader is given the data-directory ini path and the SDK language; no reference
            // to it is kept.
            new SIniReader(SUtility.getDataPath() + File.separator +"gamesettings.ini", SSDK.Language);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void handelError() {
        triggerCallback();
    }

    /**
     * Suspension ends the video rather than pausing it, which is why resume has nothing to
     * restore; nothing happens if the video view was never created.
     */
    public void suspend() {
        if(!bStoped) {
            if(pVideo != null) {
                pVideo.pause();
                triggerCallback();
            }

        }
    }

    public void resume() {
    }

    /**
     * Left empty so the back key cannot close the dialog and skip the callback.
     */
    @Override
    public void onBackPressed() {
        // do Nothing
    }
}
