/*
 * Adapter base that creates row holders through a RecyclerViewHolderFactory. onCreateViewHolder
 * asks the factory for the view type's layout, inflates it under the parent, and hands the view
 * back to the factory to wrap. The static helpers build the two concrete subclasses, a list-backed
 * adapter and a data-source-backed one, so a caller supplies only data, factory and listener.
 */
package pelvirel.widgets.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerViewHolderFactoryAdapter<T, VH extends RecyclerViewHolder<T>> extends RecyclerViewAdapter<T, VH> {
    private final RecyclerViewHolderFactory<VH> mViewHolderFactory;

    public static <T, VH extends RecyclerViewHolder<T>>
    RecyclerListFactory<T, VH> createListAdapter(RecyclerViewHolderFactory<VH> factory,
                                                 OnItemClickListener<T> onItemClickListener) {
        // Starts with no list, so the adapter reports zero items until setDataList is called.
        return createListAdapter(null, factory, onItemClickListener);
    }

    public static <T, VH extends RecyclerViewHolder<T>>
    RecyclerListFactory<T, VH> createListAdapter(List<T> dataList,
                                                 RecyclerViewHolderFactory<VH> factory,
                                                 OnItemClickListener<T> onItemClickListener) {
        return new RecyclerListFactory<>(dataList, factory, onItemClickListener);
    }

    public static <T, VH extends RecyclerViewHolder<T>>
    RecyclerViewAdapter<T, VH> createDataSourceAdapter(RecyclerViewDataSource<T> dataSource,
                                                       RecyclerViewHolderFactory<VH> factory,
                                                       OnItemClickListener<T> onItemClickListener) {
        // The data source's loading begins inside this call, because the adapter's constructor
        // triggers it.
        return new RecyclerDataSourceFactory<>(dataSource, factory, onItemClickListener);
    }

    public RecyclerViewHolderFactoryAdapter(RecyclerViewHolderFactory<VH> factory) {
        // Builds an adapter with no click listener; holders then receive null in bindData.
        this(factory, null);
    }

    public RecyclerViewHolderFactoryAdapter(RecyclerViewHolderFactory<VH> factory,
                                            OnItemClickListener<T> onItemClickListener) {
        super(onItemClickListener);
        this.mViewHolderFactory = factory;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent applies the row root's layout params. attachToRoot is false
        // because RecyclerView attaches the view itself, and a view that already has a parent
        // would be rejected.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mViewHolderFactory.getAdapterViewLayout(viewType), parent, false);
        return mViewHolderFactory.createViewHolder(view);
    }
}
