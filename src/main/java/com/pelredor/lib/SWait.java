/*
 * Shows a full-screen wait dialog with a progress bar, an animated thumb and two text lines, laid
 * out over a 1280x720 backdrop that is letterboxed to the screen. onCreate inflates the layout,
 * forces software layers and creates the STinyGame helper whose main handler drives the progress
 * animation. The first time the window gains focus, it computes every view position, publishes the
 * text views to SUtility globals, and then prepares and starts the helper. If configureForBlank
 * ran first, this step is skipped. setTxtP moves the bar toward a target in 100 ms steps, and
 * regRunable keeps only one step chain pending at a time.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevel.helper.ResUtils;

// 等待界面

class SWait extends Dialog {

    /**
     * Created once in onCreate; setTxtP and regRunable use its hMainHandler to schedule and cancel
     * progress steps.
     */
    private STinyGame shower;

    /**
     * Set at the end of the layout pass in onWindowFocusChanged so that later focus changes do not
     * position the views again.
     */
    public boolean bUIPrepared = false;
	/**
	 * Once configureForBlank sets it, onWindowFocusChanged returns before doing any layout.
	 */
	public boolean bForBlank  = false;
    /**
     * Design size of the backdrop; its 16:9 ratio decides the letterboxing in
     * onWindowFocusChanged.
     */
    public int SAT_BACK_WIDTH = 1280;
    public int SAT_BACK_HEIGHT = 720;
    public int SAT_DEFAULT_WAITTIME = 1000;
    public int SAT_MAX_WAITTIME = 3600 * 1000;

    /**
     * The step runnable most recently handed out by regRunable; each progress step reposts this
     * same object.
     */
    private Runnable curRunable;
    public SWait(Activity activity) {
        super(activity, ResUtils.getStyleId("Translucent_NoTitle"));
        setOwnerActivity(activity);
    }

    /**
     * Removes the previously registered runnable from the helper's handler before recording the
     * new one, so posting the return value replaces any chain still running. If shower is null,
     * the old runnable is simply forgotten.
     */
    public Runnable regRunable(Runnable r) {
        if (curRunable != null && shower != null) {
            if (shower != null)
                shower.hMainHandler.removeCallbacks(curRunable);
        }
        curRunable = r;
        return r;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            try {
                // setLayerType exists only from API 11, so each call is guarded by a version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    View view = getWindow().getDecorView();
                    if (view != null)
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //软件层绘制
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            setContentView(ResUtils.getLayoutId("wait"));

            View vMainFrame = findViewById(ResUtils.getViewId("mainframe"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                vMainFrame.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //软件层绘制
            }

            ProgressBar mProgressBar = findViewById(ResUtils.getViewId("n_process"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //软件层绘制
            }

            RelativeLayout pInner = findViewById(ResUtils.getViewId("n_show"));
            if (pInner != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pInner.setAlpha(1);
                } else {
                    pInner.setVisibility(View.VISIBLE);
                }
            }
            // The helper is created only if none exists, and the volume stream is set in the same
            // branch.
            if (shower == null) {
                shower = new STinyGame();
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);   //设置系统音量按钮管理一个类的音量！
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The first back-key event is consumed so the dialog stays open; auto-repeat
                // events from a held key fall through to the default handling.
                if (event.getRepeatCount() == 0) { //消除长时间按住时的影响
                    return true;
                }
                break;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		if(bForBlank)
		{
			return;
		}
        // Layout runs on the first focus gain because it relies on measured view sizes and the
        // real display metrics.
        if (hasFocus && !bUIPrepared) {
            //各种UI动化控制
            View mInnerView = findViewById(ResUtils.getViewId("mainframe"));
            DisplayMetrics metrics = SUtility.gCurActivity.getApplicationContext().getResources().getDisplayMetrics();
            int nScreenW = metrics.widthPixels;
            int nScreenH = metrics.heightPixels;
            // The main frame is sized to the full screen before anything inside it is measured.
            SUtility.chgViewWidth(mInnerView, nScreenW);
            SUtility.chgViewHight(mInnerView, nScreenH);
            mInnerView.measure(0, 0);
            int nShowHeight;
            int nShowWidth;
            int nShowDX;
            int nShowDY;
            View pInnerShow = findViewById(ResUtils.getViewId("n_show"));
            float fWRate = (float) nScreenW / (float) nScreenH;
            float fRealRate = (float) SAT_BACK_WIDTH / (float) SAT_BACK_HEIGHT;
            // Letterboxing keeps 1280:720. On a 2400x1080 screen the ratio 2.22 is at least 1.78,
            // so height = 1080, width = 1280*1080/720 = 1920 and DX = 240. On a 1280x1024 screen,
            // width = 1280, height = 720 and DY = 152.
            if (fWRate >= fRealRate) {
                nShowHeight = nScreenH;
                nShowWidth = SAT_BACK_WIDTH * nShowHeight / SAT_BACK_HEIGHT;

                nShowDX = (nScreenW - nShowWidth) / 2;
                nShowDY = 0;
            } else {
                nShowWidth = nScreenW;
                nShowHeight = SAT_BACK_HEIGHT * nShowWidth / SAT_BACK_WIDTH;

                nShowDX = 0;
                nShowDY = (nScreenH - nShowHeight) / 2;

            }
            SUtility.chgViewWidth(pInnerShow, nShowWidth);
            SUtility.chgViewHight(pInnerShow, nShowHeight);
            pInnerShow.measure(0, 0);
            SUtility.chgViewRXY(pInnerShow, nShowDX, nShowDY);
            Log.d("SOG", String.format("nShowWidth:%d nShowHeight:%d SceenX:%d SceenY:%d ShowDX:%d ShowDY:%d",
                    nShowWidth, nShowHeight, nScreenW, nScreenH, nShowDX, nShowDY));
            //小进度条
            View pSmallPrg = findViewById(ResUtils.getViewId("n_smallprogress"));

            // Width reserved on each side of the bar: 1.5 times the small progress view, raised to
            // at least the thumb width and at least the start cap plus the sub-progress image.
            int nSmallPrgWidth = pSmallPrg.getMeasuredWidth() * 3 / 2;
            final ImageView pThumb = findViewById(ResUtils.getViewId("n_thumbView"));
            ImageView pProgStart = findViewById(ResUtils.getViewId("n_progstart"));
            ImageView pSubProg = findViewById(ResUtils.getViewId("n_subprocess"));
            pThumb.measure(0, 0);
            pProgStart.measure(0, 0);
            pSubProg.measure(0, 0);

            int nThumbWidth = pThumb.getMeasuredWidth();
            int nProgStartWidth = pProgStart.getMeasuredWidth();
            int nProgStartHeight = pProgStart.getMeasuredHeight();
            int nSubProgWidth = pSubProg.getMeasuredWidth();
            if (nSmallPrgWidth < nThumbWidth)
                nSmallPrgWidth = nThumbWidth;
            if (nSmallPrgWidth < nProgStartWidth + nSubProgWidth)
                nSmallPrgWidth = nProgStartWidth + nSubProgWidth;
            //Text
            View pCommonTxt = findViewById(ResUtils.getViewId("n_commentTxt"));
            // Published globally so code elsewhere can update the comment line.
            SUtility.gCommentView = (TextView) pCommonTxt;
            int nCommonTxtHeight = pCommonTxt.getMeasuredHeight();
            // Places the comment text at 552/575 of the shown height; for example, a height of
            // 1080 gives 1036.
            int nCommonTxtPosY = nShowHeight * 552 / 575; //魔鬼数字了

            // The first clamp keeps the whole text height inside the shown area.
            if (nShowHeight - nCommonTxtPosY < nCommonTxtHeight) {
                nCommonTxtPosY = nShowHeight - nCommonTxtHeight;
            }
            // The second clamp pulls the text up so the bar row above it, which is one start-cap
            // height tall, does not run past the bottom of the screen.
            if (nShowDY + nCommonTxtPosY - nCommonTxtHeight + nProgStartHeight > nScreenH) {
                nCommonTxtPosY = nScreenH - nProgStartHeight + nCommonTxtHeight - nShowDY;
            }
            // The bar spans the shown width minus both reserved margins; for example, 1920 - 2*120
            // = 1680.
            int nProgressWidth = nShowWidth - 2 * nSmallPrgWidth;
            SUtility.chgViewWidth(pCommonTxt, nProgressWidth);
            SUtility.chgViewRXY(pCommonTxt, nShowDX + nSmallPrgWidth, nShowDY + nCommonTxtPosY);

            Log.d("SOG", String.format("pCommentTxt nTxtPosPre:%d nCommonTxtPosX:%d", nCommonTxtPosY, nSmallPrgWidth));
            //Process
            View pProgressBar = findViewById(ResUtils.getViewId("n_process"));
            TextView pMainTxt;
            int nProgressHeight = pProgressBar.getMeasuredHeight();
            // The bar row sits one text height above the comment text.
            int nProcessY = nCommonTxtPosY - nCommonTxtHeight;

            SUtility.chgViewWidth(pProgressBar, nProgressWidth);
            SUtility.chgViewRXY(pProgressBar, nShowDX + nSmallPrgWidth, nShowDY + nProcessY);
            int nThumbHeight = pThumb.getMeasuredHeight();
            // The thumb starts at the bar's left end, shifted left by 3/8 of its width and up by
            // 35% of its height.
            SUtility.chgViewRXY(pThumb, nShowDX + nSmallPrgWidth - 3 * nThumbWidth / 8, nShowDY + nProcessY - 35 * nThumbHeight / 100);
            // The sub-progress image ends where the bar begins, and the start cap sits to its
            // left, raised by 30% of its own height.
            SUtility.chgViewRXY(pSubProg, nShowDX + nSmallPrgWidth - nSubProgWidth, nShowDY + nProcessY);
            SUtility.chgViewRXY(pProgStart, nShowDX + nSmallPrgWidth - nProgStartWidth - nSubProgWidth, nShowDY + nProcessY - 30 * nProgStartHeight / 100);


            pMainTxt = findViewById(ResUtils.getViewId("n_mainTxt"));
            if (pMainTxt != null)
                pMainTxt.setVisibility(View.INVISIBLE);
            // The main text is published to SUtility.gNoticeView, made visible and given the
            // launch message; bStopDetail is reset at the same point.
            SUtility.gNoticeView = pMainTxt;
            SUtility.bStopDetail = false;
            if (SUtility.gNoticeView.getVisibility() == View.INVISIBLE)
                SUtility.gNoticeView.setVisibility(View.VISIBLE);
            SUtility.gNoticeView.setText(SUtility.gCurActivity.getApplicationContext().getString(ResUtils.getStringId("update_launchgame")));
            // The small progress view sits just past the right end of the bar.
            SUtility.chgViewRXY(pSmallPrg, nShowDX + nSmallPrgWidth + nProgressWidth, nShowDY + nProcessY);

            pMainTxt = findViewById(ResUtils.getViewId("n_mainTxt"));
            // The main text takes the bar's width and sits one bar height above it.
            SUtility.chgViewWidth(pMainTxt, nProgressWidth);
            SUtility.chgViewRXY(pMainTxt, nShowDX + nSmallPrgWidth, nShowDY + nProcessY - nProgressHeight);
            Log.d("SOG", String.format("progressX:%d nProcesssY:%d nProgressWidth:%d nSmallPrgWidth:%d",
                    nSmallPrgWidth, nProcessY, nProgressWidth, nSmallPrgWidth));
            // Starts stuff
            shower.Prepare(getContext(), getWindow(),
                    findViewById(ResUtils.getViewId("n_show")),
                    findViewById(ResUtils.getViewId("n_commentTxt")));
            // The helper receives the context, window, shown area and comment view before Start,
            // and both run only once because of bUIPrepared.
            shower.Start();
            bUIPrepared = true;

        }

    }
	/**
	 * Sets bForBlank before hiding anything, so a later focus gain skips layout and the helper
	 * never starts. Each view is hidden only if its id resolves.
	 */
	public void  configureForBlank()
	{
		//隐藏一切
		try 
		{
			bForBlank = true;
			
            TextView tv = findViewById(ResUtils.getViewId("textView"));
            if (tv != null) {
                tv.setVisibility(View.INVISIBLE);
            }

            tv = findViewById(ResUtils.getViewId("n_mainTxt"));
            if (tv != null) {
                tv.setVisibility(View.INVISIBLE);
            }

            ProgressBar p = findViewById(ResUtils.getViewId("progressBar"));
            if (p != null) {
                p.setVisibility(View.INVISIBLE);
            }

            p = findViewById(ResUtils.getViewId("n_process"));
            if (p != null) {
                p.setVisibility(View.INVISIBLE);
            }

            ImageView mThumbImg = findViewById(ResUtils.getViewId("n_thumbView"));
            if (mThumbImg != null)
                mThumbImg.setVisibility(View.INVISIBLE);
            ImageView mProgStart = findViewById(ResUtils.getViewId("n_progstart"));
            if (mProgStart != null)
                mProgStart.setVisibility(View.INVISIBLE);
            ImageView mSubProg = findViewById(ResUtils.getViewId("n_subprocess"));
            if (mSubProg != null)
                mSubProg.setVisibility(View.INVISIBLE);
            RelativeLayout pInner = findViewById(ResUtils.getViewId("n_show"));
            if (pInner != null)
                pInner.setVisibility(View.INVISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
	}
    /**
     * Targets below the current progress are ignored. Every 100 ms the bar either jumps halfway
     * when the gap exceeds 35 or steps by 1. Example: 0→80 goes 40, 60, 61 … 80. A new call
     * replaces the animation still running.
     */
    public void setTxtP(int nDestP) {
        try {
            ProgressBar pProgTmp = findViewById(ResUtils.getViewId("n_process"));
            int nCurP = pProgTmp.getProgress();
            // A target below the current progress returns before anything is scheduled.
            if (nDestP < nCurP)
                return;
            if (shower != null && shower.hMainHandler != null) {
                final Runnable tmpRunable = new Runnable() {
                    public void run() {
                        try {

                            // Each step stops once the activity's vWait is cleared, so a pending
                            // chain ends after the wait screen is released.
                            if (((SNativeActivity) SUtility.gCurActivity).vWait == null) {
                                return;
                            }
                            ProgressBar pProgTmp = findViewById(ResUtils.getViewId("n_process"));
                            int nCurP = pProgTmp.getProgress();
                            if (nCurP > nDestP)
                                return;
                            else if (nDestP - nCurP > 35) //距离差别太大
                                nCurP = (nDestP + nCurP) / 2;
                            else
                                nCurP++;
                            // Progress is capped at 100.
                            if (nCurP > 100) {
                                if (nCurP != 100)
                                    nCurP = 100;
                                else
                                    return;
                            }
                            pProgTmp.setVisibility(View.VISIBLE);
                            pProgTmp.setProgress(nCurP);

                            ImageView mThumbImg = findViewById(ResUtils.getViewId("n_thumbView"));
                            mThumbImg.setVisibility(View.VISIBLE);
                            mThumbImg.bringToFront();
                            // The thumb drawable is cast to AnimationDrawable and its animation is
                            // started on every step.
                            AnimationDrawable nAnimDraw = (AnimationDrawable) mThumbImg.getDrawable();
                            nAnimDraw.start();
                            ImageView mProgStart = findViewById(ResUtils.getViewId("n_progstart"));
                            if (mProgStart != null)
                                mProgStart.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams pLay = (RelativeLayout.LayoutParams) pProgTmp.getLayoutParams();
                            int nDordX = pLay.leftMargin;
                            int nWidth = pProgTmp.getMeasuredWidth();
                            int nThumbWidth = mThumbImg.getMeasuredWidth();
                            // Centres the thumb on the fill point, leftMargin + width*p/100 -
                            // thumb/2. With margin 120, width 1680 and p 50, the thumb is placed
                            // at 960 minus half its width.
                            SUtility.chgViewRX(mThumbImg, nDordX + nWidth * nCurP / 100 - nThumbWidth / 2);
                            //未到目标进度时继续推进
                            if (nCurP < nDestP) {
                                // The step reposts itself, the same object registered in
                                // curRunable, so a later regRunable call can cancel the whole
                                // chain.
                                shower.hMainHandler.postDelayed(this, 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                };
                // regRunable cancels any earlier chain before the first step of this one is
                // posted.
                shower.hMainHandler.postDelayed(regRunable(tmpRunable), 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
