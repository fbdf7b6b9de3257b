/*
 * Builds an auto-rotating image banner from a JSON array of slides, each giving an image URL, a
 * name and a link. The constructor inflates the header layout. initData then rebuilds the slide
 * views, radio indicators and titles, sets the pager adapter and page listener, and starts a
 * timer. The swipe listener and the timer both move mCurrentItem and keep the indicator and title
 * in step with it.
 */
package com.veltenia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.Toast;
import com.veltenia.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Banner {
	View convert;
	Activity activity;
	RadioGroup mGroup;
	ViewPager pager;

	/**
	 * rbs, titles and slides are parallel, indexed by slide position.
	 */
	RadioButton[] rbs;
	String[] titles;
	TextView txt_lunbo_title;
	JSONArray array;
	List<View> slides;
	int mCurrentItem = 0;
	Runnable mPagerAction;

	boolean isInit = false;

	public Banner(Activity activity) {
		this.activity = activity;
		// Inflating here lets getConvert return the header before any data is set.
		initAllItems();
	}

	public View getConvert() {
		return convert;
	}

	public void initData(JSONArray array) throws JSONException {
		this.array = array;
		initEvent();
	}

	private void initAllItems() {
		convert = LayoutInflater.from(activity).inflate(
				R.layout.activity_getmoney_head, null);
		pager = (ViewPager) convert.findViewById(R.id.tuijian_pager);
		mGroup = (RadioGroup) convert.findViewById(R.id.radioGroup1);
		txt_lunbo_title = (TextView) convert.findViewById(R.id.txt_lunbo_title);

	}

	private void initEvent() throws JSONException {

		// Old indicators are removed so a second initData does not add duplicates.
		mGroup.removeAllViews();
		rbs = new RadioButton[array.length()];
		titles = new String[array.length()];
		slides = new ArrayList<View>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject slide = array.getJSONObject(i);
			View view = activity.getLayoutInflater().inflate(
					R.layout.tuijian_header, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.tuijian_header_img);
			ImageUtil.myloadImage(imageView, slide.optString("img"));
			titles[i] = slide.optString("name");
			slides.add(view);
			// RadioButton
			RadioButton radioBotton = new RadioButton(activity);
			radioBotton
					.setButtonDrawable(R.drawable.btn_radio_holo_light1);
			radioBotton.setPadding(10, 0, 0, 0);
			rbs[i] = radioBotton;
			mGroup.addView(radioBotton);
			// Starting at -1 makes the first timer tick move to slide 0.
			mCurrentItem = -1;
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(View container, int position) {
				// getCount equals the slide count, so the modulo leaves positions unchanged while
				// the array keeps its length.
				View view = slides.get(position % slides.size());
				pager.addView(view);
				return view;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				View view = slides.get(position % slides.size());
				pager.removeView(view);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the slide views themselves, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return array.length();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// Keeps the indicator, title, current index and timer in step when the user swipes.
				mCurrentItem = position % slides.size();
				pager.setCurrentItem(mCurrentItem);
				mGroup.check(rbs[mCurrentItem].getId());
				txt_lunbo_title.setText(titles[mCurrentItem]);
				// The click handler is attached here, so a slide's image reacts only once that
				// slide has been selected. It then shows the slide's url as a toast.
				View view = slides.get(position);
				view.findViewById(R.id.tuijian_header_img).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Toast.show(array.getJSONObject(
															position)
															.optString("url"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								});
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		// The runnable is made and posted only while none runs, so repeated initData calls do not
		// start extra timers.
		if (mPagerAction == null) {
			mPagerAction = new Runnable() {
				@Override
				public void run() {
					// With an empty array the loop stops; the next initData posts it anew.
					if (array.length() > 0) {
						// Wraps at the end: with 3 slides, index 2 goes to 0; otherwise the index
						// goes up by one.
						mCurrentItem = mCurrentItem == array.length() - 1 ? 0
								: mCurrentItem + 1;
						pager.setCurrentItem(mCurrentItem);
						mGroup.check(rbs[mCurrentItem].getId());
						txt_lunbo_title
								.setText(titles[mCurrentItem]);
						// Reposted on each tick, so slides advance every 5 seconds on the UI
						// thread.
						pager.postDelayed(mPagerAction, 5000);
					} else
						mPagerAction = null;
				}
			};
			// The first tick comes 50 ms after setup, showing slide 0 almost at once.
			pager.postDelayed(mPagerAction, 50);
		}
	}

}
