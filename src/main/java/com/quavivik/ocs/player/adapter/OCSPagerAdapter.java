/*
 * Serves a ViewPager that shows one lesson, building a BasePageView for each position and pairing
 * it with a fresh PageViewModel. The paired model is pushed into the OCSPlayerModel singleton.
 * instantiateItem creates the view and model. setPrimaryItem pauses the old primary page, resumes
 * the new one and points the singleton at its model. destroyItem undoes what instantiateItem did.
 * notifyDataSetChanged makes the next getCount() calls to getItemPosition return POSITION_NONE, so
 * the pager rebuilds its pages.
 */
package com.quavivik.ocs.player.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.model.PageViewModel;
import com.quavivik.ocs.player.ui.page.BasePageView;

public class OCSPagerAdapter extends PagerAdapter {

	private Context mContext;
	private int mPageCount;
	/**
	 * -1 means no page has been primary yet; getPageViewCache(-1) returns null, so the first
	 * setPrimaryItem has nothing to pause.
	 */
	private int mCurrentPosition = -1;
	private String mLessonID;
	/**
	 * Filled only in setPrimaryItem, so it holds pages that have been primary, not every
	 * instantiated page.
	 */
	private ArrayMap<Integer, BasePageView> mPageViewCache = new ArrayMap<>();
	private ArrayMap<Integer, PageViewModel> mPageViewModels = new ArrayMap<>();
	/**
	 * How many more getItemPosition calls must answer POSITION_NONE after notifyDataSetChanged.
	 */
	private int mChildCount = 0;

	public OCSPagerAdapter(Context context, int pageCount, String lessonID) {
		this.mLessonID = lessonID;
		this.mContext = context;
		this.mPageCount = pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageViewModel pageViewModel = new PageViewModel();
		// The newest page's model is made current even for off-screen neighbours; setPrimaryItem
		// sets it back to the primary page's model.
		OCSPlayerModel.getInstance().setPageViewModel(pageViewModel);
		mPageViewModels.put(position, pageViewModel);
		BasePageView basePageView = new BasePageView(mContext, mLessonID, String.valueOf(position));
		container.addView(basePageView);
		return basePageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null) {
			if (object instanceof BasePageView) {
				BasePageView pageView = (BasePageView) object;
				container.removeView(pageView);
				mPageViewCache.remove(position);
				// Released only after removal from the container and the cache, so nothing later
				// finds a released page.
				pageView.release();
			} else {
				container.removeView((View) object);
			}
			mPageViewModels.remove(position);
		}
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		int prePosition = mCurrentPosition;
		// A page rebuilt at the current position (notifyDataSetChanged) is a new primary page too.
		if (prePosition != position || getPageViewCache(position) != object) {
			BasePageView page = getPageViewCache(prePosition);
			if (page != null) {//滑动的时候还在
				page.pending();
			}
			mCurrentPosition = position;
			// Skips the resume when the new primary page is the same object that was just paused.
			if (page != object) {
				BasePageView curPage = (BasePageView) object;
				mPageViewCache.put(position, curPage);
				curPage.resumed();
			}
			OCSPlayerModel.getInstance().setPageViewModel(mPageViewModels.get(position));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Example: with 5 pages, the next 5 getItemPosition calls return POSITION_NONE and later
		// calls fall through to the default.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		if (mChildCount > 0) {
			mChildCount --;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	public void execAnimation(int progress){
		BasePageView curPage = getPageViewCache(mCurrentPosition);
		if (curPage != null) {
			curPage.execAnimation(progress);
		}
	}

	public BasePageView getPageViewCache(int position) {
		return mPageViewCache.get(position);
	}

	public BasePageView getCurrentPageView() {
		return getPageViewCache(mCurrentPosition);
	}

	/**
	 * Clears only the primary-page cache; page models and the pages themselves are left as they
	 * are.
	 */
	public void release() {
		if (mPageViewCache != null) {
			mPageViewCache.clear();
		}
	}

}
