/*
 * Grid layout manager that chooses its span count from how many items fit across the available
 * space. The first time it lays out a non-empty list, it measures item 0 unconstrained and counts
 * how many such items fit, leaving a minimum gap. It then fixes the span count and clears the
 * change flag. It recounts only after setColumnWidth receives a new positive width, which raises
 * the flag again.
 */
package com.dalsaria.abaker.views.grid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dalsaria.abaker.views.ViewHelper;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private final int MIN_ITEM_SPACE_DP = 5;
    private int columnWidth;
    /**
     * True at start, so the first layout with items always computes a span count.
     */
    private boolean columnWidthChanged = true;

    public AutoFitGridLayoutManager(Context context) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public AutoFitGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public AutoFitGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoFitGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Widths of zero or less, and repeats of the current width, leave the flag unchanged.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() > 0 && columnWidthChanged) {
            // Needs at least one item, which the item-count check above ensures.
            View view = recycler.getViewForPosition(0);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int itemWidth = view.getMeasuredWidth();
            int min_item_space = ViewHelper.dpToPx(MIN_ITEM_SPACE_DP);
            // Space for the first item with a gap on each side.
            int usedSpace = itemWidth + min_item_space + min_item_space;
            int availableSpace = (getOrientation() == GridLayoutManager.VERTICAL)
                    ? getWidth() - getPaddingRight() - getPaddingLeft() : getHeight() - getPaddingTop() - getPaddingBottom();

            int spanCount = 1;
            // count how many more items fit next to the first one
            while ((usedSpace += itemWidth + min_item_space) < availableSpace) {
                ++spanCount;
            }

            setSpanCount(Math.max(1, spanCount));
            columnWidthChanged = false;
        }
        // The span count is set before the superclass lays out children, so this pass already uses
        // it.
        super.onLayoutChildren(recycler, state);
    }

}
