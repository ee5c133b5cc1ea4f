package com.zendanor.client.android.bookstore.reader.commons.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * A progress spinner without a frame or a dimmed background.
 */
public class TransparentDialog extends ProgressDialog {

	public TransparentDialog(Context context) {
		super(context);
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setDimAmount(0f);
	}
}
