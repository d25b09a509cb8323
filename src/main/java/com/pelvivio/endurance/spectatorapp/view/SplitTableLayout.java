/*
 * Base for a grid of cells in a ConstraintLayout where each column may hold a different number of
 * rows. Subclasses give the column count, a layout per cell and a binding, then call addItem with
 * a column number for each cell and finally apply. Row 0 cells split the width evenly and chain
 * left to right, and each later cell hangs below the cell above it in its column. After the first
 * layout pass, cell heights are stretched so every column matches the tallest column's total.
 * Optional border drawables drop the top edge below row 0 and the left edge after column 0.
 */
package com.pelvivio.endurance.spectatorapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.HashMap;
import java.util.Map;

public abstract class SplitTableLayout extends ConstraintLayout {
    /**
     * Cell id is 100 + row * columns + column + 1, e.g. with 3 columns, row 1 column 2 gets 106.
     */
    private static final int BASE_ITEM_VIEW_ID = 100;

    /**
     * Column index to number of cells in it; it supplies the row number for each new cell.
     */
    private Map<Integer, Integer> mColumnItemSizeMap;
    private boolean mBorderSet;
    private int mBorderFull;
    private int mBorderNoTop;
    private int mBorderNoLeft;
    private int mBorderNoTopLeft;

    public SplitTableLayout(Context context) {
        this(context, null);
    }

    public SplitTableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitTableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clear();
        mBorderSet = false;
    }

    public void setBorder(int borderFull, int borderNoTop, int borderNoLeft, int borderNoTopLeft) {
        mBorderFull = borderFull;
        mBorderNoTop = borderNoTop;
        mBorderNoLeft = borderNoLeft;
        mBorderNoTopLeft = borderNoTopLeft;
        mBorderSet = true;
    }

    protected void clear() {
        mColumnItemSizeMap = new HashMap<>();
        removeAllViews();
    }

    protected void addItem(int columnNumber) {
        // Rows are counted per column, so the third addItem(1) gives row 2 in column 1, whatever
        // other columns hold.
        int rowNumber = addDataSourceItem(columnNumber);
        int viewId = getItemViewId(rowNumber, columnNumber);

        View view = createItemView(rowNumber, columnNumber);
        bindView(view, rowNumber, columnNumber);
        view.setId(viewId);
        if (mBorderSet) {
            // e.g. row 0 column 0 gets the full border, row 2 column 0 the no-top one, row 0
            // column 1 the no-left one, row 1 column 1 the no-top-left one.
            boolean noTop = rowNumber > 0;
            boolean noLeft = columnNumber > 0;
            if (noTop && noLeft) {
                view.setBackground(getResources().getDrawable(mBorderNoTopLeft));
            } else if (noTop) {
                view.setBackground(getResources().getDrawable(mBorderNoTop));
            } else if (noLeft) {
                view.setBackground(getResources().getDrawable(mBorderNoLeft));
            } else {
                view.setBackground(getResources().getDrawable(mBorderFull));
            }
        }
        // A positive inflated height is kept; any other value becomes wrap content.
        addView(view, new LayoutParams(0,
                (view.getLayoutParams().height > 0 ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT)));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);


        // e.g. four columns give each row-0 cell 0.25 of the width; later rows take the width of
        // the cell above through start and end.
        float averageWidth = 1f / getColumnSize();
        if (rowNumber == 0) {
            constraintSet.constrainPercentWidth(viewId, averageWidth);

            constraintSet.connect(viewId, ConstraintSet.TOP,
                    getId(), ConstraintSet.TOP);
            if (columnNumber == 0) {
                constraintSet.connect(viewId, ConstraintSet.START,
                        getId(), ConstraintSet.START);
            } else {
                // Anchors to the previous column's first cell, so that cell must already be added.
                constraintSet.connect(viewId, ConstraintSet.START,
                        getItemViewId(rowNumber, columnNumber - 1), ConstraintSet.END);
            }

        } else {
            // Relies on the cell above existing, which the per-column row counting guarantees.
            int preRowItemViewId = getItemViewId(rowNumber - 1, columnNumber);
            constraintSet.connect(viewId, ConstraintSet.TOP,
                    preRowItemViewId, ConstraintSet.BOTTOM);
            constraintSet.connect(viewId, ConstraintSet.START,
                    preRowItemViewId, ConstraintSet.START);
            constraintSet.connect(viewId, ConstraintSet.END,
                    preRowItemViewId, ConstraintSet.END);
        }

        constraintSet.applyTo(this);
    }

    protected int getItemViewId(int rowNumber, int columnNumber) {
        return BASE_ITEM_VIEW_ID + rowNumber * getColumnSize() + (columnNumber + 1);
    }

    // Increments the item count of the column and returns the row index of the new item
    private int addDataSourceItem(int columnNumber) {
        // The first cell of a column stores 1 and returns row 0; the next stores 2 and returns row
        // 1.
        Integer number = mColumnItemSizeMap.get(columnNumber);
        if (number == null) {
            number = 1;
            mColumnItemSizeMap.put(columnNumber, number);
        } else {
            number++;
            mColumnItemSizeMap.put(columnNumber, number);
        }
        return number - 1;
    }

    protected abstract int getColumnSize();

    protected abstract int getLayoutRes(int rowNumber, int columnNumber);

    protected abstract void bindView(View view, int rowNumber, int columnNumber);

    /**
     * Runs once after layout, when heights are measured. A single column skips height matching and
     * just fills the parent width.
     */
    protected void apply() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getColumnSize() > 1) {
                    adjustItemViews();
                } else {
                    adjustSingleColumn();
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void adjustSingleColumn() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Only cell (0,0) is sized, to the parent's current pixel width; later rows follow it
        // through start and end.
        int viewId = getItemViewId(0, 0);
        constraintSet.constrainPercentWidth(viewId, 1f);
        constraintSet.constrainWidth(viewId, getWidth());
        constraintSet.applyTo(this);
    }

    protected void adjustItemViews() {
        int maxHeight = 0;
        // Each column from 0 to getColumnSize() - 1 needs at least one cell, since a missing map
        // entry unboxes null.
        for (int i = 0; i < getColumnSize(); i++) {
            int columnItemSize = mColumnItemSizeMap.get(i);
            int sumHeight = 0;
            for (int j = 0; j < columnItemSize; j++) {
                int viewId = getItemViewId(j, i);
                View findView = findViewById(viewId);
                int height = findView.getHeight();
                sumHeight += height;
            }
            maxHeight = Math.max(maxHeight, sumHeight);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        for (int i = 0; i < getColumnSize(); i++) {
            int columnItemSize = mColumnItemSizeMap.get(i);
            // Integer division, e.g. totals 300 and 200 with 2 and 3 cells give 150 and 100 per
            // cell; with 301 and 3 cells each gets 100 and 1 is lost.
            int adjustHeight = maxHeight / columnItemSize;
            for (int j = 0; j < columnItemSize; j++) {
                constraintSet.constrainHeight(getItemViewId(j, i), adjustHeight);
            }
        }
        constraintSet.applyTo(this);
    }

    protected View createItemView(int rowNumber, int columnNumber) {
        int layoutRes = getLayoutRes(rowNumber, columnNumber);
        return LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
    }

    protected View getView(int rowNumber, int columnNumber) {
        return findViewById(getItemViewId(rowNumber, columnNumber));
    }
}
