package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltevel.helper.ResUtils;

/**
 * Text input dialog: holds an SFixEditor bound to it, whose Back closes the keyboard and
 * dismisses this dialog.
 */
class SVKeyboard extends Dialog {

    public SVKeyboard(Activity activity) {
        super(activity, ResUtils.getStyleId("Translucent_NoTitle"));
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            SFixEditor editor = new SFixEditor(getContext());
            editor.bind(this);
            setContentView(editor);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editor.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
