/*
 * Main-thread task that refreshes the update listener's view overlays.
 */
package com.welmerex.gaea.client.html.view;

class MarkRefreshTask implements Runnable {
	final MapMarkUpdateListener listener;
	
	MarkRefreshTask(MapMarkUpdateListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.view.refreshOverlays();
	}
}
