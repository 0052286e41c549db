/*
 * Stand-in for the Baidu search SDK's SearchResult (not served; see README, stubs/).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * The SDK's ERRORNO has more codes, such as network errors.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
