/*
 * Covers the favourites flow across screens that each test builds separately: MyFavoriteFragment
 * in a bare host, the people finder, the TPS add screen and the Facebook connection screen.
 * Because each screen is built on its own, results that would pass between them are handed on by
 * hand with receiveResult or onActivityResult. Favourites are checked through ParticipantManager
 * after the server round trip. Every test starts from event 1's configuration and ends with a
 * Facebook logout.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.model.event.data.User;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.FacebookConnectionActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ParticipantBaseAddActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ParticipantTpsAddActivity;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PeopleFinderActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.RolesPlayActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.ParticipantFavorGpsFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.ParticipantFavorTpsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two tests switch to event 2 after the shared setup, which makes the favourites list the GPS one.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteFragmentTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        // event 1 tracks with TPS, so the favourites list and the add screen are the TPS ones
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    /**
     * Runs after every test, so no test inherits the login made in the Facebook test.
     */
    @After
    public void logoutFacebook() {
        FriendManager.logoutFacebook();
    }

    /**
     * Depth-first search in child order. It returns root itself when root matches, otherwise the
     * first match under the earliest child, and null when nothing in the tree has the type.
     */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the TPS add screen the finder's search button starts, and submits a search. */
    public static ParticipantTpsAddActivity searchFromTheFinder(String query) throws Exception {
        // The finder is built alone. Its search button starts the TPS add screen for a result, and
        // that intent is replayed into a newly built add screen.
        PeopleFinderActivity finder = Robolectric.buildActivity(PeopleFinderActivity.class).setup().get();
        finder.findViewById(R.id.people_finder_search).performClick();
        ShadowActivity.IntentForResult add = shadowOf(finder).getNextStartedActivityForResult();
        assertEquals(ParticipantTpsAddActivity.class.getName(), add.intent.getComponent().getClassName());

        ParticipantTpsAddActivity activity = Robolectric.buildActivity(ParticipantTpsAddActivity.class, add.intent)
                .setup().get();
        // The SearchView is found by type in the whole window, not by id, and may not exist right
        // after setup, so the lookup is polled.
        EventServerRule.waitFor(() -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
        // Passing true submits the query, which starts the search.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        RecyclerView results = activity.findViewById(R.id.favorite_results);
        // Waits both for adapter items and for laid-out rows, because callers click children of
        // the list.
        EventServerRule.waitFor(() -> results.getAdapter().getItemCount() > 0 && results.getChildCount() > 0);
        return activity;
    }

    @Test
    public void aParticipantFollowedFromTheFinderShowsInTheFavouritesList() throws Exception {
        // A bare AppCompatActivity hosts the fragment, and commitNow adds it synchronously so its
        // views and child fragment exist at once.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFavoriteFragment favorites = new MyFavoriteFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favorites).commitNow();
        EventServerRule.waitFor(() -> true);

        // the add action opens the people finder for a result
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.add_favorite));
        ShadowActivity.IntentForResult finder = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PeopleFinderActivity.class.getName(), finder.intent.getComponent().getClassName());

        ParticipantTpsAddActivity add = searchFromTheFinder("carla");
        RecyclerView results = add.findViewById(R.id.favorite_results);
        // The query matches one participant; its action button follows participant 505, and
        // waitFor holds until that favourite is recorded.
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).findViewById(R.id.people_action).performClick();
        EventServerRule.waitFor(() -> ParticipantManager.isMyFavorParticipant("505"));
        assertTrue(ParticipantManager.isMyFavorParticipant("505"));

        // leaving the add screen reports the change, and the favourites list shows the participant
        add.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra(ParticipantBaseAddActivity.FAVORITE_RESULT, false));
        // The host did not start the add screen, so its result is passed to the fragment by hand
        // under REQUEST_ADD.
        favorites.onActivityResult(MyFavoriteFragment.REQUEST_ADD, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        Fragment list = favorites.getChildFragmentManager().findFragmentById(R.id.my_favorite_container);
        assertTrue(list instanceof ParticipantFavorTpsFragment);
        RecyclerView favoriteList = list.getView().findViewById(R.id.favorite_list);
        // The list refreshes after the result, so its count is polled until the one followed
        // participant is shown.
        EventServerRule.waitFor(() -> favoriteList.getAdapter().getItemCount() == 1);
        assertEquals(1, favoriteList.getAdapter().getItemCount());
    }

    @Test
    public void theFacebookFriendsListShowsTheMatchesAfterTheFacebookLoginAndOneIsFollowed() throws Exception {
        PeopleFinderActivity finder = Robolectric.buildActivity(PeopleFinderActivity.class).setup().get();
        // The add friends button starts the same TPS add screen, which is built here from the
        // finder's intent.
        finder.findViewById(R.id.people_finder_add_friends).performClick();
        ParticipantTpsAddActivity add = Robolectric.buildActivity(ParticipantTpsAddActivity.class,
                shadowOf(finder).getNextStartedActivityForResult().intent).setup().get();

        // not logged in with Facebook yet: the screen opens the login, and the user logs in as 7000
        ShadowActivity.IntentForResult connect = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(FacebookConnectionActivity.class.getName(), connect.intent.getComponent().getClassName());
        Activity connection = Robolectric.buildActivity(FacebookConnectionActivity.class, connect.intent).setup().get();
        connection.findViewById(R.id.facebook_connect).performClick();
        // The connection screen's own login request is answered with a token and user id 7000. The
        // connection screen's result code is then replayed into the add screen with no data.
        shadowOf(connection).receiveResult(shadowOf(connection).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                        .putExtra(LoginManager.EXTRA_USER_ID, "7000"));
        shadowOf(add).receiveResult(connect.intent, shadowOf(connection).getResultCode(), null);

        // 7000's Facebook friends at the event: Ana (bib 101) and Dmitri (bib 106); following Dmitri adds him
        RecyclerView results = add.findViewById(R.id.favorite_results);
        EventServerRule.waitFor(() -> results.getChildCount() == 2);
        assertEquals("Bib 101", ((TextView) results.getChildAt(0).findViewById(R.id.people_desc)).getText().toString());
        assertEquals("Bib 106", ((TextView) results.getChildAt(1).findViewById(R.id.people_desc)).getText().toString());
        // The second row, bib 106, is followed and becomes favourite 506.
        results.getChildAt(1).findViewById(R.id.people_action).performClick();
        EventServerRule.waitFor(() -> ParticipantManager.isMyFavorParticipant("506"));
        assertTrue(ParticipantManager.isMyFavorParticipant("506"));
    }

    @Test
    public void checkedFavouritesAreDeletedTogetherAndARowOpensTheParticipantDetails() throws Exception {
        // Both favourites are added and synced, each call blocking, before the fragment exists, so
        // its list starts with two rows.
        ParticipantManager.addFavoriteParticipants(null, "505", "506").toBlocking().last();
        ParticipantManager.syncFavoriteParticipants().toBlocking().last();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFavoriteFragment favorites = new MyFavoriteFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favorites).commitNow();
        ParticipantFavorTpsFragment list = (ParticipantFavorTpsFragment) favorites.getChildFragmentManager()
                .findFragmentById(R.id.my_favorite_container);
        RecyclerView favoriteList = list.getView().findViewById(R.id.favorite_list);
        EventServerRule.waitFor(() -> favoriteList.getChildCount() == 2);
        // the list syncs with the server when it starts; a new list drops the selection, so let it land
        long settled = System.currentTimeMillis() + 1500;
        EventServerRule.waitFor(() -> System.currentTimeMillis() > settled);

        favoriteList.getChildAt(0).performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(ParticipantDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row order is not fixed, so either id is accepted.
        assertTrue(details.getStringExtra("ParticipantId").matches("50[56]"));

        // checking both avatars selects both rows; the action mode's delete removes them on the server
        favoriteList.getChildAt(0).findViewById(R.id.people_avatar).performClick();
        favoriteList.getChildAt(1).findViewById(R.id.people_avatar).performClick();
        // Advances the main looper clock by one second so delayed work from the two clicks runs
        // before the action mode check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(list.isInActionMode());
        // onActionItemClicked needs an ActionMode; NoActionMode does nothing, so only the delete
        // handling itself runs.
        list.onActionItemClicked(new NoActionMode(), new RoboMenuItem(R.id.delete));
        EventServerRule.waitFor(() -> favoriteList.getAdapter().getItemCount() == 0);
        assertEquals(0, favoriteList.getAdapter().getItemCount());
        // Both are gone from ParticipantManager, not only from the adapter.
        assertFalse(ParticipantManager.isMyFavorParticipant("505"));
        assertFalse(ParticipantManager.isMyFavorParticipant("506"));
    }

    @Test
    public void aGpsEventShowsTheGpsListAndTheFinderClosesForAVisitorWhoPicksNoRole() throws Exception {
        // Event 2 replaces event 1's configuration for this test, and the fragment then hosts the
        // GPS list.
        ConfigurationManager.downloadConfigById(2).toBlocking().last();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFavoriteFragment favorites = new MyFavoriteFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favorites).commitNow();
        assertTrue(favorites.getChildFragmentManager().findFragmentById(R.id.my_favorite_container)
                instanceof ParticipantFavorGpsFragment);

        // a signed-in user who has not chosen a role is asked for one before finding people
        UserManager.saveEventUser(new com.google.gson.Gson().fromJson("{\"id\":\"9\",\"roleType\":\"Visitor\"}", User.class));
        PeopleFinderActivity finder = Robolectric.buildActivity(PeopleFinderActivity.class).setup().get();
        // With a Visitor role type saved, the finder starts RolesPlayActivity for a result as soon
        // as it is set up.
        ShadowActivity.IntentForResult roles = shadowOf(finder).getNextStartedActivityForResult();
        assertEquals(RolesPlayActivity.class.getName(), roles.intent.getComponent().getClassName());
        // Answering RESULT_OK with no data makes the finder finish with RESULT_CANCELED.
        shadowOf(finder).receiveResult(roles.intent, Activity.RESULT_OK, null);
        assertTrue(finder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finder).getResultCode());
    }

    @Test
    public void aSignedInUsersFavouritesKeepTheOnesWithoutAnEmail() throws Exception {
        ConfigurationManager.downloadConfigById(2).toBlocking().last();
        // The saved user has an email, while participant 530 is stored without one;
        // loadParticipants still returns it as the only entry.
        UserManager.saveEventUser(new com.google.gson.Gson().fromJson("{\"id\":\"9\",\"email\":\"sam@example.com\"}", User.class));
        ParticipantManager.saveOrUpdateParticipant(ConfigurationManager.loadEventId(), new com.google.gson.Gson().fromJson(
                "{\"id\":\"530\",\"participantId\":\"530\",\"firstName\":\"Lea\"}", ParticipantEntity.class));
        // the favourites lists show what this gives
        assertEquals(1, ParticipantManager.loadParticipants().toBlocking().first().size());
    }

    /**
     * A do-nothing ActionMode: setters ignore their input, and getters return null.
     */
    private static class NoActionMode extends ActionMode {
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
