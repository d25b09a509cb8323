/*
 * Adds a divider between the rows of a vertically stacked RecyclerView, drawn from a drawable
 * resource.
 */
package pelvirel.widgets.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDecorator {

    public static void addVerticalDivider(Context context, RecyclerView recyclerView, @DrawableRes int dividerDrawableRes) {
        Drawable dividerDrawable = ContextCompat.getDrawable(context, dividerDrawableRes);
        // If the resource yields no drawable, no decoration is added.
        if (dividerDrawable == null) {
            return;
        }
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(dividerDrawable);
        // Each call adds another decoration, so calling twice on one RecyclerView draws two
        // dividers per gap.
        recyclerView.addItemDecoration(itemDecoration);
    }

}
