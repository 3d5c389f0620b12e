package com.pelredor.lib;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameKeyboardTest {
    // G13: the keyboard dialog's editor takes Back and dismisses the dialog.
    @Test
    public void backOnEditorDismissesKeyboard() {
        Activity act = Robolectric.setupActivity(Activity.class);
        SUtility.setup(act);
        SVKeyboard kb = new SVKeyboard(act);
        kb.show();
        SFixEditor editor = (SFixEditor) ((ViewGroup) kb.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(kb, editor.parent);
        editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(kb.isShowing());
        editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(kb.isShowing());
    }
}
