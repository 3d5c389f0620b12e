/*
 * An edit box that closes its bound SVKeyboard on the back key by hiding the soft keyboard, moving
 * focus to the current activity's decor view and calling parent.dismiss().
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

class SFixEditor extends AppCompatEditText {
	public void bind(SVKeyboard p)
	{
		parent = p;
	}

	public SVKeyboard parent;
	public SFixEditor(Context context) {
		super(context);
	}

	public SFixEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SFixEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Both back down and back up are consumed by returning true, but only the up event
			// closes, so bind must have been called first.
			boolean isup = event.getAction() != KeyEvent.ACTION_DOWN;
			if(isup)
			{
				// A failure while hiding the keyboard or refocusing is ignored so that dismiss
				// still runs.
				try
				{
					InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					SUtility.gCurActivity.getWindow().getDecorView().requestFocus();
				}
				catch (Exception e)
				{
				}
				catch (Error e)
				{
				}
				parent.dismiss();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
