/*
 * Reports a tapped cluster item to the page's cluster callback as a JSON object holding its
 * position and, when non-empty, its data string. Nothing is sent when the callback name is null or
 * empty, and the handler always returns false.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.clustering.ClusterChange;
import com.welmerex.clustering.ClusterItemClickHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

class ClusterItemClickListener implements ClusterItemClickHandler {
	final BaiduMapView view;
	
	ClusterItemClickListener(BaiduMapView view) {
		this.view = view;
	}

	public boolean onItemClick(ClusterChange item) {
		// Items passed here must be MapClusterItem instances, or the cast throws.
		return handleClusterItem((MapClusterItem) item);
	}

	public boolean handleClusterItem(MapClusterItem item) {
		if (view.clusterItemCallback != null && view.clusterItemCallback.length() > 0) {
			JSONObject obj = new JSONObject();
			try {
				if (item.data != null && item.data.length() > 0) {
					obj.put("data", item.data);
				}
				obj.put("latitude", item.getPosition().latitude);
				obj.put("longitude", item.getPosition().longitude);
			} catch (JSONException e) {
				// ignored
			}

			// If a put throws, the object sent holds only the keys added before the failure.
			view.getWebView().script.callJSFunction(view.clusterItemCallback, new Object[] { new NativeJson(obj.toString()) });
		}

		return false;
	}
}
