/*
 * Shows a set of pill-shaped text tabs with one marked selected, and reports the chosen tab to a
 * listener as a type string. Tabs come either from TextView children inflated from XML or from
 * setStages, which replaces all children with one TextView per stage tagged with that stage. init
 * reads the colours, collects and styles the tabs, then wires clicks, both after inflation and
 * after setStages. A click restyles every tab and sends the stage's type id, or the tab's text
 * when it has no stage tag.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TabGroupLayout extends LinearLayout {
    /**
     * Holds the TextView children in child order, skipping other child types; click handlers and
     * selection index into this list.
     */
    private List<TextView> mTabs = new ArrayList<>();

    /**
     * Starts at 0, so the first child is styled as selected when tabs are collected. There it is
     * compared with the child position, on clicks with the list position; the two agree when every
     * child is a TextView.
     */
    private int mSelectedIndex;

    private int mThemeColor;
    private int mFontColor;

    private OnSelectedListener mListener;
    private List<ParticipantEntity.SplitsEntity.StageEntity> mStages;

    public TabGroupLayout(Context context) {
        super(context);
    }

    public TabGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabGroupLayout(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        initUI();
        initAction();
    }

    private void initUI() {
        // Read once per init call and reused for every selected-state restyle until init runs
        // again.
        mThemeColor = ConfigurationManager.getThemeColor();
        mFontColor = ConfigurationManager.getFontColor();

        initTabView();
    }

    private void initTabView() {
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null || !(child instanceof TextView)) {
                continue;
            }

            TextView tabView = (TextView) child;
            setTabStyle(tabView, i == mSelectedIndex);
            mTabs.add(tabView);
        }
    }

    private void setTabStyle(TextView view, boolean isSelected) {
        if (view == null) return;

        if (isSelected) {
            setTabSelectedStyle(view);
        } else {
            setTabNormalStyle(view);
        }
    }

    /**
     * Unselected tabs use fixed colour resources, while the selected tab uses the configured font
     * and theme colours, with its border in the fill colour so the border blends in.
     */
    private void setTabNormalStyle(TextView tabView) {
        int fontColor = getContext().getResources().getColor(R.color.tab_group_item_font_color);
        int bgColor = getContext().getResources().getColor(R.color.tab_group_item_bg_color);
        int borderColor = getContext().getResources().getColor(R.color.tab_group_item_border_color);
        setTabStyle(tabView, fontColor, bgColor, borderColor);
    }

    private void setTabSelectedStyle(TextView tabView) {
        setTabStyle(tabView, mFontColor, mThemeColor, mThemeColor);
    }

    private void setTabStyle(TextView tabView, int textColor, int backgroundColor, int strokeColor) {
        if (tabView == null) return;

        tabView.setTextColor(textColor);

        Resources resources = getResources();
        int borderSize = resources.getDimensionPixelSize(R.dimen.tab_group_item_border_size);
        int pddingVertical = resources.getDimensionPixelSize(R.dimen.tab_group_item_vertical_padding);
        int pddingHorizontal = resources.getDimensionPixelSize(R.dimen.tab_group_item_horizontal_padding);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A 90 px radius rounds both ends fully on tabs up to 180 px tall, giving the pill shape.
        gradientDrawable.setCornerRadius(90.0F);
        gradientDrawable.setStroke(borderSize, strokeColor);
        gradientDrawable.setColor(backgroundColor);
        tabView.setBackgroundDrawable(gradientDrawable);

        // Padding is applied after the background because setting a background can replace the
        // view's padding with the drawable's own.
        tabView.setPadding(pddingHorizontal,pddingVertical,pddingHorizontal,pddingVertical);
    }

    private void initAction() {
        if (mTabs.isEmpty()) return;

        for (int i=0; i<mTabs.size(); i++) {
            // The loop variable is copied into a final local so each lambda keeps its own tab
            // position.
            final int index = i;
            TextView tabView = mTabs.get(i);
            tabView.setOnClickListener(view -> setSelectedItem(index));
        }
    }

    /**
     * The index is not range-checked here; it only comes from click handlers built from mTabs
     * positions.
     */
    private void setSelectedItem(int index) {
        if (mTabs.isEmpty()) return;
        mSelectedIndex = index;

        for (int i=0; i<mTabs.size(); i++) {
            TextView child = mTabs.get(i);
            boolean isSelect = (i == mSelectedIndex);
            setTabStyle(child, isSelect);
        }

        // A stage tag yields its getTypeId(); an untagged tab labelled Swim yields Swim; an
        // untagged tab with empty text leaves the empty string. Tags must be StageEntity or null,
        // or the cast below throws.
        String selectedType = "";
        if (mTabs != null && mSelectedIndex < mTabs.size()) {
            TextView textView = mTabs.get(mSelectedIndex);
            if (textView != null) {
                ParticipantEntity.SplitsEntity.StageEntity stageData = (ParticipantEntity.SplitsEntity.StageEntity) textView.getTag();
                if (stageData != null) {
                    selectedType = stageData.getTypeId();
                } else {
                    CharSequence tabName = textView.getText();
                    if (!TextUtils.isEmpty(tabName)) {
                        selectedType = tabName.toString();
                    }
                }
            }
        }

        if (mListener != null) {
            // Reached only from clicks, so inflation and setStages do not report the initial
            // selection.
            mListener.onSelected(selectedType);
        }
    }

    public void setStages(List<ParticipantEntity.SplitsEntity.StageEntity> stages) {
        mStages = stages;

        // remove added view
        if (getChildCount() > 0) {
            removeAllViews();
        }

        // One LayoutParams object with 10 dp margins on every side is shared by all stage tabs.
        int margin = (int) DensityUtils.dip2px(10);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin,margin,margin,margin);
        for (ParticipantEntity.SplitsEntity.StageEntity stage : stages) {
            TextView textView = new TextView(getContext());
            textView.setText(stage.getNameX());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTag(stage);
            addView(textView,params);
        }

        // refresh view
        init();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(String type);
    }
}
