/*
 * An image view that plays a short frame animation when it appears and a different one when it is
 * hit, then fades itself out. Born chooses normal or trap from type and schedules a fade. Explode,
 * allowed only after Born, switches to boom or crash and schedules a quicker fade. All delayed
 * work goes through the shared Handler, and regRunable keeps a single pending callback, so
 * scheduling a new step cancels the previous one.
 */
package com.pelredor.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileInputStream;

class SClickImage extends AppCompatImageView {
	boolean bResInited = false;
	AnimationDrawable normal;
	AnimationDrawable boom;
	AnimationDrawable trap;
	AnimationDrawable crash;
	/**
	 * Both values are milliseconds passed as frame durations; nStayFrames is the 1500 ms hold on
	 * normal's last frame and on the single trap and crash frames.
	 */
	static int nFrameInterval = 100;
	static int nStayFrames = 1500;
	/**
	 * The one callback currently pending on curHandler, replaced through regRunable and cleared by
	 * Cancel.
	 */
	Runnable curRunable = null;
	/**
	 * Set by Born and cleared by Explode and Fadout, so Explode acts at most once per Born.
	 */
	boolean bActivate = false;
	/**
	 * 0 selects normal then boom; any other value selects trap then crash.
	 */
	int type = 0;
	int id = 0;
	AnimationDrawable curAnimation;
	Handler curHandler;

	public SClickImage(Context context, Handler ctrl, int nType){
		super(context);
		curHandler = ctrl;
		initRes(context);
		type = nType;
	}
	public void initRes(Context context)
	{
		// The flag is per instance, so each new SClickImage reads its bitmaps from disk again; it
		// only skips a repeat call on the same object.
		if(bResInited)
			return;
		// normal shows 001.png three times for 100 + 100 + 1500 = 1700 ms, played once.
		normal = new AnimationDrawable();
		normal.addFrame(getLoacalBitmap(
				SUtility.getDataPath()+ File.separator + "resbase"
						+ File.separator +"heart"+ File.separator + "001.png",
				context), nFrameInterval);
		normal.addFrame(getLoacalBitmap(
				SUtility.getDataPath()+ File.separator + "resbase"
						+ File.separator +"heart"+ File.separator + "001.png",
				context), nFrameInterval);

		normal.addFrame(getLoacalBitmap(
				SUtility.getDataPath()+ File.separator + "resbase"
						+ File.separator +"heart"+ File.separator + "001.png",
				context), nStayFrames);
		normal.setOneShot(true);

		boom = new AnimationDrawable();
		boom.addFrame(getLoacalBitmap(
				SUtility.getDataPath()+ File.separator + "resbase"
						+ File.separator +"heart"+ File.separator + "002.png",
				context), nFrameInterval);
		boom.addFrame(getLoacalBitmap(
				SUtility.getDataPath()+ File.separator + "resbase"
						+ File.separator +"heart"+ File.separator + "003.png",
				context), nFrameInterval);
		boom.addFrame(getLoacalBitmap(
				SUtility.getDataPath()+ File.separator + "resbase"
						+ File.separator +"heart"+ File.separator + "004.png",
				context), nFrameInterval);
		boom.setOneShot(true);

		trap = new AnimationDrawable();
		trap.addFrame(getLoacalBitmap(
		SUtility.getDataPath()+ File.separator + "resbase"
				+ File.separator +"bome"+ File.separator + "b02.png",
		context), nStayFrames);
		trap.setOneShot(true);
		crash = new AnimationDrawable();
		crash.addFrame(getLoacalBitmap(
		SUtility.getDataPath()+ File.separator + "resbase"
				+ File.separator +"bome"+ File.separator + "b01.png",
		context), nStayFrames);
		crash.setOneShot(true);

		bResInited = true;
	}
	/**
	 * Removes the previously registered callback before recording r, and returns r so the call can
	 * wrap postDelayed directly.
	 */
	public Runnable regRunable(Runnable r)
	{
		if(curRunable != null)
			curHandler.removeCallbacks(curRunable);
		curRunable = r;
		return r;
	}
	public AnimationDrawable getNormalAni()
	{
		return normal;
	}
	/**
	 * Any exception while opening or decoding the file is printed and yields null instead of a
	 * drawable.
	 */
	public static BitmapDrawable getLoacalBitmap(String url, Context ctx) {
		try (FileInputStream fis = new FileInputStream(url)) {
			return new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(fis)); // /把流转化为Bitmap图片
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public void ResetType(int newType)
	{
		type =newType;
	}
	SClickImage GetSelf()
	{
		return this;
	}
	public void Born()
	{
		// Born has to schedule its fade, so it does nothing without a handler.
		if(curHandler == null)
			return;
		setVisibility(VISIBLE);
		if(curAnimation != null)
			curAnimation.stop();
		if(type == 0)
			curAnimation = normal;
		else
			curAnimation = trap;
		if (SUtility.getAPILevel() >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// A 1 ms 0-to-1 alpha animation with fill-after replaces any filled fade left by
			// Fadout, so the view is opaque again.
			AlphaAnimation alshow = new AlphaAnimation(0,1);
			alshow.setDuration(1);
			alshow.setFillEnabled(true);
			alshow.setFillAfter(true);
			startAnimation(alshow);
		}
		else
		{
			setVisibility(android.view.View.VISIBLE);
		}
		setImageDrawable(curAnimation);
		// Stopping first makes the one-shot animation restart from its first frame.
		curAnimation.stop();
		curAnimation.start();
		// The fade runs after 1500 + 100 * 2 = 1700 ms, matching normal's total length.
		curHandler.postDelayed(regRunable(new Runnable() {
								   @Override
								   public void run() {
									   Fadout();
								   }
							   }),
				nStayFrames + nFrameInterval*2 );
		bActivate = true;
	}
	/**
	 * Drops the pending fade without changing visibility or bActivate.
	 */
	public void Cancel()
	{
		if(curRunable != null)
			curHandler.removeCallbacks(curRunable);
		curRunable = null;
	}
	public void Explode()
	{
		if(bActivate==false)
			return;
		bActivate=false;
		setVisibility(VISIBLE);
		if(type == 0)
			curAnimation = boom;
		else
			curAnimation = crash;
		setImageDrawable(curAnimation);
		curAnimation.start();
		// 300 ms covers boom's three 100 ms frames; crash's 1500 ms frame is cut short by the
		// fade.
		curHandler.postDelayed(regRunable(new Runnable() {
								   @Override
								   public void run() {
									   Fadout();
								   }
							   }), 300);
	}
	public void Fadout()
	{
		bActivate=false;
		// Fades from the view's current alpha to 0 over 200 ms; on older API levels only bActivate
		// changes.
		if (SUtility.getAPILevel() >= Build.VERSION_CODES.JELLY_BEAN)
		{
			AlphaAnimation alshow = new AlphaAnimation(getAlpha(),0);
			alshow.setDuration(200);
			alshow.setFillEnabled(true);
			alshow.setFillAfter(true);
			startAnimation(alshow);
		}
	}
}
