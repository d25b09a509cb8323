/*
 * Callback that receives the item a list row was clicked for.
 */
package tile.virtualrun.view.adapter;

public interface ItemClickListener<T> {
    void onItemClicked(T data);
}
