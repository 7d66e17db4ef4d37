/*
 * Horizontal pager that keeps a window of adapter pages built around mCurItem and lays page n at n
 * page widths, so scrolling to item times width shows that page. Moves made in code go through
 * setCurrentItemInternal, which clamps, rebuilds the window and scrolls; drags, flings and keys go
 * through userMoveTo first. A Scroller stepped in computeScroll animates settles, and each
 * position change reaches OnPageChangeListeners as page plus offset while the state moves between
 * idle, dragging and settling. Adapter changes arrive through a DataSetObserver and are applied in
 * dataSetChanged.
 */
package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's page container: pages of a PagerAdapter side by side, one screen wide, turned by
 * swipes, the D-pad's left and right keys, or setCurrentItem. Every move the user makes (drag,
 * fling, key) settles on the page that {@link #reDetermineTargetPage(int)} returns, so a subclass
 * can hold the user on a page; moves made in code are not checked.
 */
public class ViewPager extends ViewGroup {

    /**
     * Values passed to onPageScrollStateChanged; set only through setScrollState, which skips
     * repeats.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Pages kept on each side of the current one. */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    /**
     * Upper bound in ms on a settle animation, whatever the distance.
     */
    private static final int MAX_SETTLE_DURATION = 600;
    /**
     * A fling must travel more than this many dp, as well as beat the minimum velocity, to turn a
     * page.
     */
    private static final int MIN_FLING_DISTANCE_DIP = 25;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Pairs the object from instantiateItem with its adapter position, as destroyItem and
     * isViewFromObject need.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();
    private PagerAdapter mAdapter;
    private DataSetObserver mObserver;
    /**
     * Selected page; setCurrentItemInternal and dataSetChanged clamp it to at most count - 1.
     */
    private int mCurItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final Scroller mScroller;

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    /**
     * Set when a gesture is judged vertical or left to a scrollable child; the pager then ignores
     * its moves until the next DOWN, UP or CANCEL.
     */
    private boolean mIsUnableToDrag;
    private float mInitialMotionX;
    private float mLastMotionX;
    private float mLastMotionY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the pager itself receives D-pad key events.
        setFocusable(true);
        setWillNotDraw(false);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Fling distance in pixels: 25 times density 2.0 is 50 px.
        mFlingDistance = (int) (MIN_FLING_DISTANCE_DIP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Destroys every page of the old adapter in one startUpdate/finishUpdate pair, unregisters the
     * observer and resets the scroll before taking the new adapter; the selection restarts at page
     * 0 without onPageSelected, and one observer instance is reused across adapters.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (mAdapter != null) {
            if (mObserver == null) {
                mObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }
                };
            }
            mAdapter.registerDataSetObserver(mObserver);
            // Builds page 0 and its neighbour at once; onLayout places them once the pager is
            // measured.
            populate();
        }
        requestLayout();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // Animates only once laid out with a width; before that it jumps straight there.
        setCurrentItemInternal(item, getWidth() > 0);
    }

    /**
     * Hook applied to every page the user moves to; returns the page to settle on instead.
     */
    public int reDetermineTargetPage(int targetPage) {
        return targetPage;
    }

    /**
     * Clamps item, rebuilds the window around it, scrolls there, and only if the page changed
     * sends onPageSelected; a missing or empty adapter makes it a no-op. With 5 pages,
     * setCurrentItem(9) selects page 4.
     */
    private void setCurrentItemInternal(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean selected = item != mCurItem;
        mCurItem = item;
        populate();
        scrollToItem(item, smoothScroll, 0);
        if (selected) {
            // Listeners are walked over a copy, so one added during a callback causes no
            // ConcurrentModificationException.
            for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void userMoveTo(int item, int velocity) {
        // Clamped before the hook sees it: left on page 0 asks for -1, the hook gets 0, and the
        // pager springs back with no onPageSelected. Callers check that the adapter is set.
        int target = reDetermineTargetPage(Math.max(0, Math.min(item, mAdapter.getCount() - 1)));
        if (target == mCurItem) {
            scrollToItem(target, true, velocity);
        } else {
            setCurrentItemInternal(target, true);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity) {
        int destX = item * getClientWidth();
        if (smoothScroll && getWidth() > 0) {
            int dx = destX - getScrollX();
            // Already in place: finish at once so the state returns to idle instead of running a
            // zero-length animation.
            if (dx == 0) {
                completeScroll();
                return;
            }
            // 100 ms plus up to 400 ms per page width, plus 100 ms when there is no velocity,
            // capped at 600: a full page by key gives 100 + 400 + 100 = 600, a half page after a
            // fling 100 + 200 = 300.
            int duration = Math.min(MAX_SETTLE_DURATION, 100 + Math.abs(dx) * 400 / Math.max(1, getClientWidth())
                    + (velocity != 0 ? 0 : 100));
            mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
            setScrollState(SCROLL_STATE_SETTLING);
            // Starts the frame loop in computeScroll, which steps the Scroller until it finishes.
            postInvalidateOnAnimation();
        } else {
            // A jump also cancels any animation in flight, so computeScroll moves nothing
            // afterwards.
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled(destX);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Snaps to mCurItem's position and goes idle, reporting a scroll only when the position
     * actually changes.
     */
    private void completeScroll() {
        mScroller.abortAnimation();
        int destX = mCurItem * getClientWidth();
        if (getScrollX() != destX) {
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            pageScrolled(mScroller.getCurrX());
            postInvalidateOnAnimation();
            return;
        }
        // When the Scroller has finished, a settle ends by snapping exactly onto the page and
        // going idle.
        if (mScrollState == SCROLL_STATE_SETTLING) {
            completeScroll();
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private void pageScrolled(int xpos) {
        int width = getClientWidth();
        // Before layout the width is 0, so nothing is reported and nothing is divided by zero.
        if (width <= 0) {
            return;
        }
        // Page at the left edge plus offset into it: width 1000 and x 2300 give position 2, 300
        // px, 0.3.
        int position = xpos / width;
        int offsetPixels = xpos - position * width;
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
            listener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        }
    }

    private int getClientWidth() {
        // Page width: measured width less horizontal padding; every page is measured and placed
        // this wide.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Keeps the pages within the offscreen limit of the current one and makes the current one
     * primary. Neighbours are built before the current page, so the current page is the last one
     * the adapter builds.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Window kept: with limit 1, page 3 of 10 gives 2 to 4, page 0 gives 0 to 1, and 0 pages
        // give end -1 so nothing is built.
        int start = Math.max(0, mCurItem - OFFSCREEN_PAGE_LIMIT);
        int end = Math.min(count - 1, mCurItem + OFFSCREEN_PAGE_LIMIT);
        mAdapter.startUpdate(this);
        // Walks backwards so removing by index skips no entry.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (pos != mCurItem && infoForPosition(pos) == null) {
                addNewItem(pos);
            }
        }
        // count > 0 keeps an empty adapter from being asked for page 0; setPrimaryItem then gets a
        // null object.
        if (count > 0 && infoForPosition(mCurItem) == null) {
            addNewItem(mCurItem);
        }
        ItemInfo current = infoForPosition(mCurItem);
        mAdapter.setPrimaryItem(this, mCurItem, current != null ? current.object : null);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private void addNewItem(int position) {
        ItemInfo ii = new ItemInfo();
        ii.position = position;
        ii.object = mAdapter.instantiateItem(this, position);
        mItems.add(ii);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Finds the page whose adapter object owns the child; null for views the adapter does not
     * claim.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Asks the adapter where each built page now belongs: POSITION_NONE pages are destroyed, moved
     * ones take their new position, and mCurItem follows the current page if it moved. The window
     * is rebuilt afterwards, or, if the current page lies past the new end, the pager jumps
     * without animation to the last page.
     */
    private void dataSetChanged() {
        int count = mAdapter.getCount();
        boolean needPopulate = false;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            // Unchanged pages alone trigger no rebuild.
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else {
                if (ii.position == mCurItem) {
                    mCurItem = newPos;
                }
                ii.position = newPos;
            }
            needPopulate = true;
        }
        mAdapter.finishUpdate(this);
        if (count > 0 && mCurItem >= count) {
            // E.g. page 7 selected when the count drops to 5 selects page 4 and sends
            // onPageSelected.
            setCurrentItemInternal(count - 1, false);
        } else if (needPopulate || mItems.isEmpty()) {
            populate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, 0 when unspecified, and measures each visible page to
        // exactly the padded client area.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getClientWidth();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width moves every page's x, so any animation toward the old x is cut off and the
        // view snaps to the current page.
        if (w != oldw) {
            completeScroll();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            // Page n sits n widths to the right: width 1000, left padding 20, page 2 at left 2020.
            int left = getPaddingLeft() + ii.position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // While idle the scroll stays on the current page, e.g. after the first layout or a jump
        // made before the width was known.
        if (mScrollState == SCROLL_STATE_IDLE && getScrollX() != mCurItem * width) {
            scrollTo(mCurItem * width, 0);
        }
    }

    /**
     * Whether v, or a child of it under (x, y), can scroll horizontally by dx itself, in which case
     * the pager leaves the drag to it.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Last child first, the topmost in drawing order, so the child on top under the point
            // is asked first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // The point moves into the child's coordinates: add the parent's scroll, subtract
                // the child's offset.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // A finger moving right (dx > 0) needs content to the left, hence the negated direction.
        return checkV && v.canScrollHorizontally(-dx);
    }

    /**
     * Takes a gesture from the children once a horizontal move passes the touch slop, and gives up
     * once it is vertical or a child can scroll that way; a DOWN during a settle grabs the gesture
     * at once so a moving page can be caught.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
            mIsUnableToDrag = false;
            mIsBeingDragged = false;
            if (mScrollState == SCROLL_STATE_SETTLING) {
                mScroller.abortAnimation();
                mIsBeingDragged = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged && !mIsUnableToDrag) {
            float x = ev.getX();
            float dx = x - mLastMotionX;
            float dy = Math.abs(ev.getY() - mLastMotionY);
            // A child able to scroll this way keeps the gesture until the next DOWN.
            if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) ev.getY())) {
                mIsUnableToDrag = true;
                return false;
            }
            // With slop 16, dx 20 and dy 5 start a drag; dx 10 and dy 20 mark the gesture
            // vertical.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > dy) {
                startDrag(x);
            } else if (dy > mTouchSlop) {
                mIsUnableToDrag = true;
            }
        }
        trackVelocity(ev);
        // True sends the rest of the gesture to onTouchEvent and a CANCEL to the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages there is nothing to drag; false passes the gesture back up.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mInitialMotionX = mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                // Reached without interception when no child took the DOWN, so the slop test is
                // repeated here.
                if (!mIsBeingDragged && Math.abs(x - mLastMotionX) > mTouchSlop) {
                    startDrag(x);
                }
                if (mIsBeingDragged) {
                    int width = getClientWidth();
                    // The scroll moves opposite to the finger: moving left 30 px raises scrollX by
                    // 30.
                    float scrollX = getScrollX() + mLastMotionX - x;
                    // Held between the first and last page: 4 pages of width 1000 allow 0 to 3000.
                    scrollX = Math.max(0, Math.min(scrollX, (mAdapter.getCount() - 1) * width));
                    mLastMotionX = x;
                    scrollTo((int) scrollX, 0);
                    pageScrolled((int) scrollX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    int width = Math.max(1, getClientWidth());
                    int totalDelta = (int) (ev.getX() - mInitialMotionX);
                    int target;
                    // Positive velocity means the finger moved right, which goes back a page.
                    if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                        target = velocity > 0 ? mCurItem - 1 : mCurItem + 1;
                    } else {
                        // Otherwise the nearest page: width 1000 and scrollX 1600 give (1600 +
                        // 500) / 1000 = 2; 1400 gives 1.
                        target = (getScrollX() + width / 2) / width;
                    }
                    userMoveTo(target, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag springs back to the current page without a page change.
                    scrollToItem(mCurItem, true, 0);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        mIsBeingDragged = true;
        mLastMotionX = x;
        if (getParent() != null) {
            // Keeps parents from taking the gesture while the pager drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        if (mVelocityTracker != null) {
            // Recycled to the pool, so it is nulled and a new one is obtained for the next
            // gesture.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The D-pad's left and right keys turn the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAdapter != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Passes through reDetermineTargetPage like a swipe, with no velocity so the settle
            // gets the extra 100 ms; the key is consumed even on the first or last page, so focus
            // does not leave the pager.
            userMoveTo(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? mCurItem - 1 : mCurItem + 1, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
