/*
 * ViewPager whose height can follow a header view and whose swiping can be turned off.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	private View headerView;
	private int viewPagerHeight = 0;
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View v) {
		headerView = v;
		requestLayout();
	}

	/**
	 * Returns false while paging is disabled.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so with paging disabled the ViewPager never receives the event.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (headerView == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The header is measured with unbounded height to get its natural size, and the pager is
		// forced to exactly the larger of that and viewPagerHeight: a 300 px header with
		// viewPagerHeight 400 gives 400 px. Without a header the normal ViewPager measure applies.
		headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int height = headerView.getMeasuredHeight() > 0 ? headerView.getMeasuredHeight() : 0;
		final int h = height < viewPagerHeight ? viewPagerHeight : height;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	/**
	 * Returns false while paging is disabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	public void setViewPagerHeight(int viewPagerHeight) {
		// No layout is requested here, so the new value takes effect at the next measure pass.
		this.viewPagerHeight = viewPagerHeight;
	}
}
