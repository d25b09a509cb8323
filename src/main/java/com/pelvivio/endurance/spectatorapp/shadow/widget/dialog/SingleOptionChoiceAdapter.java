/*
 * Supplies the rows of a single-choice AlertDialog. Each row is inflated from a layout the caller
 * chooses, and its text and check views are found by the ids it gives and kept in a ViewHolder set
 * as the view tag. The builder fills the package-visible fields after construction and before the
 * dialog shows. A row click stores that position as mSelectedIdx and redraws every row so only
 * that row shows the check. When a listener was given, the click also reports the position
 * together with mDialog.
 */
package com.pelvivio.endurance.spectatorapp.shadow.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;

import java.util.List;

/**
 * To create customised item by assigning id of custom layout,
 * text view id, and selected image view id
 */
class SingleOptionChoiceAdapter extends BaseAdapter {
    /**
     * Selected position; an index outside 0..count-1 leaves every row unchecked.
     */
    int mSelectedIdx;
    int mItemLayoutResId;
    int mItemLayoutTextId;
    int mItemLayoutSelectedViewId;
    List<String> mItemList;

    /**
     * Assigned by the builder after create(), so click callbacks receive the real dialog.
     */
    AlertDialog mDialog;
    private OnSingleChoiceListener mOnChoiceListener;
    private Context mContext;

    SingleOptionChoiceAdapter(Context context, int selectedIdx) {
        this(context, selectedIdx, null);
    }

    SingleOptionChoiceAdapter(Context context, int selectedIdx, OnSingleChoiceListener listener) {
        this.mContext = context;
        this.mSelectedIdx = selectedIdx;
        this.mOnChoiceListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty dialog rather than a failure.
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the item text.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mItemLayoutResId, viewGroup, false);
            viewHolder = new ViewHolder(view, mItemLayoutTextId, mItemLayoutSelectedViewId);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind, because a recycled view would otherwise keep the click listener
        // holding its previous row's position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedIdx = position;
                viewHolder.setSelected(true);
                // Rebinding all rows is what hides the check on the previously selected row.
                notifyDataSetChanged();
                if (mOnChoiceListener != null) {
                    mOnChoiceListener.onItemSelected(mDialog, position);
                }
            }
        });

        // Safe here because a null list yields a count of zero, so no rows are requested.
        viewHolder.tvItem.setText(mItemList.get(position));
        viewHolder.setSelected(position == mSelectedIdx);

        return view;
    }

    private static class ViewHolder {
        TextView tvItem;
        ImageView ivCheck;

        ViewHolder(View containerView, int itemLayoutTextId, int itemLayoutSelectedViewId) {
            tvItem = containerView.findViewById(itemLayoutTextId);

            ivCheck = containerView.findViewById(itemLayoutSelectedViewId);

            Drawable iconCheck = IconUtils.buildMenuIcon(containerView.getContext(),
                    ActivityCloudIcons.ac_icon_check,
                    ContextCompat.getColor(containerView.getContext(), R.color.ic_direction));

            ivCheck.setImageDrawable(iconCheck);

            // New rows start unchecked; getView then applies the real state.
            setSelected(false);
        }

        void setSelected(boolean isSelected) {
            ivCheck.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

    }
}
