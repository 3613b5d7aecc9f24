/*
 * Pages its children horizontally by scrolling the whole group: each child is measured at the
 * group's full width and laid side by side, so page n starts at scrollX n×width. While the finger
 * moves the content follows it. On release a page is chosen from the fling velocity or from how
 * far the drag went, and snapToScreen runs the Scroller, whose position computeScroll applies
 * frame by frame. mCurScreen holds the target page as soon as a snap starts.
 */
package com.dradetor.hospital.register.ansn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager for the home menus: each child is one full-width page, laid side by side.
 * A swipe (or a fling) moves to the neighbouring page; snapToScreen animates, setToScreen jumps.
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Fling threshold in pixels per second, matching the units of computeCurrentVelocity(1000).
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private int mCurScreen;
    private float mLastMotionX;
    private boolean mDragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // An UNSPECIFIED height is passed through so children choose their own height; otherwise
        // each child gets exactly the group's height.
        int childHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped and take no horizontal room.
            if (child.getVisibility() != View.GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
        // A page chosen before the first layout (width 0 then) is applied here.
        if (mScroller.isFinished()) {
            // Runs only when no snap is animating, so a relayout mid-animation does not jump to
            // its end.
            scrollTo(mCurScreen * getWidth(), 0);
        }
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    /** Shows the page at once, without animation. */
    public void setToScreen(int whichScreen) {
        whichScreen = clamp(whichScreen);
        // Stops any running snap so its next frame cannot scroll away from the jump.
        mScroller.forceFinished(true);
        mCurScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
    }

    /** Scrolls to the page with an animation. */
    public void snapToScreen(int whichScreen) {
        whichScreen = clamp(whichScreen);
        // Pixels from the current scroll to the page, which also covers a half-dragged page.
        int delta = whichScreen * getWidth() - getScrollX();
        mCurScreen = whichScreen;
        if (delta != 0) {
            // Duration is twice the distance in ms: a 540-pixel move takes 1080 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
    }

    private int clamp(int whichScreen) {
        // Keeps the page within 0..childCount-1; with no children min gives -1 and the result is
        // 0.
        return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest page: width 1080 and scrollX 600 give (600+540)/1080 = 1. A zero
        // width, before layout, keeps the current page.
        snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs; each frame scrolls and requests another until it
        // ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch landing during a snap is intercepted at once, so the page can be caught
                // mid-move.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel beyond the system touch slop counts as a drag.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Taps go on to the page buttons; only a horizontal drag is taken over.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward later pages.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                // Clamped so the content never scrolls before the first page or past the last.
                scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // A positive velocity is a rightward fling and goes back a page. At the first or
                // last page a fling falls through to the nearest-page rule.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                // The tracker goes back to its pool and is obtained again on the next gesture.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
