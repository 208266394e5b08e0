/*
 * Shows permission setup guides in a list, each with a title, a description and an inner image
 * pager. The three sources are parallel by position, and getCount comes from titles, so
 * descriptions and images need at least as many entries. getView sizes the pager once per inflated
 * row. On every bind it then rewires the arrows and the page counter to this position and builds a
 * new image pager adapter. The nested listeners read the shared images field, which updateData
 * swaps together with the arrays.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.util.DisplayUtils;
import com.obvavel.telephony.roamapp.view.ListViewPager;

import java.util.ArrayList;

public class PermissionGuideAdapter extends BaseAdapter {

	private Activity activity;
	private String[] titles;
	private String[] descriptions;
	private ArrayList<ArrayList<Integer>> images;

	public PermissionGuideAdapter(Activity activity, String[] titles, String[] descriptions, ArrayList<ArrayList<Integer>> images) {
		this.activity = activity;
		this.titles = titles;
		this.descriptions = descriptions;
		this.images = images;
	}

	/**
	 * Replaces all three sources together and redraws. They must stay the same length for the
	 * parallel indexing in getView.
	 */
	public void updateData(String[] newTitles, String[] newDescriptions, ArrayList<ArrayList<Integer>> newImages) {
		this.titles = newTitles;
		this.descriptions = newDescriptions;
		this.images = newImages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PermissionGuideViewHolder holder;
		String title = titles[position];

		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_permisson_guide, parent, false);
			holder = new PermissionGuideViewHolder(view);
			DisplayUtils.getScreenHeight(activity);
			// The pager width is the screen width less 40dp. Its height is that width times a
			// fixed ratio: one ratio for the two manufacturer names checked, another for all the
			// rest. For example, a 1080 px screen with 40dp equal to 120 px gives a width of 960
			// px, and the default ratio gives a height of 1706 px.
			int pagerWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 40.0F);
			int targetHeight = 0;
			String systemBrand = Build.MANUFACTURER;
			if (systemBrand.toLowerCase().contains("xiaomi") || systemBrand.toLowerCase().contains("360"))
				targetHeight = (int) (pagerWidth * 1.808955223880597);
			else
				targetHeight = (int) (pagerWidth * 1.7777777777777777);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(holder.pager.getLayoutParams());
			params.height = targetHeight;
			params.width = pagerWidth;
			holder.pager.setLayoutParams(params);

			view.setTag(holder);
		} else {
			holder = (PermissionGuideViewHolder) view.getTag();
		}

		// Listeners are replaced on every bind because a recycled row may have belonged to another
		// position. Clearing the page-change listeners first keeps an earlier counter listener
		// from also firing.
		holder.leftArrow.setOnClickListener(new PrevClickListener(position, holder.pager));
		holder.rightArrow.setOnClickListener(new NextClickListener(position, holder.pager));
		holder.pager.clearOnPageChangeListeners();
		holder.pager.addOnPageChangeListener(new PageNumChangeListener(position, holder.pageNumView));

		// Only the first guide shows the setup tip.
		if (position == 0) {
			holder.tipLayout.setVisibility(View.VISIBLE);
		} else {
			holder.tipLayout.setVisibility(View.GONE);
		}

		// With a null title, the text and the pager are not touched.
		if (title != null) {
			holder.titleView.setText("" + titles[position]);
			holder.descView.setText("" + descriptions[position]);
			// The counter starts at page 1, matching a new adapter that opens on its first page.
			// With no images it reads "1/0".
			holder.pageNumView.setText("1/" + images.get(position).size());

			if (images.get(position).size() > 0) {
				// Each image becomes a FIT_XY ImageView that shares one full-size LayoutParams,
				// and the whole list goes to a new ImagePagerAdapter.
				ArrayList<View> views = new ArrayList<View>();
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				for (int i = 0; i < images.get(position).size(); i++) {
					ImageView imageView = new ImageView(activity);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(param);
					imageView.setImageResource(images.get(position).get(i));
					views.add(imageView);
				}
				ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(views);
				holder.pager.setAdapter(pagerAdapter);
			} else {
				holder.pager.setAdapter(null);
			}
		}
		return view;

	}

	public class PrevClickListener implements View.OnClickListener {
		ListViewPager pager;
		int position;

		public PrevClickListener(int position, ListViewPager pager) {
			this.position = position;
			this.pager = pager;
		}

		@Override
		public void onClick(View v) {
			int current = pager.getCurrentItem();
			// Stops at the first page instead of wrapping around.
			if (current > 0) {
				pager.setCurrentItem(current - 1);
			}
		}
	}

	public class NextClickListener implements View.OnClickListener {
		ListViewPager pager;
		int position;

		public NextClickListener(int position, ListViewPager pager) {
			this.position = position;
			this.pager = pager;
		}

		@Override
		public void onClick(View v) {
			int current = pager.getCurrentItem();
			// The last index comes from this row's image list, so with three images the button
			// stops once page index 2 is current.
			int maxIndex = images.get(position).size() - 1;
			if (maxIndex > current) {
				pager.setCurrentItem(current + 1);
			}
		}
	}

	public class PageNumChangeListener implements ViewPager.OnPageChangeListener {
		TextView pageNumView;
		int position;

		public PageNumChangeListener(int position, TextView pageNumView) {
			this.position = position;
			this.pageNumView = pageNumView;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Shows a one-based page over the total; selecting index 1 of 3 images shows "2/3".
			pageNumView.setText((index + 1) + "/" + images.get(position).size());
		}
	}

	public class PermissionGuideViewHolder {
		public View root;
		public TextView titleView;
		public TextView descView;
		public LinearLayout tipLayout;
		public ListViewPager pager;
		public ImageView rightArrow;
		public ImageView leftArrow;
		public TextView pageNumView;

		public PermissionGuideViewHolder(View root) {
			this.root = root;
			titleView = (TextView) root.findViewById(R.id.tv_permission_title);
			descView = (TextView) root.findViewById(R.id.tv_permission_desc);
			tipLayout = (LinearLayout) root.findViewById(R.id.ll_permission_set_tip);
			pager = (ListViewPager) root.findViewById(R.id.lv_viewpager);
			rightArrow = (ImageView) root.findViewById(R.id.iv_viewpager_right);
			leftArrow = (ImageView) root.findViewById(R.id.iv_viewpager_left);
			pageNumView = (TextView) root.findViewById(R.id.tv_viewpager_num);
		}
	}

}
