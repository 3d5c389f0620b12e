package com.pelredor.lib;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameKeyboardTest {
    // G13: the engine's call opens the keyboard dialog holding its text; Back on the editor
    // dismisses it, and the text goes back to the engine.
    @Test
    public void engineInputOpensKeyboardAndBackHandsTheTextBack() {
        GameFixture.install();
        Robolectric.buildActivity(SNativeActivity.class).setup();
        SVKeyboard.showKeyboard("Ayla");
        SVKeyboard kb = (SVKeyboard) ShadowDialog.getLatestDialog();
        assertSame(kb, kb.editor.parent);
        assertEquals("Ayla", kb.editor.getText().toString());
        assertTrue(kb.editor.isFocused());
        kb.editor.append(" the brave");
        PrintStream out = System.out;
        ByteArrayOutputStream engine = new ByteArrayOutputStream();
        System.setOut(new PrintStream(engine, true));
        try {
            kb.editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(kb.isShowing());
            kb.editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            GameFixture.idle(100);
        } finally {
            System.setOut(out);
        }
        assertFalse(kb.isShowing());
        assertTrue(engine.toString(), engine.toString().contains("engine: input Ayla the brave"));
    }
}
