/*
 * An image view whose click listener reads STinyGame.singleton into a local variable.
 */
package com.pelredor.lib;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

class SHoneySounder extends AppCompatImageView {

	public SHoneySounder(Context context, final Handler ctrol, int v4p) {

		super(context);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				STinyGame game = STinyGame.singleton;
			}
		});

	}
}
