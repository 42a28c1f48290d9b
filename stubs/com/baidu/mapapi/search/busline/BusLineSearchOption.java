/* Stand-in for the Baidu map SDK (not served): what a bus line search asks for. */
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {
	public String city;
	public String uid;

	public BusLineSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public BusLineSearchOption uid(String uid) {
		this.uid = uid;
		return this;
	}
}
