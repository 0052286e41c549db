/*
 * Stand-in for the Baidu search SDK's PoiDetailResult (not served; see README, stubs/).
 * The stand-in PoiSearch makes no detail searches, so none is ever delivered.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
