/*
 * Shows a row of image URLs from the launching intent as full-screen swipeable pages on a black
 * background. Each page is an ImageView built when the pager asks for it and removed when the
 * pager drops it. Tapping any page ends the screen. With no URL array the pager shows zero pages.
 */
package com.selnotec.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.util.ImageLoadHelper;

/**
 * Full-screen pager over the urls in "extra_image_url", opened at index "extra_postion" (default 0);
 * tapping a picture closes it.
 */
public class ImageSwitchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the caller sent no array; getCount turns that into zero pages, so
		// instantiateItem is never reached with a null array.
		final String[] urls = getIntent().getStringArrayExtra("extra_image_url");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls == null ? 0 : urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key returned by instantiateItem is the ImageView itself, so a view
				// matches its key only by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageSwitchActivity.this);
				ImageLoader.getInstance().displayImage(urls[position], image, ImageLoadHelper.setOptions(2));
				// The activity is the click listener, and its onClick finishes, so a tap on any
				// picture closes the pager.
				image.setOnClickListener(ImageSwitchActivity.this);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the pager knows the page count; an index past either end is
		// clamped by ViewPager to the first or last page.
		pager.setCurrentItem(getIntent().getIntExtra("extra_postion", 0));
		setContentView(pager);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
