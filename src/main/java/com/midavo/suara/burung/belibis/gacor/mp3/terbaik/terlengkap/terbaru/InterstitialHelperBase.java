package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
	boolean enabled = true;
	static boolean loaded;
	static boolean waitingForItem;
	static AudioItem currentItem;
	
	static Context appContext;
	/**
	 * One receiver is shared by every helper instance, so registration happens at most once per
	 * process until unregisterReceiver clears it.
	 */
	private static AudioServiceReceiver stateReceiver;
	private Runnable pendingAction;
	
	/**
	 * Set up the receiver for audio state changes, once.
	 */
	static void registerReceiver(Context context) {
		if(stateReceiver == null) {
			IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			stateReceiver = new AudioServiceReceiver();
			context.registerReceiver(stateReceiver, filter);
		}
	}
	
	static void unregisterReceiver(Context context) {

		if (stateReceiver != null) {
			try {
				context.unregisterReceiver(stateReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			// This is cleared even when unregistering threw, so the next registerReceiver call
			// creates and registers a fresh receiver.
			stateReceiver = null;
		}
	}
	
	public static class AudioServiceReceiver 
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && 
					AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
				
				String stateString = intent.getStringExtra(AudioService.EXTRA_STATE);
				// The STATE extra must name a PlaybackState constant; valueOf throws on null or
				// any other string.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				
				switch (state) {
				case Paused:
					// Only the first Paused broadcast after waitingForItem is set captures the
					// item, because the flag is cleared right away.
					if(waitingForItem) {
						currentItem = intent.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM);
						waitingForItem = false;
					}
					break;
				default:break;
				}
			}
		}
	}
	
	protected abstract boolean hasAd();
	
	/**
	 * Gets when the pending action should run; one of the ShowState values.
	 * @return
	 */
	protected abstract int getAdState();
	
	protected abstract boolean prepare(Activity activity);
	
	/**
	 * Tries to show an ad.
	 * @return Whether or not we successfully shown something.
	 */
	protected abstract boolean tryShow(Activity activity);
	
	protected void onActivityReady(Activity activity) { }
	
	/**
	 * Tries to show an ad and runs the provided runnable at the point
	 * given by the ad state.
	 * @param activity Main activity
	 * @param action Runnable to run
	 * @return Whether the ad was shown.
	 */
	public final boolean show(Activity activity, Runnable action) {
		
		// This replaces any action still pending from an earlier call that never ran.
		this.pendingAction = action;
		// BEFORE_SHOW runs the action before tryShow is attempted.
		if(getAdState() == ShowState.BEFORE_SHOW) {
			runPendingAction();
			AdController.onAdFinished();
		}
		
		boolean shown = tryShow(activity);
		// A failed show runs the action at once whatever the state. ON_FINISH and
		// ON_FINISH_OR_PENDING otherwise leave it for finishAd or finishPending.
		if(!shown || getAdState() == ShowState.AFTER_SHOW) {
			this.runPendingAction();
			AdController.onAdFinished();
		}
		
		return shown;
	}
	
	protected final void finishAd() {
		if(
			getAdState() == ShowState.ON_FINISH
			|| getAdState() == ShowState.ON_FINISH_OR_PENDING) {
			runPendingAction();
		}
		
		AdController.onAdFinished();
	}
	
	protected final void finishPending() {
		// Only ON_FINISH_OR_PENDING runs the action here. AdController.onAdFinished is called in
		// every state.
		if(getAdState() == ShowState.ON_FINISH_OR_PENDING) {
			runPendingAction();
		}
		
		AdController.onAdFinished();
	}
	
	private void runPendingAction() {
		if(pendingAction != null) {
			pendingAction.run();
			// Cleared after running, so each action runs at most once across show, finishAd and
			// finishPending.
			pendingAction = null;
		}
	}
}
