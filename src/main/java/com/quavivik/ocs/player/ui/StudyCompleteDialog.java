package com.quavivik.ocs.player.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.quavivik.ocs.R;

/**
 * Wraps a plain Dialog that closes itself two seconds after being shown.
 */
public class StudyCompleteDialog {

	private Activity mAct;
	private Dialog mDialog;
	/**
	 * Created on the constructing thread, so the auto-hide runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			hidden();
		}
	};

	public StudyCompleteDialog(Activity context) {
		mAct = context;
		mDialog = new Dialog(context, R.style.CompleteDialog);
		mDialog.setContentView(R.layout.ocs_player_study_complete_dialog);
		mDialog.setFeatureDrawableAlpha(0, 0);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
			// Posted only when the dialog was not already showing, so repeated show calls queue no
			// extra hides; a hide left from an earlier showing is dropped first.
			handler.removeCallbacks(myRunnable);
			handler.postDelayed(myRunnable, 2000);
		}
	}

	public void hidden() {
		// Skips dismiss while the activity is finishing, to avoid touching a window that is going
		// away.
		if (mDialog != null && mAct != null && !mAct.isFinishing()) {
			mDialog.dismiss();
		}
		// Always removed, so a manual hide cancels the pending timed one.
		handler.removeCallbacks(myRunnable);
	}
}
