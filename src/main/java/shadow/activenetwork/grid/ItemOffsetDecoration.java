package shadow.activenetwork.grid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * example of use:  final int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
 *         recyclerView.addItemDecoration(new ItemOffsetDecoration(spacing, 3));
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int itemOffset;
    private int columnCount;

    public ItemOffsetDecoration(int itemOffset, int columnCount) {
        this.itemOffset = itemOffset;
        this.columnCount = columnCount;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId, int columnCount) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId), columnCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Returns NO_POSITION (-1) for a view being removed, which gives a negative column.
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % columnCount; // item column

        //set offset from sides
        outRect.left = itemOffset - column * itemOffset / columnCount;
        // Left and right offsets of neighbouring columns add up to itemOffset, so every gap
        // matches the outer edges. With offset 12 and 3 columns, column 1 gets left 8 and right 8.
        outRect.right = (column + 1) * itemOffset / columnCount;
        //set offset from top and bottom
        if (position < columnCount) {
            outRect.top = itemOffset; //set top offset for first row
        }
        outRect.bottom = itemOffset;
    }
}
