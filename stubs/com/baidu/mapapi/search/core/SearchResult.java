/* Stand-in for the Baidu map SDK (not served): a search answer and its error code. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR, NETWORK_ERROR, NETWORK_TIME_OUT
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
