package cc.miterio.wioi.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.miterio.wioi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: fills the given ViewPager with five pages and keeps the dot row in step with
 * the page shown. The first four pages are pictures; the last is layout guide_enter.
 */
public class Guide {

	/** Pictures of the first four pages. */
	private static final int[] PAGE_IMAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.zguide1,
			R.drawable.zguide2 };

	private Context context;
	private ViewPager viewPager;
	private ImageView[] dots;
	private List<View> pages = new ArrayList<View>();

	public Guide(Context context, ViewPager viewPager, ImageView[] dots) {
		this.context = context;
		this.viewPager = viewPager;
		this.dots = dots;
		initPages();
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}
		});
		viewPager.setCurrentItem(0);
		setCurrentDot(0);
	}

	private void initPages() {
		for (int image : PAGE_IMAGES) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(image);
			pages.add(iv);
		}
		// Its enter_btn calls LoadActivity.tryNow(View) through android:onClick.
		View last = LayoutInflater.from(context).inflate(R.layout.guide_enter, null);
		pages.add(last);
	}

	/**
	 * Marks the dot of the page shown as selected (the dots' drawable is a state_selected
	 * selector) and the others as not selected.
	 */
	private void setCurrentDot(int position) {
		if (dots == null) {
			return;
		}
		for (int i = 0; i < dots.length; i++) {
			if (dots[i] != null) {
				dots[i].setSelected(i == position);
			}
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
