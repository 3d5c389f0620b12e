package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltevel.helper.ResUtils;

/**
 * Text input dialog: holds an SFixEditor bound to it, whose Back closes the keyboard and
 * dismisses this dialog. Once dismissed, the editor's text goes to the engine.
 */
public class SVKeyboard extends Dialog {
    String text;
    SFixEditor editor;

    public SVKeyboard(Activity activity, String text) {
        super(activity, ResUtils.getStyleId("Translucent_NoTitle"));
        setOwnerActivity(activity);
        this.text = text;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    SNativeActivity.nativeInput(editor.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The engine's text input: opens the keyboard over the current activity, holding text. */
    public static void showKeyboard(final String text) {
        final Activity activity = SUtility.gCurActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new SVKeyboard(activity, text).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    SUtility.appendLog(e.toString());
                } catch (Error e) {
                    e.printStackTrace();
                    SUtility.appendLog(e.toString());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            editor = new SFixEditor(getContext(), null, android.R.attr.editTextStyle);
            editor.bind(this);
            editor.setText(text);
            editor.setSelection(editor.getText().length());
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
