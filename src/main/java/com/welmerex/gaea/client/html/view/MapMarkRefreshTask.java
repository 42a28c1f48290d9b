/*
 * Main-thread task that refreshes the mark search listener's view overlays after a mark is added.
 */
package com.welmerex.gaea.client.html.view;

class MapMarkRefreshTask implements Runnable {
	final MapMarkSearchListener listener;
	
	MapMarkRefreshTask(MapMarkSearchListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.view.refreshOverlays();
	}
}
