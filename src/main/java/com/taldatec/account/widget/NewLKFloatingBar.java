package com.taldatec.account.widget;

import android.content.Context;

public class NewLKFloatingBar {

	public static NewLKFloatingBar create(Context context, int position) {
		return new NewLKFloatingBar();
	}

	public void show() {
	}

	public void hide() {
	}

	public boolean isShowing() {
		return false;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
