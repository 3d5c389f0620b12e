package com.pelredor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Modal message for the launcher thread: the builder's buttons store the choice in selresult and
 * release waitSel().
 */
public class SComMessage {
	public static final int SAT_COMMSG_SEL_CANCEL = 0;
	public static final int SAT_COMMSG_SEL_OK = 1;
	public static int selresult = SAT_COMMSG_SEL_CANCEL;
	private static final Object lock = new Object();
	private static boolean bSelected = false;

	/** The activity a dialog can be shown on (its parent for an embedded one), or null once it is finishing. */
	public static Context getShowableContex(Activity activity) {
		if (activity == null)
			return null;
		Activity act = activity.getParent() != null ? activity.getParent() : activity;
		if (act.isFinishing())
			return null;
		return act;
	}

	/** Builds the message; cancelId 0 means no cancel button. bShow shows it at once (on the UI thread). */
	public static AlertDialog.Builder showComMessage(Activity activity, int okId, int cancelId, int titleId, String message, boolean bShow) {
		synchronized (lock) {
			bSelected = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getShowableContex(activity));
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				select(SAT_COMMSG_SEL_OK);
			}
		});
		if (cancelId != 0) {
			builder.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					select(SAT_COMMSG_SEL_CANCEL);
				}
			});
		}
		if (bShow)
			builder.create().show();
		return builder;
	}

	static void select(int result) {
		synchronized (lock) {
			selresult = result;
			bSelected = true;
			lock.notifyAll();
		}
	}

	/** Blocks the calling (launcher) thread until a button of the last message is pressed. */
	public static void waitSel() {
		synchronized (lock) {
			while (!bSelected) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
