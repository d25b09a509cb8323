/*
 * Adapter over an in-memory List that can be swapped later. A null list reads as empty, and
 * out-of-range positions return null instead of throwing.
 */
package pelvirel.widgets.recyclerview;

import java.util.List;

public class RecyclerListFactory<T, VH extends RecyclerViewHolder<T>> extends RecyclerViewHolderFactoryAdapter<T, VH> {
    private List<T> mDataList;

    public RecyclerListFactory(RecyclerViewHolderFactory<VH> factory, OnItemClickListener<T> onItemClickListener) {
        this(null, factory, onItemClickListener);
    }

    public RecyclerListFactory(List<T> dataList,
                               RecyclerViewHolderFactory<VH> factory,
                               OnItemClickListener<T> onItemClickListener) {
        super(factory, onItemClickListener);
        this.mDataList = dataList;
    }

    /**
     * The list is kept by reference, so edits made to it show only after a notify call such as
     * this one.
     */
    public void setDataList(List<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        if (mDataList == null) {
            return null;
        }
        // With three items, positions -1 and 3 return null, while 0 to 2 return elements.
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }
}
