/*
 * Checks that both adapters from RecyclerViewHolderFactoryAdapter build rows through a
 * RecyclerViewHolderFactory and bind data into them. The list adapter binds rows from setDataList
 * and reports clicks as position and item. The data-source adapter reads its count and items from
 * a RecyclerViewDataSource once the source calls onDataSourceReady. A helper hosts each adapter in
 * a laid-out RecyclerView.
 */
package pelvirel.widgets.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewHolderFactoryAdapterTest {

    /**
     * Binds the item text into the row and reports clicks with the holder's current adapter
     * position.
     */
    static class TextHolder extends RecyclerViewHolder<String> {
        TextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(String data, RecyclerViewAdapter.OnItemClickListener<String> listener) {
            ((TextView) itemView).setText(data);
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition(), data));
        }
    }

    /**
     * One layout serves every view type, so viewType is ignored.
     */
    static class TextHolderFactory implements RecyclerViewHolderFactory<TextHolder> {
        @Override
        public int getAdapterViewLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public TextHolder createViewHolder(View itemView) {
            return new TextHolder(itemView);
        }
    }

    /**
     * Lays the list out at 400 x 2000 in a started activity, so every item gets a child view, then
     * drains the looper so layout runs.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 2000));
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void listAndDataSourceAdaptersBindFactoryHoldersAndReportClicks() {
        List<String> clicked = new ArrayList<>();
        RecyclerListFactory<String, TextHolder> adapter = RecyclerViewHolderFactoryAdapter.createListAdapter(
                new TextHolderFactory(), (position, data) -> clicked.add(position + ":" + data));
        RecyclerView list = show(adapter);
        // No data has been set yet, so no rows are laid out.
        assertEquals(0, list.getChildCount());

        adapter.setDataList(Arrays.asList("5K", "10K"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        // A click on the second row reports position 1 with its item.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1:10K"), clicked);

        // loadData hands over its callback, and the array keeps it so the test can signal
        // readiness later.
        RecyclerViewDataSource.DataSourceCallback[] ready = new RecyclerViewDataSource.DataSourceCallback[1];
        List<String> source = new ArrayList<>();
        RecyclerView sourced = show(RecyclerViewHolderFactoryAdapter.createDataSourceAdapter(
                new RecyclerViewDataSource<String>() {
                    @Override
                    public void loadData(DataSourceCallback callback) {
                        ready[0] = callback;
                    }

                    @Override
                    public int getItemCount() {
                        return source.size();
                    }

                    @Override
                    public String getItem(int position) {
                        return source.get(position);
                    }
                }, new TextHolderFactory(), null));
        // The item is added before readiness is signalled, and the adapter reads count and items
        // through the source after the callback.
        source.add("Half");
        ready[0].onDataSourceReady();
        ShadowLooper.idleMainLooper();
        // The row text comes from getItem through the factory's holder.
        assertEquals("Half", ((TextView) sourced.getChildAt(0)).getText().toString());
    }
}
