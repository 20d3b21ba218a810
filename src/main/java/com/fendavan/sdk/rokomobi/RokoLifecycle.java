/*
 * Wraps one Callback for foreground and background events: add registers it with AppLifecycle at
 * construction, and delCallback unregisters that same instance.
 */
package com.fendavan.sdk.rokomobi;

public class RokoLifecycle {
	private static final String TAG = "RokoLifecycle";
	
	private Callback cb;
	
	public interface Callback {
		
		void appForeground();
		
		void appBackground();
	}
	
	public static RokoLifecycle add(Callback cb) {
		return new RokoLifecycle(cb);
	}
	
	private RokoLifecycle(Callback cb) {
		this.cb = cb;
		AppLifecycle.addListener(this.cb);
	}

	public void delCallback() {
		AppLifecycle.removeListener(cb);
	}
}
