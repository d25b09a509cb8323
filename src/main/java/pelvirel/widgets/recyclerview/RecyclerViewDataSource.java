/*
 * Lets a data source load on its own schedule and report readiness through the callback.
 */
package pelvirel.widgets.recyclerview;

public interface RecyclerViewDataSource<T> {
    void loadData(DataSourceCallback dataSourceCallback);

    int getItemCount();

    T getItem(int position);

    interface DataSourceCallback {
        void onDataSourceReady();
    }
}
