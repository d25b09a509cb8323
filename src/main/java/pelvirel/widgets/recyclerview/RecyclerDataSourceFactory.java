/*
 * Adapter backed by a RecyclerViewDataSource. The constructor asks the source to load and gives it
 * a callback that refreshes the whole list whenever the source reports ready. Count and items are
 * read from the source on each call, so the adapter keeps no copy of the data.
 */
package pelvirel.widgets.recyclerview;

public class RecyclerDataSourceFactory<T, VH extends RecyclerViewHolder<T>>
        extends RecyclerViewHolderFactoryAdapter<T, VH> {
    private RecyclerViewDataSource<T> mDataSource;

    public RecyclerDataSourceFactory(RecyclerViewDataSource<T> dataSource,
                                     RecyclerViewHolderFactory<VH> factory,
                                     OnItemClickListener<T> onItemClickListener) {
        super(factory, onItemClickListener);
        this.mDataSource = dataSource;

        // Loading starts as soon as the adapter is built. Each later onDataSourceReady call
        // re-binds all rows through notifyDataSetChanged.
        this.mDataSource.loadData(() -> RecyclerDataSourceFactory.this.onDataSourceCallbackReady());
    }

    private void onDataSourceCallbackReady() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mDataSource == null) {
            return 0;
        }
        return mDataSource.getItemCount();
    }

    @Override
    public T getItem(int position) {
        if (mDataSource == null) {
            return null;

        }
        return mDataSource.getItem(position);
    }
}
