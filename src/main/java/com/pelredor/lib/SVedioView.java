package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The intro's video view, inflated by the vedio layout.
 */
public class SVedioView extends VideoView {
	public SVedioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
