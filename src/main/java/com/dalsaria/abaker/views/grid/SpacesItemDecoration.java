/*
 * Item decoration for a grid whose items share one width. It spreads the width left after the
 * columns into spanCount + 1 equal gaps, giving each item left and right offsets. It also adds a
 * fixed vertical gap below every item and above the first row. The span count and item width are
 * read once, from the first call, and then reused, so the parent's layout manager must be a
 * GridLayoutManager.
 */
package com.dalsaria.abaker.views.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalsaria.abaker.views.ViewHelper;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int rightMarginInPreviousSpan=0;
    private final int UP_DOWN_MARGIN_DP = 4;
    private int childrenWidth = -1;
    /**
     * -1 marks that this value has not been read yet. Later changes to the grid's span count are
     * not picked up.
     */
    private int spanCount = -1;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(spanCount == -1) {
            GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
            spanCount = layoutManager.getSpanCount();
        }
        if(childrenWidth == -1){
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measured from whichever view is decorated first. Every item is taken to have this
            // width.
            childrenWidth = view.getMeasuredWidth();
        }

        int parentWidth = parent.getMeasuredWidth();
        // Example: a parent of 1000, items of 200 and 4 spans give (1000 - 800) / 5 = 40 per gap.
        int horizontalSpace = (parentWidth - childrenWidth*spanCount)/(spanCount+1);


        int position = parent.getChildLayoutPosition(view);
        int totalSpaceWidth = parent.getMeasuredWidth();

        // Continuing the example, each column gets 250. The carry grows by 10 per column.
        int colSpaceWidth = totalSpaceWidth/spanCount;
        // The carry is the right offset of the previous item in the row, worked out from the
        // column, so calls may come in any order; the first column has none.
        rightMarginInPreviousSpan = (position%spanCount)*(colSpaceWidth - horizontalSpace - childrenWidth);
        if(childrenWidth+horizontalSpace < colSpaceWidth){
            // In the example, columns 0 to 3 get left offsets of 40, 30, 20 and 10 and right
            // offsets of 10, 20, 30 and 40. Every inner gap comes to 40, and each column's total
            // is 250.
            outRect.left = horizontalSpace-rightMarginInPreviousSpan;
            rightMarginInPreviousSpan = colSpaceWidth - (outRect.left+childrenWidth);
            outRect.right=rightMarginInPreviousSpan;
        }
        else {
                // If an item plus one gap does not fit its column, the item is pushed right with
                // no right offset.
                outRect.left = colSpaceWidth - childrenWidth;
                rightMarginInPreviousSpan=0;
                outRect.right=rightMarginInPreviousSpan;
        }

        // Positions below spanCount form the first row, which assumes each item spans one column.
        if(position<spanCount){
            outRect.top = ViewHelper.dpToPx(UP_DOWN_MARGIN_DP);
        }
        outRect.bottom = ViewHelper.dpToPx(UP_DOWN_MARGIN_DP);
    }
}
