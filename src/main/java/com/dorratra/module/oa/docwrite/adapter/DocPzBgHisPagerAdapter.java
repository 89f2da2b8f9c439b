/*
 * Pages through stored background images, one page per entry. Each page inflates a pen-input view,
 * shows a progress indicator, and has Picasso load the image from a server URL into that view. The
 * indicator is hidden whether the load succeeds or fails. loadData replaces the page list and
 * refreshes the pager. setPrimaryItem records the pen view of the page the pager treats as
 * current, so getCurrentView can return it.
 */
package com.dorratra.module.oa.docwrite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.beens.DocPzBgHisList;
import com.elnovex.eink.DLBasicInkEditor;
import com.elnovex.eink.api.DLTouchPennableView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DocPzBgHisPagerAdapter extends PagerAdapter implements
		DLTouchPennableViewAdapter {

	Context mContext;
	List<DocPzBgHisList.Data> mListData;
	DLTouchPennableView mCurrentView;
	int mWorkId;

	public DocPzBgHisPagerAdapter(Context context) {
		this(context, -1, null);
	}

	private List<Bitmap> mDemoBgs = new ArrayList<Bitmap>();

	public DocPzBgHisPagerAdapter(Context context, int workId, String serialNo) {
		mContext = context;
		mWorkId = workId;
		mSerialNo = serialNo;
	}

	int loadDemoCount() {
		return mDemoBgs.size();
	}

	@Override
	public int getCount() {
		// Reports zero pages until loadData supplies a list, so the pager does not call
		// instantiateItem before data exists.
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself.
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.doc_pz_item, container, false);
		DLTouchPennableView pennable = (DLTouchPennableView) view
				.findViewById(R.id.DLTouchPennableView1);
		final ProgressLinearLayout progressLayout = (ProgressLinearLayout) view
				.findViewById(R.id.ProgressLinearLayout1);
		progressLayout.showProgress();

		// Pages are shown with input disabled and caching off, and the white drawable stays until
		// Picasso delivers the image.
		pennable.setInkEditor(new DLBasicInkEditor(true));
		pennable.setCacheEnable(false);
		pennable.setEnabled(false);
		pennable.setImageResource(R.drawable.white);
		String src = mListData.get(position).getBgSrc();
		// The source is passed through CommUtil.getServerUrl before being parsed as a Uri.
		src = CommUtil.getServerUrl(src);
		Picasso picasso = Picasso.with(container.getContext());
		picasso.load(Uri.parse(src)).placeholder(R.drawable.white)
				.into(pennable, new Callback() {

					@Override
					public void onSuccess() {
						progressLayout.hideProgress();
					}

					@Override
					public void onError() {
						progressLayout.hideProgress();
					}
				});

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	String mSerialNo;

	public void loadData(int workId, String serialNo,
			List<DocPzBgHisList.Data> data) {
		mWorkId = workId;
		mSerialNo = serialNo;
		mListData = data;
		notifyDataSetChanged();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// When the pager passes no object, the current view is cleared so getCurrentView returns
		// null.
		View currentView = (View) object;
		if (currentView == null) {
			mCurrentView = null;
		} else {
			mCurrentView = (DLTouchPennableView) currentView
					.findViewById(R.id.DLTouchPennableView1);
		}
	}

	@Override
	public DLTouchPennableView getCurrentView() {
		return mCurrentView;
	}

	// Waits until the image is loaded, then fits its width to the view.
	private void zoom(final DLTouchPennableView pennable) {
		pennable.postDelayed(new Runnable() {
			public void run() {
				// An image width of 0 is taken as not loaded yet, so the check repeats every 100
				// ms until a width appears.
				if (pennable.getImageWidth() == 0f) {
					zoom(pennable);
				} else {
					float imageWidth = pennable.getImageWidth();
					// Fits image width to view width: a 600 px view over a 1200 px image gives
					// zoom 0.5, so min zoom is 0.5 and max zoom is 1.0.
					float zoom = 1.0f * pennable.getWidth() / imageWidth;
					pennable.setMinZoom(zoom);
					pennable.setMaxZoom(2 * zoom);
					// If the view reports a max zoom below the fitted one, the max is raised to
					// match it.
					if (pennable.getMaxZoom() < zoom) {
						pennable.setMaxZoom(zoom);
					}
					pennable.setZoom(zoom, 0, 0);
				}
			};
		}, 100);
	}
}
