package com.vc.wallpaper.ui.customview;

import android.app.Dialog;
import android.content.Context;

import com.vc.wallpaper.R;

/**
 * The loading dialog the screens show while a request runs.
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.progressdialog);
	}
}
