/*
 * Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener (not served; see README, stubs/).
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
