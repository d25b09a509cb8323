/*
 * Gives the layout to inflate for a view type and wraps the inflated view in a holder.
 */
package pelvirel.widgets.recyclerview;

import android.view.View;

public interface RecyclerViewHolderFactory<VH extends RecyclerViewHolder<?>> {
    int getAdapterViewLayout(int viewType);

    VH createViewHolder(View itemView);
}
