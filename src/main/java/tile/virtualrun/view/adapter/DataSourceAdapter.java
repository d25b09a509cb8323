/*
 * RecyclerView adapter that counts and binds items straight from a DataSource, handing each
 * position's item to its view holder's update method and keeping a click listener for subclasses
 * to pass on.
 */
package tile.virtualrun.view.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DataSourceAdapter<T, VH extends DataSourceViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final DataSource<T> mDataSource;

    private final ItemClickListener<T> mItemClickListener;

    public DataSourceAdapter(DataSource<T> dataSource,
                             ItemClickListener<T> itemClickListener) {

        mDataSource = dataSource;
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.update(mDataSource.getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so no binding is requested.
        return mDataSource.getItemList() == null ? 0 : mDataSource.getItemList().size();
    }

    protected ItemClickListener<T> getItemClickListener() {
        return mItemClickListener;
    }
}
