/*
 * Drives the preview animation: each message advances one frame, then reposts itself 500 ms later
 * until removed.
 */
package com.norromex.xuan;

import android.os.Handler;
import android.os.Message;

class TickCallback implements Handler.Callback {
	final GifFragmentBase owner;

	TickCallback(GifFragmentBase owner) {
		this.owner = owner;
	}
	@Override
	public boolean handleMessage(Message msg) {
		owner.advanceFrame();
		owner.handler.sendEmptyMessageDelayed(0, 500);
		return false;
	}
}
