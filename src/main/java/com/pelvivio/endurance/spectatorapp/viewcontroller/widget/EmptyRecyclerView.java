/*
 * Shows either the list or a separate empty-state view: one shared adapter observer recomputes
 * which is visible on each full change, insertion or removal, and setAdapter moves it to the new
 * adapter and runs it once. Call setEmptyView before setAdapter, since setting the view alone does
 * not recompute visibility.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends SimpleRecyclerView {
  private View mEmptyView;

  public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public EmptyRecyclerView(Context context) {
    this(context, null);
  }

  public EmptyRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private RecyclerView.AdapterDataObserver mEmptyObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      // Without an empty view, both visibilities are left as they are.
      if (mEmptyView == null) {
        return;
      }

      RecyclerView.Adapter adapter = getAdapter();

      // A null adapter counts as empty, so setAdapter(null) shows the empty view.
      if (adapter == null || adapter.getItemCount() == 0) {
        setVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);
      } else {
        mEmptyView.setVisibility(GONE);
        setVisibility(VISIBLE);
      }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      onChanged();
    }
  };

  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    RecyclerView.Adapter oldAdapter = getAdapter();
    if (oldAdapter != null) {
      // Unregistering keeps a replaced adapter from toggling this view later.
      oldAdapter.unregisterAdapterDataObserver(mEmptyObserver);
    }
    super.setAdapter(adapter);

    if (adapter != null) {
      adapter.registerAdapterDataObserver(mEmptyObserver);
    }

    // Runs without a data change so an adapter holding 0 items hides the list at once.
    mEmptyObserver.onChanged();
  }

  public void setEmptyView(View view) {
    mEmptyView = view;
  }

  public View getEmptyView() {
    return mEmptyView;
  }
}
