/*
 * A full-screen dialog that shows logo images in turn and then closes itself. The constructor
 * reads two display times from gamesettings.ini. onCreate shows the image for curState and posts
 * checkSwitch after that time minus lTime, which has already elapsed. checkSwitch moves state 0 to
 * state 1 for a second wait. From state 1 on, when bautohide is set, it runs the hide callback on
 * the current activity's UI thread and dismisses the dialog.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taltevel.helper.ResUtils;

import java.io.File;

public class SLogoScreen extends Dialog
{
	Activity ctx;
	Handler handler;
	/**
	 * Display times in milliseconds: the first for state 0, the second for state 1.
	 */
	public int SAT_DEF_LOGFACE_TIME = 2500;
	public int SAT_DEF_LOGFACE_TIME_EX = 2500;
	public int curState = 0;
	/**
	 * Time already spent before this dialog, taken off the first wait only.
	 */
	public long curTime = 0;
	public long startTime = 0;
	public boolean bautohide = true;
	public Runnable rHideCallback;

	public SLogoScreen(Activity context, int nState, long lTime, boolean bHide, Runnable allDown)
	{
		super(context,	ResUtils.getStyleId("Translucent_NoTitle"));
		Log.d("PelreDor", String.format("New Logotime:%d nState:%d", lTime, nState));
		ctx   =context;
		curState=nState;
		curTime=lTime;
		startTime=System.currentTimeMillis();
		bautohide = bHide;
		rHideCallback = allDown;
		//读取外部数据
		try{
			// A missing file or an Exception or Error while reading it is printed, and
			// construction goes on with whatever values are set by then.
			SIniReader iniReader = new SIniReader(SUtility.getDataPath()+ File.separator+ "gamesettings.ini", SSDK.Language);
			{
				// FaceTime1 and FaceTime2 are in milliseconds. A missing or empty key keeps the
				// 2500 ms default. A non-numeric one keeps the default for itself and for FaceTime2.
				String sTmp = iniReader.getValue("Game","FaceTime1");
				if(sTmp != null&& sTmp.length() != 0) {
					SAT_DEF_LOGFACE_TIME = Integer.parseInt(sTmp);
					Log.d("SOG", String.format("Logo time1:%d", SAT_DEF_LOGFACE_TIME));
				}
			}

			{
				String sTmp = iniReader.getValue("Game","FaceTime2");
				if(sTmp != null&& sTmp.length() != 0) {
					SAT_DEF_LOGFACE_TIME_EX = Integer.parseInt(sTmp);
					Log.d("SOG", String.format("Logo time2:%d", SAT_DEF_LOGFACE_TIME_EX));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}

		setOwnerActivity(context);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽后退键
		int repeatCount = event.getRepeatCount();
		// Only the first back press is consumed; repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature( Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(ResUtils.getLayoutId("logo"));
			ImageView iv = findViewById(ResUtils.getViewId("mainImageView"));
			if (null != iv) {
				// configure makes the view visible again once it has set the drawable for
				// curState.
				iv.setVisibility(View.INVISIBLE);
			}

			configure();

			int tTime1 = SAT_DEF_LOGFACE_TIME;
			if (curState == 1) {
				//2级特殊挖死
				tTime1 = SAT_DEF_LOGFACE_TIME_EX;
			}

			// With tTime1 2500 and curTime 1000 the wait is 1500 ms; curTime 3000 gives -500,
			// raised to 1 ms.
			long tAdj = tTime1 - curTime;
			{
				if (tAdj < 0)
					tAdj = 1;
			}
			// The Handler is bound to the thread that runs onCreate, so every checkSwitch runs
			// there.
			handler = new Handler();
			Runnable command = new Runnable() {
				@Override
				public void run() {
					checkSwitch();
				}
			};
			handler.postDelayed(command, tAdj);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}

	public  void checkSwitch()
	{
		try {
			{
				//状态机切换
				if (curState < 1) {
					//切换下一个
					curState++;
					// The second stage starts with nothing elapsed and waits its full
					// SAT_DEF_LOGFACE_TIME_EX.
					curTime = 0;
					startTime = System.currentTimeMillis();
					configure();
					//切换
					Runnable command = new Runnable() {
						@Override
						public void run() {
							checkSwitch();
						}
					};
					handler.postDelayed(command, SAT_DEF_LOGFACE_TIME_EX);
				} else {
					//隐藏关闭
					curState++;
					try {
						// With bautohide false the dialog stays on its last image and the callback
						// is not run.
						if (bautohide == true) {
							triggerHide();
							dismiss();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					catch (Error e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}
	public void triggerHide()
	{
		if(rHideCallback != null)
		{
			// Posted to the activity in SUtility.gCurActivity, not to the one given to the
			// constructor.
			SUtility.gCurActivity.runOnUiThread(rHideCallback);
		}
		dismiss();
	}

	/**
	 * States 0, 1 and 2 map to logo1, logo2 and logo3; any other state leaves the image as it is,
	 * and nothing happens if the layout has no mainImageView.
	 */
	public void configure()
	{
		ImageView iv = findViewById(ResUtils.getViewId("mainImageView"));
		if (null == iv){
			return;
		}
		iv.setVisibility(View.VISIBLE);
		if (curState == 0) {
			iv.setImageDrawable( ctx.getResources().getDrawable(ResUtils.getDrawableId("logo1")) );
		} else if (curState == 1) {
			iv.setImageDrawable( ctx.getResources().getDrawable(ResUtils.getDrawableId("logo2")) );
		} else if (curState == 2) {
			iv.setImageDrawable( ctx.getResources().getDrawable(ResUtils.getDrawableId("logo3")) );
		}
		iv.invalidate();
	}

};
