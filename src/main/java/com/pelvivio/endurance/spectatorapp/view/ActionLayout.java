/*
 * Base for a row of selectable action items in a ConstraintLayout. Subclasses supply the item
 * layout, the text binding and the selected and unselected looks, then call addAction for each
 * name and value pair and finally apply. Items get sequential view ids and are chained start to
 * end. After the first layout pass each item gets an equal share of the width. A click or
 * setSelectedIndex updates the looks and reports the chosen name and value to the listener.
 */
package com.pelvivio.endurance.spectatorapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionLayout extends ConstraintLayout {
    /**
     * Item ids are this base + index + 1, so item 0 is 301 and item 2 is 303; another child with
     * an id in this range would be found in place of an item.
     */
    private static final int BASE_ITEM_VIEW_ID = 300;

    private ActionListener mActionlistener;
    /**
     * Parallel lists: position i in both lists describes the same item and view id.
     */
    protected List<String> mNameList;
    protected List<String> mValueList;

    private int mSelectedIndex;

    public ActionLayout(Context context) {
        this(context, null);
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mNameList = new ArrayList<>();
        mValueList = new ArrayList<>();
    }

    /**
     * The old view is unselected first, even if the index is unchanged. An out-of-range index
     * falls back to 0, e.g. 5 with three items selects item 0. findViewById returns null when no
     * item has the id, and that null is passed to the subclass.
     */
    public void setSelectedIndex(int index) {
        View deactiveView = findViewById(getItemViewId(mSelectedIndex));
        onViewUnselected(deactiveView);

        if (index >= mNameList.size() || index < 0) {
            mSelectedIndex = 0;
        } else {
            mSelectedIndex = index;
        }

        View activeView = findViewById(getItemViewId(mSelectedIndex));
        onViewSelected(activeView);

        if (mActionlistener != null) {
            mActionlistener.onAction(mNameList.get(mSelectedIndex), mValueList.get(mSelectedIndex));
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * The selected index is kept, so it can point past the new items until setSelectedIndex is
     * called.
     */
    protected void clear() {
        removeAllViews();
        init();
    }

    protected void setActionListener(ActionListener l) {
        mActionlistener = l;
    }

    protected void addAction(String name, String value) {
        int index = mNameList.size();
        mNameList.add(name);
        mValueList.add(value);

        View view = createActionView();
        // The index is found by value, so with duplicate values a click selects the first item
        // carrying that value.
        view.setOnClickListener(v -> setSelectedIndex(mValueList.indexOf(value)));
        view.setId(getItemViewId(index));
        bindView(view, name);
        // Width 0 leaves the size to constraints and the later percent width; height comes from
        // the inflated layout.
        addView(view, new LayoutParams(0, view.getLayoutParams().height));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // The first item is pinned to the parent's top and start; each later item sits after the
        // previous one and matches its top and bottom.
        if (index == 0) {
            constraintSet.connect(view.getId(), ConstraintSet.TOP,
                    getId(), ConstraintSet.TOP);
            constraintSet.connect(view.getId(), ConstraintSet.START,
                    getId(), ConstraintSet.START);
        } else {
            int preItemViewId = getItemViewId(index - 1);
            constraintSet.connect(view.getId(), ConstraintSet.TOP,
                    preItemViewId, ConstraintSet.TOP);
            constraintSet.connect(view.getId(), ConstraintSet.START,
                    preItemViewId, ConstraintSet.END);
            constraintSet.connect(view.getId(), ConstraintSet.BOTTOM,
                    preItemViewId, ConstraintSet.BOTTOM);
        }

        constraintSet.applyTo(this);
    }

    /**
     * Waits for a global layout so all items added so far exist, then removes itself so the widths
     * are set once.
     */
    protected void apply() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustItemViews();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    protected void adjustItemViews() {
        int size = mNameList.size();
        if (size == 0) {
            return;
        }
        // Equal shares, e.g. four items each get 0.25 of the parent width.
        float percent = 1f / size;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        for (int i = 0; i < size; i++) {
            constraintSet.constrainPercentWidth(getItemViewId(i), percent);
        }
        constraintSet.applyTo(this);
    }

    protected View createActionView() {
        int layoutRes = getLayoutRes();
        return LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
    }

    protected int getItemViewId(int index) {
        return BASE_ITEM_VIEW_ID + index + 1;
    }

    protected abstract int getLayoutRes();

    protected abstract void bindView(View view, String text);

    protected abstract void onViewSelected(View view);

    protected abstract void onViewUnselected(View view);

    public interface ActionListener {
        void onAction(String actionName, String actionValue);
    }
}
