/*
 * Builds the app's confirm, progress and about dialogs on the given context and returns each one
 * already showing. The OnItemSelected callback fires only from the confirm dialog's positive
 * button, after that dialog has been dismissed.
 */
package com.pelmedex.impression.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Static builders for the app's dialogs; each one is shown immediately on creation and returned so
 * the caller can dismiss it later.
 */
public final class DialogUtil {
	public interface OnItemSelected {
		/**
		 * Receives the DialogInterface button that was tapped.
		 */
		void onClick(int itemID);
	}

	/**
	 * A confirm dialog: only the confirm button calls back, cancel just closes it.
	 */
	public static Dialog getAlertDialog(Context context, String title, String message, final OnItemSelected alertDo) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the callback runs, and which is
						// DialogInterface.BUTTON_POSITIVE here.
						dialog.dismiss();
						alertDo.onClick(which);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * A spinner with message that the back key can't close; the caller dismisses it.
	 */
	public static Dialog getProcessDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Not cancelable, so neither the back key nor a tap outside closes it; only dismiss does.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static Dialog getAboutUsDialog(Context context, String version) {
		return new AlertDialog.Builder(context)
				.setTitle("关于我们")
				.setMessage("版本 " + version)
				.setPositiveButton("确定", null)
				.show();
	}
}
