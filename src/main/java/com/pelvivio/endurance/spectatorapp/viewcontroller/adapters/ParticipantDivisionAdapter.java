/*
 * Lists a participant's placings by division in a RecyclerView, one row per entry showing the
 * division name, the place and the total. A null list passed to the constructor becomes an empty
 * one, so the adapter starts with zero rows instead of failing.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;

import java.util.ArrayList;
import java.util.List;

public class ParticipantDivisionAdapter extends RecyclerView.Adapter<ParticipantDivisionAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> mData;

    public ParticipantDivisionAdapter(Context context, List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> data) {

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        if(data == null) {
            mData = new ArrayList<>();
        } else {

            mData = data;
        }
    }

    /**
     * Replaces the list without notifying the RecyclerView, and unlike the constructor, keeps a
     * null exactly as given.
     */
    public void setData(List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> data){
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated without a parent, so the size attributes on the row layout's root are not
        // applied.
        View view = mInflater.inflate(R.layout.participant_details_division_row, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        ParticipantEntity.ResultEntity.DivisionPlaceEntity entity = mData.get(position);
        viewHolder.nameTV.setText(entity.getName());
        // Joining with an empty string turns the place into text; passed as a plain int, setText
        // would read it as a resource id. Place 3 out of 57 shows "3" and "of 57".
        viewHolder.placeTV.setText("" + entity.getPlace());
        viewHolder.totalTV.setText("of " + entity.getTotal());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTV;
        TextView totalTV;
        TextView placeTV;

        public ViewHolder(View view) {

            super(view);
            nameTV = (TextView) view.findViewById(R.id.participant_details_division_name);
            placeTV = (TextView) view.findViewById(R.id.participant_details_division_place);
            totalTV = (TextView) view.findViewById(R.id.participant_details_division_total);
        }
    }


}
