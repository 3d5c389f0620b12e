/*
 * Shows a combo counter: a "hit" image next to the digits of a number, drawn from PNG files under
 * the data path inside a horizontal LinearLayout added to a given RelativeLayout. init must run
 * first; it loads the images and sets the layout's minimum size. Each triggerHit rebuilds the
 * children, shows them, and schedules on hitCtrol a fade after 1500 ms and a hide 1000 ms later. A
 * new trigger cancels whichever step is pending, and hide clears the layout at once.
 */
package com.pelredor.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltevel.helper.ResUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

class SHitView {

	public LinearLayout ll;
	Window curWin;
	Context curCxt;
	public Handler hitCtrol;
	RelativeLayout parent;
	ImageView vHitTxt;
	Drawable[] vDigit;
	/**
	 * The one step pending on hitCtrol: first the fade, then the hide that the fade schedules.
	 */
	Runnable curRunable = null;
	//view属性
	public float scale;
	public float fTotalScale = 1.5f;
	public float fDigitScale = 2.5f;

	public void init(Context cxt, Window wnd, Handler hc, RelativeLayout ref, float scl) {
		ImageView tmpView = null;
		parent = ref;
		ll = new LinearLayout(cxt);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ref.addView(ll);

		hitCtrol = hc;
		curCxt = cxt;
		curWin = wnd;
		int nTotalWidth = 0;
		int nTotalHeight = 0;
		scale = fTotalScale * scl;
		//载入hit found
		BitmapDrawable drawable = getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase"
				+ File.separator + "hit.png");
		{
			if (drawable != null) {
				tmpView = new ImageView(curCxt);
				tmpView.setImageDrawable(drawable);
				int w = tmpView.getDrawable().getIntrinsicWidth();
				int h = tmpView.getDrawable().getIntrinsicHeight();
				// The sum is truncated to int by the compound assignment: w 50 and scl 1.5 add 75.
				nTotalWidth += w * scl;
				if ((int)(h * scl) > nTotalHeight)
					nTotalHeight = (int)(h * scl);
				tmpView.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				matrix.setScale(scl, scl);
				tmpView.setImageMatrix(matrix);
				tmpView.setMinimumWidth((int)(w * scl));
				tmpView.setMinimumHeight((int)(h * scl));

				vHitTxt =tmpView;
			}
		}

		// Indexed by digit value, 0 to 9.
		vDigit = new Drawable[10];
		for (int num = 0; num < 10; num++) {
			//载入0-9数字
			String file = SUtility.getDataPath() + File.separator + "resbase"
					+ File.separator + "digit" + File.separator + String.format("n_%d.png", num);
			vDigit[num] = getLoacalBitmap(file);
		}

		//准备3个数字
		{
			//get size
			nTotalWidth += (vDigit[0].getIntrinsicWidth() * 3 * scl * fDigitScale);
			if ((int)(vDigit[0].getIntrinsicHeight() * scl * fDigitScale) > nTotalHeight)
				nTotalHeight = (int)(vDigit[0].getIntrinsicHeight() * scl * fDigitScale);
		}

		//resize like this.
		ll.setMinimumWidth(nTotalWidth);
		ll.setMinimumHeight(nTotalHeight);

		Log.d("LenerLayoutParams", String.format("MinWidth:%d MinHight:%d", nTotalWidth, nTotalHeight));
	}

	public void hide() {
		ll.setVisibility(View.INVISIBLE);
		ll.removeAllViews();
	}

	public void triggerHit(int combo) {
		{
			// Setting the same layout params again makes the layout request a new layout pass.
			ViewGroup.LayoutParams lp3 = ll.getLayoutParams();
			ll.setLayoutParams(lp3);
		}

		ll.setVisibility(View.VISIBLE);
		ll.removeAllViews();
		LinkedList<ImageView> destSet = new LinkedList<ImageView>();
		destSet.add(vHitTxt);
		//setup
		while(combo != 0) {
			// Digits come out least significant first: 123 yields 3, then 2, then 1.
			int val = combo % 10;
			combo /= 10;

			{
				ImageView tmpView;
				tmpView = new ImageView(curCxt);
				tmpView.setImageDrawable(vDigit[val]);
				int w = tmpView.getDrawable().getIntrinsicWidth();
				int h = tmpView.getDrawable().getIntrinsicHeight();

				tmpView.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				matrix.setScale(scale* fDigitScale, scale* fDigitScale);
				tmpView.setImageMatrix(matrix);
				tmpView.setMinimumWidth((int)(w*scale * fDigitScale));
				tmpView.setMinimumHeight((int)(h*scale * fDigitScale));


				destSet.add(tmpView);

				//设置动画效果
				tmpView.startAnimation(AnimationUtils.loadAnimation(curCxt, ResUtils.getAnimId("shake")));
			}
		}
		// destSet is [hit, 3, 2, 1] for 123; adding it in reverse shows 1, 2, 3 followed by the
		// hit image on the right.
		for(int q=destSet.size()-1;q>=0;q--) {
			ll.addView(destSet.get(q));
		}
		if(SUtility.getAPILevel()>Build.VERSION_CODES.HONEYCOMB) {
			// A 1 ms fill-after animation to full alpha replaces a fade left over from the
			// previous trigger.
			AlphaAnimation al=new AlphaAnimation(ll.getAlpha(),1);
			al.setFillEnabled(true);
			al.setFillAfter(true);
			al.setDuration(1);
			ll.startAnimation(al);
		}
		else
		{
			ll.setVisibility(View.VISIBLE);
		}

		ll.setVisibility(View.VISIBLE);
		// Cancels a fade or hide still pending from an earlier trigger.
		if(curRunable != null)
			hitCtrol.removeCallbacks(curRunable);
		curRunable = new Runnable()
		{
			@Override
			public void run() {

				if(SUtility.getAPILevel()>Build.VERSION_CODES.HONEYCOMB) {
					AlphaAnimation al=new AlphaAnimation(1,0);
					al.setFillEnabled(true);
					al.setFillAfter(true);
					al.setDuration(400);
					ll.startAnimation(al);
				}

				// The fade step replaces itself with the hide step in curRunable, so a later
				// triggerHit can cancel either one.
				if(curRunable != null)
					hitCtrol.removeCallbacks(curRunable);
				curRunable = new Runnable() {
					@Override
					public void run() {
						ll.setVisibility(View.INVISIBLE);
					}
				};
				hitCtrol.postDelayed(curRunable, 1000);

			}
		};
		hitCtrol.postDelayed(curRunable, 1500);
	}

	/**
	 * Returns null when the file cannot be opened or read.
	 */
	public BitmapDrawable getLoacalBitmap(String url) {
		try (FileInputStream fis = new FileInputStream(url)) {
			return new BitmapDrawable(curCxt.getResources(), BitmapFactory.decodeStream(fis)); // /把流转化为Bitmap图片
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
