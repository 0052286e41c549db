/*
 * Shows a swipeable picture book with a dot indicator for the current page. initData turns each
 * drawable in adImages into an ImageView and adds it to list. onCreate hands that list to
 * MyViewPagerAdapter, sets the adapter on the pager and binds the indicator to the pager.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belredor.wosafe.R;
import com.belredor.wosafe.adapter.MyViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyBookActivity extends Activity{
	
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private MyViewPagerAdapter mAdapter;
	/**
	 * The viewer shows pages in this order: two cover images, then book pages 1 to 31, 33 pages in
	 * all.
	 */
	private int[] adImages = { R.drawable.cover, R.drawable.cover1,
			R.drawable.book_page_1, R.drawable.book_page_2, R.drawable.book_page_3,
			R.drawable.book_page_4, R.drawable.book_page_5, R.drawable.book_page_6,
			R.drawable.book_page_7, R.drawable.book_page_8, R.drawable.book_page_9,
			R.drawable.book_page_10, R.drawable.book_page_11,R.drawable.book_page_12,
			R.drawable.book_page_13, R.drawable.book_page_14, R.drawable.book_page_15,
			R.drawable.book_page_16,R.drawable.book_page_17, R.drawable.book_page_18,
			R.drawable.book_page_19,R.drawable.book_page_20,
			R.drawable.book_page_21, R.drawable.book_page_22, R.drawable.book_page_23,
			R.drawable.book_page_24, R.drawable.book_page_25, R.drawable.book_page_26,
			R.drawable.book_page_27, R.drawable.book_page_28, R.drawable.book_page_29,
			R.drawable.book_page_30, R.drawable.book_page_31};
	private List<View> list = new ArrayList<View>();
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             setContentView(R.layout.mybook_activity);
             // The page list is filled before the adapter is built from it.
             initData();
             mAdapter = new MyViewPagerAdapter(list);
             mPager = (ViewPager) findViewById(R.id.login_vp_img);
             mPager.setAdapter(mAdapter);
     		 // The indicator is bound after the pager has its adapter, because it reads the page
     		 // count from that adapter.
     		 mIndicator = (CirclePageIndicator) findViewById(R.id.login_cpi_indicator);
     		 mIndicator.setViewPager(mPager);
     }
	 	private void initData() {
			for (int i = 0; i < adImages.length; i++) {
				// Each drawable gets its own ImageView, so all 33 pages stay in the list as
				// separate views.
				ImageView image = new ImageView(this);
				image.setImageResource(adImages[i]);
				list.add(image);
			}
		}
	}
