/*
 * Keeps a horizontally scrolling row of tab titles in step with a ViewPager. setViewPager rebuilds
 * the titles and registers a page listener. Both a tap on a title (through setCurrentItem) and a
 * page change end in select. select records the position in the strip, updates each title's
 * selection, colour and opacity, scrolls to the title and asks the strip to redraw. The strip's
 * onDraw reads the same selected index and colorizer to paint the underline and the dividers.
 */
package es.melvono.busmadridclassic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tab titles over a ViewPager: one title per page (the adapter's getPageTitle). Tapping
 * a title switches the pager to that page; the selected title is marked (selected state and an
 * underline in the colorizer's indicator colour), with divider lines between the titles.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Gives the colours of the selection underline and of the dividers for each tab. */
	public interface TabColorizer {
		/**
		 * Used for the text colour of every title and for the underline of the selected tab.
		 */
		int getIndicatorColor(int position);

		/**
		 * Asked only for tabs after the first; it colours the divider on that tab's left edge.
		 */
		int getDividerColor(int position);
	}

	private final TabStrip strip;
	/**
	 * The pager that title taps switch; null until setViewPager gives one.
	 */
	private ViewPager viewPager;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the scroll view's width, so the equal-weight titles fill the
		// bar when they fit.
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		strip.colorizer = colorizer;
		// Reapplies the current selection so the titles and the strip pick up the new colours at
		// once.
		select(strip.selected);
	}

	public void setViewPager(ViewPager pager) {
		// Old titles are dropped first, so each call builds a fresh set; a null pager leaves the
		// strip empty.
		strip.removeAllViews();
		viewPager = pager;
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gives no tabs.
		int count = (adapter == null) ? 0 : adapter.getCount();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setAllCaps(true);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 shares the strip's width equally among the titles.
			strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Marks the pager's current page, because the page listener only reports later changes.
		select(pager.getCurrentItem());
	}

	/**
	 * The position is stored even when no title has that index; getChildAt then returns null and
	 * the scroll is skipped.
	 */
	private void select(int position) {
		strip.selected = position;
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			tab.setSelected(i == position);
			if (strip.colorizer != null) {
				tab.setTextColor(strip.colorizer.getIndicatorColor(i));
			}
			// Titles that are not selected are drawn at 70% opacity.
			tab.setAlpha(i == position ? 1f : 0.7f);
		}
		View tab = strip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft(), 0);
		}
		// The underline is drawn by the strip, so the strip must redraw after selected changes.
		strip.invalidate();
	}

	/** The row of titles; draws the underline of the selected tab and the dividers. */
	private static class TabStrip extends LinearLayout {
		TabColorizer colorizer;
		int selected;
		private final Paint paint = new Paint();

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns it on so the underline and the
			// dividers are painted.
			setWillNotDraw(false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Without a colorizer, neither the underline nor the dividers are drawn.
			if (colorizer == null) {
				return;
			}
			float density = getResources().getDisplayMetrics().density;
			int height = getHeight();
			for (int i = 0; i < getChildCount(); i++) {
				View tab = getChildAt(i);
				if (i == selected) {
					paint.setColor(colorizer.getIndicatorColor(i));
					// A bar 3 dp high along the bottom of the selected tab, spanning its full
					// width.
					canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
				}
				if (i > 0) {
					paint.setColor(colorizer.getDividerColor(i));
					canvas.drawRect(tab.getLeft(), height / 4f, tab.getLeft() + density, height * 3 / 4f, paint);
				}
			}
		}
	}
}
