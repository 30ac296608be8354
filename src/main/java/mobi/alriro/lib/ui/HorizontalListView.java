/*
 * Scrolling only changes mScrollX and requests a layout, and onLayout does the rest. It appends
 * items on the right until the view is filled, clamps the offset at the row's end, prepends items
 * on the left, recycles children that fell out of view and places the rest. Drags and flings
 * arrive through the GestureDetector, and mFling steps a fling one animation frame at a time. The
 * children always hold consecutive positions starting at mFirstPos, which is how a child index
 * becomes an adapter position.
 */
package mobi.alriro.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A row of adapter items that scrolls sideways (drag and fling). Only the items in view are
 * children; an item scrolled out goes back to the adapter as a convertView. A data change binds
 * the items again at the same scroll offset. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Where the view's left edge lies in the row. */
    private int mScrollX;
    /** Adapter position and row offset of the first child. */
    private int mFirstPos;
    /**
     * Row x of the first child's left edge; each later child starts where the previous one's
     * measured width ends.
     */
    private int mFirstLeft;
    /**
     * Set by the observer and consumed by the next onLayout, which then throws away every child
     * and binds them again.
     */
    private boolean mDataChanged;
    /**
     * Views scrolled out of view, passed back to getView as convertView; getItemViewType is not
     * consulted, so any of them may go to any position.
     */
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * Reposts itself each frame while the scroller is still moving; onDown and the end-of-row
     * clamp in onLayout force-finish the scroller, which ends the chain.
     */
    private final Runnable mFling = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollRowTo(mScroller.getCurrX());
                postOnAnimation(this);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // distanceX is the previous x minus the current one, so a finger moving left gives
                // a positive dx and a larger offset, showing later items.
                scrollRowTo(mScrollX + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because a rightward swipe must lower the offset. The
                // upper bound is left at Integer.MAX_VALUE because the real right limit is only
                // known in onLayout, which clamps and stops the scroller.
                mScroller.fling(mScrollX, 0, (int) -vx, 0, 0, Integer.MAX_VALUE, 0, 0);
                postOnAnimation(mFling);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Touch x and child left/right are both in this view's coordinates; a tap in a gap
                // or past the last child clicks nothing.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Child i holds position mFirstPos + i because the children are a
                        // consecutive run.
                        int pos = mFirstPos + i;
                        performItemClick(child, pos, mAdapter.getItemId(pos));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // A new adapter always starts at the row's left edge; onChanged then marks the data as
        // changed and relays out.
        mScrollX = 0;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Items are not selectable here. */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    private void scrollRowTo(int x) {
        // Only the left limit is applied here; an offset past the last item is pulled back in
        // onLayout once the item widths are known.
        mScrollX = Math.max(0, x);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        // Rebinding keeps mScrollX but restarts the row at position 0 and offset 0. The fill below
        // then binds items from the start up to mScrollX plus the width, and the left-side loop
        // drops those that end before mScrollX.
        if (mDataChanged) {
            for (int i = 0; i < getChildCount(); i++) {
                mRecycled.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            mFirstPos = 0;
            mFirstLeft = 0;
            mDataChanged = false;
        }
        int width = right - left;
        int height = bottom - top;
        int count = mAdapter.getCount();
        // Fill to the right edge; at the row's end the offset stops where the last item ends.
        int x = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            x += getChildAt(i).getMeasuredWidth();
        }
        // x is the right edge of the last child in row coordinates; index -1 appends at the end.
        while (x < mScrollX + width && mFirstPos + getChildCount() < count) {
            x += addItem(mFirstPos + getChildCount(), -1, height).getMeasuredWidth();
        }
        // Runs out of items before the right edge. For example, with five 100 px items, a width of
        // 300 and mScrollX 400, x reaches 500, short of 700, so mScrollX becomes 200 and a running
        // fling stops.
        if (x < mScrollX + width) {
            mScrollX = Math.max(0, x - width);
            mScroller.forceFinished(true);
        }
        // Scrolling back left: items are prepended at index 0 until the first child starts at or
        // before the offset.
        while (mFirstPos > 0 && mFirstLeft > mScrollX) {
            mFirstLeft -= addItem(--mFirstPos, 0, height).getMeasuredWidth();
        }
        // Hand back the items now out of view, on the left then on the right.
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            mFirstPos++;
            recycle(0);
        }
        // Converts row coordinates to view coordinates by subtracting the scroll offset.
        int childLeft = mFirstLeft - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (childLeft >= width) {
                // i-- because removing the child shifts the next one into index i.
                recycle(i--);
                continue;
            }
            // Children sit at the top with their measured height; with MATCH_PARENT that equals
            // the view's height.
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }

    private View addItem(int position, int index, int height) {
        // poll returns null when nothing is recycled, so the adapter inflates a new view.
        View child = mAdapter.getView(position, mRecycled.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, lp, true);
        // A positive width is used exactly; WRAP_CONTENT, MATCH_PARENT or 0 lets the child choose
        // its width. Height is exact for MATCH_PARENT and at most the view's height otherwise.
        child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
        return child;
    }

    private void recycle(int index) {
        mRecycled.add(getChildAt(index));
        removeViewsInLayout(index, 1);
    }
}
