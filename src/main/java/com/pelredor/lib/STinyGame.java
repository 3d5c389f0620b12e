package com.pelredor.lib;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;

/**
 * The mini-game played while the launcher and the wait screen load: hearts (type 0) and bombs
 * (type 1) pop up at random spots of the show area; a tapped heart adds to the combo, a tapped bomb
 * breaks it.
 */
class STinyGame {
    public static STinyGame singleton = null;
    public Handler hMainHandler = null;

    public int SAT_BACK_WIDTH = 1280;
    public int SAT_BACK_HEIGHT = 720;
    static int nBornInterval = 600;
    static int nImageCount = 6;
    // One in nBombRate images is a bomb.
    static int nBombRate = 4;

    RelativeLayout vShow;
    TextView vComment;
    SHoneySounder vSounder;
    SHitView hitView;
    LinkedList<SClickImage> images = new LinkedList<SClickImage>();
    int nShowWidth;
    int nShowHeight;
    float fScale = 1;
    int combo = 0;
    Random rand = new Random();

    Runnable rBorn = new Runnable() {
        @Override
        public void run() {
            bornOne();
            hMainHandler.postDelayed(this, nBornInterval);
        }
    };

    /**
     * The show area's size against the 1280x720 design size gives the scale of the art.
     */
    public void Prepare(Context context, Window wnd, RelativeLayout showLayout, TextView commentText) {
        try {
            hMainHandler = new Handler();
            vShow = showLayout;
            vComment = commentText;
            ViewGroup.LayoutParams lp = showLayout.getLayoutParams();
            nShowWidth = (lp != null && lp.width > 0) ? lp.width : showLayout.getWidth();
            nShowHeight = (lp != null && lp.height > 0) ? lp.height : showLayout.getHeight();
            if (nShowWidth <= 0 || nShowHeight <= 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                nShowWidth = dm.widthPixels;
                nShowHeight = dm.heightPixels;
            }
            fScale = Math.min((float) nShowWidth / SAT_BACK_WIDTH, (float) nShowHeight / SAT_BACK_HEIGHT);

            // Catches the taps that miss every image.
            vSounder = new SHoneySounder(context, hMainHandler, 0);
            showLayout.addView(vSounder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View.OnClickListener tap = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hit((SClickImage) v);
                }
            };
            for (int i = 0; i < nImageCount; i++) {
                SClickImage img = new SClickImage(context, hMainHandler, 0);
                int w = (int) (img.getNormalAni().getIntrinsicWidth() * fScale);
                int h = (int) (img.getNormalAni().getIntrinsicHeight() * fScale);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setVisibility(View.INVISIBLE);
                img.setOnClickListener(tap);
                showLayout.addView(img, new RelativeLayout.LayoutParams(w, h));
                images.add(img);
            }

            hitView = new SHitView();
            hitView.init(context, wnd, hMainHandler, showLayout, fScale);
            hitView.hide();
            SUtility.chgViewRXY(hitView.ll, nShowWidth * 2 / 3, nShowHeight / 10);
            if (vComment != null)
                vComment.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A live heart bursts and adds one to the combo; a live bomb crashes and breaks the combo.
     */
    void hit(SClickImage img) {
        if (!img.bActivate)
            return;
        img.Explode();
        if (img.type == 0) {
            combo++;
            hitView.triggerHit(combo);
        } else {
            combo = 0;
            hitView.hide();
        }
    }

    /**
     * Pops an idle image up at a random spot inside the show area.
     */
    void bornOne() {
        LinkedList<SClickImage> idle = new LinkedList<SClickImage>();
        for (SClickImage img : images) {
            if (!img.bActivate)
                idle.add(img);
        }
        if (idle.size() == 0)
            return;
        SClickImage img = idle.get(rand.nextInt(idle.size()));
        img.ResetType(rand.nextInt(nBombRate) == 0 ? 1 : 0);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        SUtility.chgViewRXY(img, rand.nextInt(Math.max(1, nShowWidth - lp.width)), rand.nextInt(Math.max(1, nShowHeight - lp.height)));
        img.Born();
    }

    public void Start() {
        singleton = this;
        if (hMainHandler != null)
            hMainHandler.postDelayed(rBorn, nBornInterval);
    }

    public void Stop() {
        try {
            if (singleton == this)
                singleton = null;
            if (hMainHandler != null)
                hMainHandler.removeCallbacksAndMessages(null);
            if (vShow != null) {
                for (SClickImage img : images)
                    vShow.removeView(img);
                vShow.removeView(vSounder);
                if (hitView != null)
                    vShow.removeView(hitView.ll);
            }
            images.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
