/* Stand-in for the Baidu map SDK (not served): the bus line search. No map service is reached: each search is kept, and answered by whoever stands in for the service through the listener. */
package com.baidu.mapapi.search.busline;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {
	public final List<BusLineSearchOption> searches = new ArrayList<BusLineSearchOption>();
	public OnGetBusLineSearchResultListener listener;

	public static BusLineSearch newInstance() {
		return new BusLineSearch();
	}

	public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchBusLine(BusLineSearchOption option) {
		searches.add(option);
		return true;
	}
}
