/* Stand-in for the ExMobi engine (not rebuilt): a clustered map item: its point and the page's data. */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.clustering.ClusterChange;

public class MapClusterItem extends ClusterChange {
	public final String data;
	private final LatLng position;

	public MapClusterItem(LatLng position, String data) {
		this.position = position;
		this.data = data;
	}

	public LatLng getPosition() {
		return position;
	}
}
