/*
 * Shows a square grid of stickers for one of two tab pages, and the tab index picks either
 * run-data stickers or general stickers. onAttach gets the channel sender and onCreate builds the
 * configuration, both before onViewCreated finds the progress bar and grid, registers this
 * fragment as the grid adapter and starts the load. The repository calls onStickers back with the
 * list, which hides the progress bar and redraws the grid. Each cell holder is given the sender on
 * bind, and tapping a cell sends that cell's sticker through it.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.DataSticker;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.DataStickerRepository;

import java.util.List;

import shadow.activenetwork.channel.DataChannelSender;
import shadow.activenetwork.grid.SquareGridLayout;
import shadow.activenetwork.sticker.Sticker;
import shadow.activenetwork.sticker.StickerView;
import shadow.activenetwork.tab.TabPage;

public class StickerDataFragment extends Fragment implements TabPage, SquareGridLayout.GridDataAdapter<StickerDataFragment.StickerHolder>, DataStickerRepository.StickersListener {

    /**
     * Bundle key for the tab index that newInstance stores and onViewCreated reads back.
     */
    private static final String ARGS_PAGE = "sticker.page";

    private static final String TAG = "StickerDataFragment";

    /**
     * Null until onStickers first runs; getItemCount reports 0 meanwhile, so the grid binds no
     * cells before data arrives.
     */
    private List<DataSticker> mStickerData;

    private DataChannelSender<DataSticker> mChannelSender;

    private SquareGridLayout mGridWidget;

    private View mProgressBar;

    /**
     * Stays null when the fragment has no arguments; loadData then matches neither page, so the
     * progress bar stays shown and nothing loads.
     */
    private Page mStickerPage;

    private Configuration mConfiguration;

    public StickerDataFragment() {
        // Required empty public constructor
    }

    /**
     * Called by DataStickerRepository when a load finishes; the new list replaces any earlier one
     * and every cell is redrawn from it.
     */
    @Override
    public void onStickers(List<DataSticker> stickers) {
        mStickerData = stickers;
        showProgressBar(false);
        mGridWidget.notifyDataSetChanged();
    }

    /**
     * The tab index goes into the arguments so the page choice is read again when the view is
     * created.
     */
    public static StickerDataFragment newInstance(int position) {
        StickerDataFragment fragment = new StickerDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE, position);
        fragment.setArguments(args);
        return fragment;
    }

    private void showProgressBar(boolean on) {
        mProgressBar.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only by the general-sticker load in loadData.
        mConfiguration = new Configuration(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here, before any view exists, so holders bound later get a non-null sender from this
        // field.
        mChannelSender = DataChannelSender.of(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sticker_data, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            int position = getArguments().getInt(ARGS_PAGE);
            // Index 0 selects run data; any other index, e.g. 1, selects the general sticker page.
            mStickerPage = position == 0 ? Page.RunData : Page.Sticker;
        }
        mProgressBar = view.findViewById(R.id.sticker_progress_bar);
        mGridWidget = (SquareGridLayout) view.findViewById(R.id.rv_data);
        // The adapter is registered before loadData, so the grid can answer notifyDataSetChanged
        // from onStickers.
        mGridWidget.setGridDataAdapter(this);
        loadData(mStickerPage);
    }

    private void loadData(Page stickerPage) {
        // Shown until onStickers hides it.
        showProgressBar(true);
        if (Page.Sticker == stickerPage) {
            DataStickerRepository.loadStickers(getContext(), mConfiguration, this);
        } else if (Page.RunData == stickerPage) {
            DataStickerRepository.loadRunDataStickers(getResources(), this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType, int cellSize) {
        View view = getLayoutInflater().inflate(R.layout.view_sticker, null);
        // The thumbnail fits inside the cell with padding on both sides, e.g. a 120 px cell with
        // 10 px padding gives a 100 px thumbnail.
        int thumbnailSize = cellSize -
                getResources().getDimensionPixelSize(R.dimen.sticker_thumbnail_padding) * 2;
        // Cells are square, with the size the grid passes in.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cellSize, cellSize);
        view.setLayoutParams(params);
        return new StickerHolder(view, thumbnailSize);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        DataSticker stickerData = mStickerData.get(position);
        // Null entries are skipped, so that holder keeps whatever it showed before.
        if (null != stickerData) {
            // The holder class is static and cannot reach the fragment's field, so the sender is
            // handed over on every bind.
            holder.sender = mChannelSender;
            holder.bind(stickerData);
        }
    }

    @Override
    public int getItemCount() {
        return mStickerData == null ? 0 : mStickerData.size();
    }

    /**
     * The click listener is set once per view and reads dataSticker at click time, so rebinding
     * changes what is sent without a new listener.
     */
    static class StickerHolder extends SquareGridLayout.ViewHolder {

        DataChannelSender sender;

        StickerView stickerView;

        DataSticker dataSticker;

        int size;

        StickerHolder(View convertView, int size) {
            super(convertView);
            stickerView = (StickerView) convertView.findViewById(R.id.sticker_view);
            convertView.setOnClickListener(v ->
                sender.send(dataSticker));
            this.size = size;
        }

        void bind(DataSticker stickerData) {
            this.dataSticker = stickerData;
            // Rendered at the square thumbnail size computed in onCreateViewHolder.
            Sticker sticker = stickerData.getSticker(itemView.getContext(), size, size);
            stickerView.setSticker(sticker);
        }
    }

    private enum Page {
        RunData,
        Sticker
    }
}
