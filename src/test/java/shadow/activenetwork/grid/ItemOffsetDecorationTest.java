/*
 * Checks that ItemOffsetDecoration spaces a three-column grid evenly, measured on a RecyclerView
 * laid out with six items so that real child views exist. The string lookup first confirms that
 * the app's resources load under Robolectric.
 */
package shadow.activenetwork.grid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemOffsetDecorationTest {

    @Test
    public void gridItemsAreSpacedEvenlyWithResourcesLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's resources come through aapt's R and resource apk
        assertEquals("Spectator", app.getString(R.string.app_name));

        RecyclerView grid = new RecyclerView(app);
        // Three columns, so the six items fill two rows: positions 0-2 and 3-5.
        grid.setLayoutManager(new GridLayoutManager(app, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        // Measuring and laying out at an exact 300 x 600 creates child views for all six items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 600);

        // The decoration uses 12 px of spacing across 3 columns.
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(12, 3);
        Rect first = new Rect();
        decoration.getItemOffsets(first, grid.getChildAt(0), grid, new RecyclerView.State());
        // The first column gets 12 px outside and 4 px inside, and the middle column gets 8 px on
        // each side, so the gap between them is 4 + 8 = 12, the same as the edge.
        assertEquals(new Rect(12, 12, 4, 12), first);
        Rect middleOfSecondRow = new Rect();
        decoration.getItemOffsets(middleOfSecondRow, grid.getChildAt(4), grid, new RecyclerView.State());
        // Position 4 is the middle of row two. Only the first row gets the 12 px top, and every
        // row gets the 12 px bottom.
        assertEquals(new Rect(8, 0, 8, 12), middleOfSecondRow);
    }
}
