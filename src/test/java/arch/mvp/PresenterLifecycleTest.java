/*
 * Runs presenters inside a real Activity and Fragment driven by Robolectric and records each
 * presenter callback in an events list. The activity shows that onCreated runs during
 * super.onCreate with a context available. It also shows that onViewSafe is held back from
 * bindView until the host has moved further through its lifecycle, so the view's fields are set by
 * then. The fragment shows that binding in both onStart and onResume still gives a single
 * onViewSafe. After the host is destroyed, onDestroy sees the view unbound, and the view and
 * context references are cleared.
 */
package arch.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresenterLifecycleTest {

    public interface LabelView extends View {
        TextView label();
    }

    public static class LabelPresenter extends Presenter<LabelView> {
        /**
         * The order of the entries is what the tests assert, so each callback appends exactly one
         * line.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected void onCreated() {
            events.add("created context=" + (getContext() != null));
        }

        @Override
        protected void onViewSafe() {
            // A presenter replays its state into the views here, as RaceRunPresenter does.
            events.add("viewSafe label=" + (getView().label() != null));
        }

        @Override
        protected void onDestroy() {
            // Records whether the view was still bound when onDestroy ran.
            events.add("destroy bound=" + isViewSafe());
        }
    }

    /** Creates before super.onCreate and binds before looking up its views, like RunActivity. */
    public static class HostActivity extends Activity implements LabelView {
        LabelPresenter presenter;
        TextView mLabel;
        boolean safeAfterBind;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Created before super.onCreate so that the presenter's "before" event comes first and
            // onCreated can be seen firing inside the super call.
            presenter = ActivityMvp.of(this).create(LabelPresenter.class);
            presenter.events.add("before super.onCreate");
            super.onCreate(savedInstanceState);
            presenter.events.add("after super.onCreate");
            FrameLayout root = new FrameLayout(this);
            root.addView(new TextView(this));
            setContentView(root);
            presenter.bindView(this);
            // isViewSafe is already true right after bindView, even though onViewSafe has not yet
            // been recorded.
            safeAfterBind = presenter.isViewSafe();
            // The label is assigned after bindView. The "label=true" event proves that onViewSafe
            // ran later than this line.
            mLabel = (TextView) root.getChildAt(0);
        }

        @Override
        public TextView label() {
            return mLabel;
        }
    }

    /** Creates in onAttach and binds in both onStart and onResume, like HomeFragment. */
    public static class HostFragment extends Fragment implements LabelView {
        LabelPresenter presenter;
        TextView mLabel;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // onAttach happens before onCreateView, so the presenter exists by the time onStart
            // binds.
            presenter = FragmentMvp.of(this).create(LabelPresenter.class);
        }

        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getContext());
        }

        @Override
        public void onStart() {
            super.onStart();
            presenter.bindView(this);
            // The label is set after the first bind, yet the event still records it as present.
            mLabel = (TextView) getView();
        }

        @Override
        public void onResume() {
            super.onResume();
            // A second bind on an already bound presenter must not add another viewSafe event.
            presenter.bindView(this);
        }

        @Override
        public TextView label() {
            return mLabel;
        }
    }

    @Test
    public void activityPresenterFollowsHostLifecycle() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        LabelPresenter presenter = controller.get().presenter;

        assertTrue(controller.get().safeAfterBind);
        assertEquals(Arrays.asList("before super.onCreate", "created context=true", "after super.onCreate"), presenter.events);

        controller.start().resume();
        // Index 3 is the entry right after the three creation events, so onViewSafe ran during
        // start or resume and at no earlier point.
        assertEquals("viewSafe label=true", presenter.events.get(3));

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("before super.onCreate", "created context=true", "after super.onCreate",
                "viewSafe label=true", "destroy bound=false"), presenter.events);
        // Destroy leaves the presenter holding neither the view nor the context.
        assertNull(presenter.getView());
        assertNull(presenter.getContext());
    }

    @Test
    public void fragmentPresenterAcceptsRepeatedBind() {
        // setup moves the activity through create, start and resume, so the fragment added next is
        // taken all the way to resumed.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HostFragment fragment = new HostFragment();
        // commitNow runs the transaction synchronously, so the fragment's callbacks have finished
        // before the presenter is read.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LabelPresenter presenter = fragment.presenter;

        // Two binds, but one viewSafe entry.
        assertEquals(Arrays.asList("created context=true", "viewSafe label=true"), presenter.events);

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("created context=true", "viewSafe label=true", "destroy bound=false"), presenter.events);
    }
}
