package com.pelredor.lib;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameTinyTest {
    STinyGame game;

    @Before
    public void setUp() {
        GameFixture.install();
        Activity act = Robolectric.setupActivity(Activity.class);
        SUtility.setup(act);
        SWait wait = new SWait(act);
        wait.show();
        wait.onWindowFocusChanged(true);
        game = STinyGame.singleton;
    }

    SClickImage liveHeart() {
        for (int i = 0; i < 50; i++) {
            GameFixture.idle(600);
            for (SClickImage img : game.images)
                if (img.bActivate && img.type == 0)
                    return img;
        }
        throw new AssertionError("no heart");
    }

    void assertCounter(int digit) {
        assertEquals(View.VISIBLE, game.hitView.ll.getVisibility());
        assertEquals(2, game.hitView.ll.getChildCount());
        assertSame(game.hitView.vDigit[digit], ((ImageView) game.hitView.ll.getChildAt(0)).getDrawable());
        assertSame(game.hitView.vHitTxt, game.hitView.ll.getChildAt(1));
    }

    // G9: hearts pop up in the show area; a tap bursts one and the combo counter shows the hits.
    @Test
    public void tappedHeartsCountAsCombo() {
        SClickImage heart = liveHeart();
        assertSame(game.vShow, heart.getParent());
        heart.performClick();
        assertSame(heart.boom, heart.getDrawable());
        assertCounter(1);
        liveHeart().performClick();
        assertCounter(2);
    }

    // The combo counts live hearts once each; a bomb's crash breaks it and hides the counter.
    @Test
    public void bombBreaksTheCombo() {
        SClickImage heart = game.images.get(0), bomb = game.images.get(1);
        heart.ResetType(0);
        heart.Born();
        heart.performClick();
        heart.performClick();
        assertEquals(1, game.combo);
        bomb.ResetType(1);
        bomb.Born();
        bomb.performClick();
        assertSame(bomb.crash, bomb.getDrawable());
        assertEquals(0, game.combo);
        assertEquals(View.INVISIBLE, game.hitView.ll.getVisibility());
    }
}
