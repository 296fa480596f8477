/*
 * An image carousel built around a SlideViewPager inflated from a caller's layout. Calls must come
 * in order: setSize, then setLayoutId, which uses the size for the pager's layout params, then
 * setImages, which needs the pager. setImages builds one HogeImageView per image and has the
 * callback load each. With more than one image, the adapter reports an effectively endless count
 * and starts deep in it, so paging works in both directions. Positions map to images by modulo,
 * and each selected page is reported to ImageSelectedCallback.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.app1958.R;

import java.util.ArrayList;
import java.util.List;

public class SlideImageView extends RelativeLayout implements
		ViewPager.OnPageChangeListener {
	private List<View> views;
	private View root;
	private SlideViewPager viewPager;
	private ImageSelectedCallback imageSelectedCallback;
	private int width;
	private int height;
	/**
	 * Delay in milliseconds between the handler's self-posted messages.
	 */
	private int scollTime = 3000;
	private int mCount;
	/**
	 * Counter advanced by each handler message and passed unchanged to ImageSelectedCallback.
	 */
	private int currentPos = 0;

	public int getCurrentPos() {
		// Taken modulo the image count: with two images the view list holds each twice.
		return viewPager.getCurrentItem() % mCount;
	}

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setLayoutId(int layoutId) {
		// Inflating with a null parent means the root's layout_ attributes are not applied when it
		// is added.
		root = LayoutInflater.from(getContext()).inflate(layoutId, null);
		addView(root);
		// The layout must contain a SlideViewPager with id viewpager; otherwise the calls below
		// fail.
		viewPager = (SlideViewPager) findViewById(R.id.viewpager);
		viewPager.setParentLayout(this);
		viewPager.setLayoutParams(new LayoutParams(width, height));
		viewPager.setOnPageChangeListener(this);
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public interface ImageSelectedCallback {
		public void imageSelected(int currentPos, int index, View view);
	}

	public interface LoadImageCallback {
		public void loadImage(int index, ImageView view);
	}

	public void setImageSelectedCallback(
			ImageSelectedCallback imageSelectedCallback) {
		this.imageSelectedCallback = imageSelectedCallback;
	}

	public void setScollTime(int scollTime) {
		this.scollTime = scollTime;
	}

	public void setImages(int count, LoadImageCallback callback) {
		mCount = count;
		// Drops pending handler messages so they don't act on the new view list.
		mHandler.removeMessages(0);
		// With two images, duplicate them so the pager has enough pages to loop
		int c = (mCount == 2 ? mCount + 2 : mCount);
		views = new ArrayList<View>();
		for (int i = 0; i < c; i++) {
			HogeImageView imageView = new HogeImageView(getContext(), null);
			imageView.setLayoutParams(new LayoutParams(width, height));
			views.add(imageView);
			// i % mCount lets the two duplicates of a two-image set load images 0, 1, 0, 1; pager
			// positions 400, 401 and 402 then show views 0, 1 and 2.
			callback.loadImage(i % mCount, imageView);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// With one image the adapter has a single page, so the callback is called directly with
		// index 0.
		if (mCount == 1) {
			if (imageSelectedCallback != null)
				imageSelectedCallback.imageSelected(currentPos, 0, this);
		} else {
			// mCount * 200 is a multiple of the count, so the pager starts on image 0 with 200
			// rounds of room to swipe back, e.g. position 600 for three images.
			viewPager.setCurrentItem(mCount * 200);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// currentPos wraps at the list size, and the pager is set to the small index
			// currentPos % size before the next message is queued.
			if (currentPos >= views.size()) {
				currentPos = 0;
			}
			if (views.size() > 0) {
				viewPager.setCurrentItem(currentPos++ % views.size());
				mHandler.sendEmptyMessageDelayed(0, scollTime);
			}
		}
	};

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE with more than one image, so instantiateItem's modulo can reuse
			// the views endlessly.
			return mCount > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				View v = views.get(position % views.size());
				if (v.getParent() != null)
					((ViewGroup) v.getParent()).removeView(v);
				container.addView(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The view itself is the page key, which is what the identity check in
			// isViewFromObject expects.
			return views.get(position % views.size());
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// position % mCount turns the pager position into an image index; with two images,
		// position 403 gives index 1.
		if (imageSelectedCallback != null)
			imageSelectedCallback.imageSelected(currentPos, position % mCount,
					this);
	}

	@Override
	public void setVisibility(int visibility) {
		if (root != null)
			root.setVisibility(visibility);
		super.setVisibility(visibility);
	}

}
