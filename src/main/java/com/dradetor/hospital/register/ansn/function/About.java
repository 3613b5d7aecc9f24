/*
 * Shows a clinic's information screen with three tabs: tabs one and two list plain pictures, while
 * tab three lists title images that expand into detail pictures when tapped. onCreate reads the
 * clinic index from the intent, picks per-clinic row and picture counts, and opens tab 1. The
 * showPage listener switches tabs through initPage, which rebuilds the ListView adapter each time.
 * On tab 3, MyCustomAdapter builds each row from the shared showDetail array, and the getSelect
 * listener flips an entry and refreshes the list. Every image is found by a resource name built
 * from the clinic index, the tab and the position.
 */
package com.dradetor.hospital.register.ansn.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class About extends CommonFunctionCallBackActivity {
	private ListView base;
	private CommonFunction cf;

	private MyCustomAdapter myListAdapter;
	/**
	 * Rows for tabs 1 and 2, each map holding a mipmap resource ID under "pic"; initPage refills
	 * this same list in place.
	 */
	private final ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Current tab, 1 to 3; minus one it indexes allItems.
	 */
	private int nowShowIndex;
	private ImageButton thisItem = null;
	/**
	 * One entry per tab-3 row, giving how many detail pictures that row shows; its length is the
	 * row count.
	 */
	private int[] visitIndex;
	/**
	 * Expanded state of each tab-3 row, read by getView and flipped by getSelect.
	 */
	private boolean[] showDetail;
	private int[] allItems;
	private int clinicID;

	private final View.OnClickListener showPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Button tags hold the tab number, e.g. tag "2" for the second tab; tapping the tab
			// already shown does nothing.
			int nextPage = Integer.parseInt(v.getTag().toString());
			if (nowShowIndex != nextPage) {
				// Clears the highlight on the old tab before marking the new one, so only one tab
				// stays selected.
				ImageButton thisItem = findViewById(allItems[nowShowIndex - 1]);
				thisItem.setSelected(false);
				nowShowIndex = Integer.parseInt(v.getTag().toString());
				ImageButton nextItem = (ImageButton) v;
				nextItem.setSelected(true);
				initPage(nowShowIndex);
			}
		}
	};

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	private final View.OnClickListener getSelect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton thisItem = (ImageButton) v;
			// The tag is the row position that getView stored on this title image.
			int position = Integer.parseInt(thisItem.getTag().toString());
			if (thisItem.isSelected()) {
				thisItem.setSelected(false);
				showDetail[position] = false;
			} else {
				thisItem.setSelected(true);
				showDetail[position] = true;
			}
			// Makes the list call getView again, which expands or collapses the row from
			// showDetail.
			myListAdapter.notifyDataSetChanged();
		}
	};

	// --------------------------------------------------------------

	@Override
	protected void onStart() {
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// After finishing, the event goes up as KEYCODE_0 so the default Back handling does
			// not also run.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}

	/**
	 * The return button, Back, Home, a restart callback and cancel all end here.
	 */
	private void returnSelectPage() {
		finish();
	}

	protected void cancel(boolean askUser) {
		returnSelectPage();
	}
	
	// --------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Defaults to -1 when the caller gives no index.
		clinicID = getIntent().getIntExtra("clinic Index", -1);

		cf = new CommonFunction(getClass().getSimpleName(), About.this, false, 2031, 1100, clinicID);

		// 圖片
		ImageView topImage = findViewById(R.id.topImage);
		// The header name uses a one-based index, e.g. clinicID 2 gives "insidepages03".
		String name = String
				.format(Locale.US, "insidepages%02d", clinicID + 1);
		int resourceId = getResources().getIdentifier(name, "mipmap",
				getPackageName());
		topImage.setBackgroundResource(resourceId);

		// 上一頁
		ImageButton ret = findViewById(R.id.ret);
		ret.setOnClickListener(returnToLastPage);

		// Each entry is the number of detail pictures under one tab-3 row; clinic 1 has eight
		// rows, the first with three pictures.
		switch (clinicID) {
		case 0:
			visitIndex = new int[] { 7, 2, 5, 8 };
			break;
		case 1:
			visitIndex = new int[] { 3, 1, 1, 2, 1, 2, 1, 2 };
			break;
		case 2:
			visitIndex = new int[] { 1, 1 };
			break;
		case 3:
			visitIndex = new int[] { 2 };
			break;
		case 4:
			visitIndex = new int[] { 1, 1, 4, 2 };
			break;
		case 5:
			visitIndex = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
			break;
		}
		// 取消全部的showDetail
		showDetail = new boolean[visitIndex.length];
		for (int i = 0; i < showDetail.length; i++) {
			showDetail[i] = false;
		}

		base = findViewById(R.id.base);

		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		nowShowIndex = 1;
		// Tab buttons in tab order; only the first starts highlighted.
		allItems = new int[] { R.id.about01, R.id.about02, R.id.about03 };
		for (int i = 0; i < allItems.length; i++) {
			ImageButton imageButton = findViewById(allItems[i]);
			imageButton.setOnClickListener(showPage);
			if (i == nowShowIndex - 1) {
				imageButton.setSelected(true);
			}
		}
		initPage(nowShowIndex);
	}

	private void initPage(int selectIndex) {
		if (selectIndex == 3) {
			// The array holds only nulls; its length sets the row count and getView builds each
			// row from its position alone.
			String[] items = new String[visitIndex.length];
			myListAdapter = new MyCustomAdapter(About.this, R.layout.aboutitem,
					items);
			base.setAdapter(myListAdapter);
		} else {
			// 每個院區各頁的圖片數量
			int[][] maxArray = { { 0, 7, 6 }, { 0, 4, 5 }, { 0, 4, 10 },
					{ 0, 4, 3 }, { 0, 4, 2 }, { 0, 5, 3 } };
			// Cleared first because mList is shared and would otherwise keep the previous tab's
			// rows.
			mList.clear();
			for (int i = 0; i < maxArray[clinicID][selectIndex]; i++) {
				// Names join clinicID + 14, the tab and a one-based picture number, e.g. clinicID
				// 1 on tab 2 gives about_150201 to about_150205.
				String name = String.format(Locale.US, "about_%02d%02d%02d", clinicID + 14,
						selectIndex, i + 1);
				cf.nslog(name);
				int resourceId = getResources().getIdentifier(name, "mipmap",
						getPackageName());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pic", resourceId);
				mList.add(map);
			}

			SimpleAdapter listAdapter = new SimpleAdapter(About.this, mList,
					R.layout.commonimageitem, new String[] { "pic" },
					new int[] { R.id.imageMemo });
			this.base.setAdapter(listAdapter);
			this.base.setTextFilterEnabled(true);
		}
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so no state from a recycled view carries over.
			View row = getLayoutInflater().inflate(R.layout.aboutitem, parent,
					false);
			// Title image name, e.g. clinicID 0 at position 1 gives about_14030200, looked up
			// among drawables.
			String name = String.format(Locale.US, "about_%02d03%02d00", clinicID + 14,
					position + 1);
			cf.nslog(name);
			int resId = getResources().getIdentifier(name, "drawable",
					getPackageName());
			System.gc();
			Drawable image = getResources().getDrawable(resId);

			thisItem = row.findViewById(R.id.titleImage);
			thisItem.setImageDrawable(image);
			// Stores the position so getSelect knows which showDetail entry to flip.
			thisItem.setTag(String.valueOf(position));
			thisItem.setOnClickListener(getSelect);
			thisItem.setSelected(showDetail[position]);

			if (showDetail[position]) {
				// Twelve slots, so a row can show at most twelve detail pictures.
				int[] subItems = { R.id.picture1, R.id.picture2, R.id.picture3,
						R.id.picture4, R.id.picture5, R.id.picture6,
						R.id.picture7, R.id.picture8, R.id.picture9,
						R.id.picture10, R.id.picture11, R.id.picture12 };

				// Detail pictures are numbered from 3, e.g. clinicID 0, row 0 with visitIndex 7
				// loads about_14030103 to about_14030109 into picture1 to picture7.
				for (int i = 0; i < visitIndex[position]; i++) {
					name = String.format(Locale.US, "about_%02d03%02d%02d", clinicID + 14,
							position + 1, i + 3);
					cf.nslog("title name is " + name);
					resId = getResources().getIdentifier(name, "mipmap",
							getPackageName());
					image = getResources().getDrawable(resId);
					ImageView showImage = (ImageView) row
							.findViewById(subItems[i]);
					showImage.setBackgroundDrawable(image);
					showImage.setVisibility(View.VISIBLE);
				}
			}
			return row;
		}
	}

}
