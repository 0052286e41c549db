/*
 * Shows the user's position on a map and searches for police stations nearby, reusing a stored
 * position when one exists. onCreate reads the address and coordinates kept by sp. When they are
 * complete, it draws them and searches at once without any location client. When they are not, it
 * starts the client, and MyLocationListenner accepts only fixes with an address and non-zero
 * coordinates. The first such fix is saved, shown through showLocation and followed by doSearch.
 * The fields addr, lat and lon are shared by every drawing and search step, and the flags
 * isLocation, isSearch and isNull keep requests from repeating.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belredor.wosafe.R;
import com.belredor.wosafe.util.SPHelper;

public class MapActivity extends Activity {

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private boolean isLocation; // 标志是否正在定位服务，避免重复定位
	private boolean isShow; // 标志显示信息窗口
	private View mPopupView;
	private InfoWindow mInfoWindow;
	private PoiSearch mPoiSearch;
	private boolean isSearch;
	/**
	 * True when no complete stored location existed at start; the first accepted fix is then saved
	 * and the flag cleared, so later fixes are shown but not saved.
	 */
	private boolean isNull;
	private SPHelper sp;
	/**
	 * The address and coordinates on display: loaded from storage in onCreate and replaced by each
	 * accepted fix.
	 */
	private String addr;
	private float lat;
	private float lon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location);

		sp = SPHelper.make(getApplicationContext());
		mPopupView = getLayoutInflater().inflate(R.layout.pop_layout, null);

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		findViewById(R.id.request).setOnClickListener(btnClickListener);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		// Missing keys read as "" and 0, so a first launch takes the locate branch; for example an
		// empty address sets isNull and starts the client.
		addr = sp.getStringData("address", "");
		lat = sp.getFloatData("latitude", 0);
		lon = sp.getFloatData("longitude", 0);

		System.out.println("-"+addr+"-");
		if("".equals(addr) || "null".equals(addr) || lat==0 || lon==0){
			isNull = true;
			// 初始化定位
			initLocation();
		}else{
			System.out.println(lat + " - " + lon);
			// On this path no location client is created, so mLocClient stays null until the
			// button is tapped; requestLocation and onDestroy check it for that reason.
			showLocation();
			doSearch();
		}
	}
	/**
	 * 初始化定位
	 */
	private void initLocation() {

		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setCoorType("bd09ll");
		option.setScanSpan(1000); // 可选，循环定位，发起定位请求的间隔，单位ms
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 申请定位
	 */
	private void requestLocation() {
		// The client is created on demand when onCreate used the stored location; otherwise the
		// stopped client is started again.
		if(mLocClient==null){
			initLocation();
		}else{
			mLocClient.start(); // 定位一次
		}
		// isLocation blocks a second immediate request while one is pending; the listener clears
		// it on each callback and sets it again whenever it retries.
		if (mLocClient != null && !isLocation) {
			isLocation = true;
			Toast.makeText(this, "正在定位......", Toast.LENGTH_SHORT).show();
			mLocClient.requestLocation();
		}
	}

	/**
	 * 显示用户位置信息
	 */
	private void showLocation(){
		// 设定图标
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(1000)// 定位的半径（精度范围）
		.direction(1000)// 方向
		.latitude(lat).longitude(lon).build();
		mBaiduMap.setMyLocationData(locData);
		// 设置单击事件
		mBaiduMap.setOnMyLocationClickListener(locationListener);
		
		// showPopup reads the same lat, lon and addr fields, so they must be set before this call.
		showPopup();

		// 设置定位数据地图中心点
		LatLng ll = new LatLng(lat,lon);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	/**
	 * 地址检索
	 */
	private void doSearch(){
		// No search is sent while one is pending; both result callbacks clear isSearch.
		if(!isSearch){
			isSearch = true;
			LatLng pt = new LatLng(lat, lon);
			PoiNearbySearchOption o = new PoiNearbySearchOption();
			o.keyword("派出所"); // 警察局，派出所
			o.location(pt);
			o.radius(2000);
			o.pageCapacity(10);
			mPoiSearch.searchNearby(o);
		}
	}

	/**
	 * 显示信息窗口
	 */
	private void showPopup() {
		// 弹出窗口
		TextView popText = (TextView) mPopupView.findViewById(R.id.location_tips);
		popText.setText("[我的位置]\n" + addr + "\n北纬:"+ lat + "度" 
				+ "\n东经:" + lon + "度");

		// 准备定位数据（添加图标和地址）
		LatLng pt = new LatLng(lat,lon);
		// The popup becomes a bitmap now, so it shows addr, lat and lon as they are at this call.
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopupView), pt, -6, listener);

		// 设置信息窗口
		isShow = true;
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * 监听类
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every tap goes through requestLocation, which creates, restarts or skips the
			// request.
			requestLocation();
		}
	};
	/**
	 * 地址标记类
	 */
	private BaiduMap.OnMyLocationClickListener locationListener = new BaiduMap.OnMyLocationClickListener() {
		@Override
		public boolean onMyLocationClick() {
			// 切换浮动窗口的显示状态
			if (isShow) {
				isShow = false;
				mBaiduMap.hideInfoWindow();
			} else {
				isShow = true;
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			return true;
		}
	};
	
	private InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			mBaiduMap.hideInfoWindow();
		}
	};
	
	/**
	 * POI类,地址搜索类
	 */
	private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult res) {
			isSearch = false;
			// A null result or RESULT_NOT_FOUND shows a toast; other error codes except NO_ERROR
			// draw nothing.
			if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(MapActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			if (res.error == SearchResult.ERRORNO.NO_ERROR) {
				PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(res);
				overlay.addToMap();
				overlay.zoomToSpan();
				return;
			}
		}
		public void onGetPoiDetailResult(PoiDetailResult result) {
			isSearch = false;
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MapActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index is the tapped marker's position in the result's POI list.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			Toast.makeText(MapActivity.this, poi.name+":"+poi.address, Toast.LENGTH_LONG).show();
			return true;
		}
	}

	/**
	 * 定位监听类
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String address;
			isLocation = false; // 正在定位服务结束
			if (location == null || mMapView == null) {
				isLocation = true;
				mLocClient.requestLocation();
				return;
			}
			// The coordinates are narrowed to float to match the fields and the float values kept
			// in storage.
			float latitude = (float) location.getLatitude();
			float longitude = (float) location.getLongitude();
			address = location.getAddrStr();
			System.out.println(latitude + " -ll- " + address + " -00- " + longitude);
			// A fix without an address or with a zero coordinate counts as unusable and is
			// retried, with isLocation set again so taps add no extra request.
			if(address==null || latitude==0 || longitude==0){
				isLocation = true;
				mLocClient.requestLocation();
				return;
			}
			lat = latitude;
			lon = longitude;
			addr = address;
			
			// Only the first accepted fix after an incomplete store is saved, so the stored values
			// stay as first written even when a later fix is shown.
			if(isNull){
				isNull = false;
				sp.setStringData("address", addr);
				sp.setFloatData("latitude", lat);
				sp.setFloatData("longitude", lon);
			}
			// 清除其他图层
			mBaiduMap.clear();
			// 设置定位数据并显示
			showLocation();
			// Stopping after the fix is drawn means each start yields one accepted fix before the
			// nearby search runs.
			mLocClient.stop(); // 停止定位
			doSearch();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if(mLocClient!=null && mLocClient.isStarted()){
			mLocClient.stop();
		}
		if(mLocClient!=null){
			mLocClient.unRegisterLocationListener(myListener);
		}
		mPoiSearch.destroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With mMapView null, a late location callback retries instead of drawing.
		mMapView = null;
		super.onDestroy();
	}
}
