package shadow.activenetwork.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;

/**
 * Create a {@link RecyclerView} as a grid with a fixed number of columns, all the same size and evenly
 * spaced based on their container. The height of the views is always the same as the width
 */
public class SquareGridLayout extends RecyclerView {
    private int padding;
    private int column;

    public SquareGridLayout(Context context) {
        this(context, null);
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            // Attributes are required, so building this from code with only a Context always
            // throws.
            throw new RuntimeException("No style attrs set on GridRecyclerView");
        }
        //else get the column from style
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareGridLayout, 0, 0);
        // Index 0 of the styleable is read as the column count and index 1 as the spacing
        // dimension resource.
        if(!arr.hasValue(0)) {
            throw new RuntimeException("No column set on GridRecyclerView");
        }
        column = arr.getInt(0, 0);
        if(column == 0) {
            throw new RuntimeException("ZERO columns set on GridRecyclerView");
        }
        // Stored as a resource id, not pixels; both the decoration and the inner adapter resolve
        // it, so 0 would fail there.
        padding = arr.getResourceId(1, 0);

        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        setLayoutManager(new GridLayoutManager(context, column, GridLayoutManager.VERTICAL, false));
        addItemDecoration(new ItemOffsetDecoration(context, padding, column));
    }

    /**
     * set the grid data adapter
     */
    public void setGridDataAdapter(GridDataAdapter gridDataAdapter) {
        // The adapter is set only once; later calls are ignored, so a different data adapter
        // cannot replace it.
        if(getAdapter() == null) {
            setAdapter(new GridInnerAdapter(getContext(), gridDataAdapter, column, padding));
        }
    }

    public void notifyDataSetChanged() {
        if(getAdapter() != null){
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Base ViewHolder to be used on {@link GridDataAdapter}
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Class used to inflate the views on the grid and bind the data
     */
    public interface GridDataAdapter<VH extends ViewHolder> {
        int getItemCount();

        /**
         * squareSize is the side in pixels that each created view should use for both width and
         * height.
         */
        VH onCreateViewHolder(ViewGroup parent, int viewType, int squareSize);

        void onBindViewHolder(VH holder, int position);
    }

    /**
     * Internal adapter that handles the logic of setting the size of the views and the work of binding the data
     */
    private static class GridInnerAdapter extends RecyclerView.Adapter<ViewHolder> {
        private int squareSize;
        private GridDataAdapter gridDataAdapter;
        private int dimPadding;
        private int columns;

        @SuppressWarnings("unchecked")
        GridInnerAdapter(Context context, GridDataAdapter gridDataAdapter, int columns, int padding) {
            this.gridDataAdapter = gridDataAdapter;
            this.columns = columns;
            dimPadding = context.getResources().getDimensionPixelSize(padding);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // Without a window manager or display squareSize stays 0 and views are created with
            // size 0.
            if(wm != null && wm.getDefaultDisplay() != null) {
                Display display = wm.getDefaultDisplay();
                squareSize = display.getWidth();
                // Screen width minus columns + 1 gaps, split evenly. A 1080 px screen with 3
                // columns and 12 px spacing gives (1080 - 48) / 3 = 344. The display width is
                // only used when the parent's width is not known yet.
                squareSize = (squareSize - (dimPadding * (columns + 1)) ) / columns;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int size = width > 0 ? (width - (dimPadding * (columns + 1))) / columns : squareSize;
            return gridDataAdapter.onCreateViewHolder(parent, viewType, size);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            gridDataAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return gridDataAdapter.getItemCount();
        }
    }
}
