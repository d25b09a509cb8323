/*
 * Title bar with a drop-down list for choosing one name from a list of name/selected pairs.
 * setData sorts selected pairs first, shows the first name as the title and inflates one extra
 * item per remaining name into a hidden container; the toggle and title row are shown only when
 * there are at least two names. Tapping an extra item marks it selected and feeds the list back
 * through setData, which reports the new title to the listener. Views are looked up in
 * onFinishInflate and each may be absent, which every method checks.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.pelvivio.endurance.spectatorapp.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DropDownTitleView extends LinearLayout {
  private TextView mTitle;
  private View mTitleContainer;
  private View mToggle;
  private ViewGroup mExtContainer;
  /**
   * Sorted list given to setData; index 0 is the current title and indexes 1 and up match the
   * extra items.
   */
  private List<Pair<String, Boolean>> mData;

  private OnDropDownListener mListener;

  public DropDownTitleView(Context context) {
    super(context);
  }

  public DropDownTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DropDownTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public DropDownTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    initUI();
    initAction();
  }

  private void initUI() {
    mTitle = (TextView) findViewById(R.id.dropdown_title);
    mTitleContainer = findViewById(R.id.dropdown_title_container);
    mToggle = findViewById(R.id.dropdown_toggle);
    mExtContainer = (ViewGroup) findViewById(R.id.dropdown_ext_container);
  }

  private void initAction() {
    if (mToggle != null) {
      mToggle.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          toggle();
        }
      });
    }
  }

  /**
   * Expanded means the container is actually on screen, ancestors included, as isShown reports; if
   * this whole view is hidden, a toggle always expands.
   */
  public void toggle() {
    if (isExpanded()) {
      rotateToggleDown();
      hideExtContaner();
    } else {
      rotateToggleUp();
      showExtContainer();
    }
  }

  private void rotateToggleUp() {
    if (mToggle == null) {
      return;
    }

    mToggle.setRotationX(180);
  }

  private void rotateToggleDown() {
    if (mToggle == null) {
      return;
    }

    mToggle.setRotationX(0);
  }

  private void showExtContainer() {
    if (mExtContainer == null) {
      return;
    }

    mExtContainer.setVisibility(View.VISIBLE);

    if (mListener != null) {
      mListener.onExpandDropDown();
    }
  }

  private void hideExtContaner() {
    if (mExtContainer == null) {
      return;
    }

    mExtContainer.setVisibility(View.GONE);

    if (mListener != null) {
      mListener.onContractDropDown();
    }
  }

  private boolean isExpanded() {
    if (mExtContainer == null) {
      return false;
    }

    return mExtContainer.isShown();
  }

  /**
   * Sorts the caller's list in place and keeps a reference to it. It then rebuilds the title,
   * toggle, title row and extra items, and finally reports the title through onSelect, even on the
   * first call. A null or empty list leaves an empty title and no items.
   */
  public void setData(List<Pair<String, Boolean>> data) {
    mData = sortData(data);

    showTitle();
    showToggle();
    showTitleContainer();
    addExtTitles();

    onRouteSelected();
  }

  private void onRouteSelected() {
    if (mListener != null && mTitle != null) {
      mListener.onSelect(mTitle.getText().toString());
    }
  }

  public void setOnDropDownListener(OnDropDownListener listener) {
    mListener = listener;
  }

  private void showTitle() {
    if (mTitle == null) {
      return;
    }

    if (mData == null || mData.isEmpty()) {
      mTitle.setText("");
      return;
    }

    Pair<String, Boolean> pair = mData.get(0);
    String title = pair.first;

    mTitle.setText(title);
  }

  private void showToggle() {
    if (mToggle == null) {
      return;
    }

    if (mData == null || mData.size() <= 1) {
      mToggle.setVisibility(View.GONE);
      return;
    }

    mToggle.setVisibility(View.VISIBLE);
  }

  private void showTitleContainer() {
    if (mTitleContainer == null) {
      return;
    }

    if (mData == null || mData.size() <= 1) {
      mTitleContainer.setVisibility(View.GONE);
      mTitleContainer.setOnClickListener(null);
      mTitleContainer.setClickable(false);
      return;
    }

    mTitleContainer.setVisibility(View.VISIBLE);
    mTitleContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        toggle();
      }
    });
  }

  private void addExtTitles() {
    if (mExtContainer == null) {
      return;
    }

    mExtContainer.removeAllViews();

    if (mData == null || mData.size() <= 1) {
      return;
    }

    // Each inflate appends one item as the last child, so data index i sits at child i − 1; with
    // [B, A, C] the items are A at child 0 and C at child 1.
    for (int i = 1; i < mData.size(); i++) {
      final int index = i;
      inflate(getContext(), R.layout.drop_down_ext_item, mExtContainer);
      initExtItem(index);
    }
  }

  private void initExtItem(final int index) {
    int childIndex = index - 1;

    if (mExtContainer == null || mExtContainer.getChildCount() <= childIndex) {
      return;
    }

    View item = mExtContainer.getChildAt(childIndex);
    item.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemSelected(index);
      }
    });

    TextView title = (TextView) item.findViewById(R.id.dropdown_ext_item_title);

    if (title != null && mData != null && mData.size() > index) {
      title.setText(mData.get(index).first);
    }
  }

  /**
   * Clears every flag but the tapped one, re-sorts through setData and collapses. Example: with
   * [B, A, C] a tap on C (index 2) gives flags false, false, true, sorted to [C, B, A]; the title
   * becomes C, onSelect receives C, and toggle hides the container, which is still visible at that
   * point.
   */
  private void onItemSelected(int index) {
    if (mData == null || mData.isEmpty()) {
      return;
    }

    for (int i = 0; i < mData.size(); i++) {
      Pair<String, Boolean> pair = mData.get(i);


      mData.set(i, new Pair<>(pair.first, i == index));
    }

    setData(mData);
    toggle();
  }

  private List<Pair<String, Boolean>> sortData(List<Pair<String, Boolean>> unsorted) {
    if (unsorted != null && !unsorted.isEmpty()) {
      // Selected pairs move ahead of unselected ones; Collections.sort is stable, so pairs with
      // equal flags keep their order, e.g. [A false, B true, C false] becomes [B, A, C].
      Collections.sort(unsorted, new Comparator<Pair<String, Boolean>>() {
        @Override
        public int compare(Pair<String, Boolean> o1, Pair<String, Boolean> o2) {
          if (o1.second == o2.second) {
            return 0;
          }

          if (o1.second) {
            return -1;
          } else if (o2.second) {
            return 1;
          }

          return 0;
        }
      });
    }

    return unsorted;
  }

  public interface OnDropDownListener {
    void onSelect(String routeName);

    void onExpandDropDown();

    void onContractDropDown();
  }
}
