package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * RecyclerView that defaults to a vertical LinearLayoutManager and a single removable divider
 * decoration.
 */
public class SimpleRecyclerView extends RecyclerView {
    /**
     * In case you need to remove default item decoration.
     */
    private ItemDecoration mDefaultItemDecoration;

    public SimpleRecyclerView(Context context) {
        this(context, null);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    private void initUI() {
        // Only reached from the constructor, so a manager set later replaces this default.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }

        mDefaultItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.divider_color)
                .sizeResId(R.dimen.simple_recycler_divider_size)
                .build();
        addItemDecoration(mDefaultItemDecoration);
    }

    /**
     * A simple helper method for that case when you don't want default divider.
     */
    public void clearItemDecoration() {
        if (mDefaultItemDecoration != null) {
            removeItemDecoration(mDefaultItemDecoration);
            mDefaultItemDecoration = null;
        }
    }

    /**
     * In case you want to use another divider decoration, you can just pass it to this method.
     */
    public void setItemDecoration(ItemDecoration itemDecoration) {
        // Keeps at most one tracked decoration: the previous one is removed before the new one is
        // stored, so clearItemDecoration removes this one too.
        clearItemDecoration();
        mDefaultItemDecoration = itemDecoration;
        addItemDecoration(mDefaultItemDecoration);
    }
}
