/*
 * Reports a click on one of an item's actions, with its position and action index.
 */
package arch.widget.pagination;

public interface ItemClickListener<T>
{
    void onItemActionClick(int itemPosition, T item, int actionIndex);
}
