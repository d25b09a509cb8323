/*
 * Read-only access to a list of items and to one item by position.
 */
package tile.virtualrun.view.adapter;

import java.util.List;

public interface DataSource<T> {

    List<T> getItemList();

    T getItem(int position);
}
