/*
 * Robolectric tests of the role sign-in screen, run against fake event and passport servers that
 * two JUnit rules provide. Before each test the event configuration is downloaded and an account
 * is registered on the passport server. The shared helpers build the screen, type credentials into
 * one pager page and find that page's fragment, and SignInActivityTest uses them too. Sign-in
 * finishes asynchronously, so each test polls with EventServerRule.waitFor before it checks the
 * result code, the stored role and user, and the cached passport session.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.PassportServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager.RoleType;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.ParticipantSignInFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SpectatorSignInFragment;
import com.pelvivio.passport.data.PassportSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: choose a role by signing in on its page (the GPS event, where the device login decides). */
@RunWith(RobolectricTestRunner.class)
public class RolesPlayActivityTest {
    /**
     * Package-private so SignInActivityTest can register its account with the same password.
     */
    static final String PASSWORD = "Secret123";

    @Rule
    public EventServerRule mEvents = new EventServerRule();
    @Rule
    public PassportServerRule mPassport = new PassportServerRule();

    @Before
    public void gpsEvent() {
        // toBlocking().last() waits for the download to complete, so the event configuration is in
        // place before any activity is built.
        ConfigurationManager.downloadConfigById(2).toBlocking().last();
        mPassport.server.addAccount("ana@example.com", PASSWORD, "Ana", "Silva");
    }

    /** Signs in on the role page at the position and returns the screen. */
    static RolesPlayActivity signIn(int position, String email, String password) {
        // setup() runs the activity through create, start, resume and visible, so the pager has
        // already attached its fragments with their views.
        RolesPlayActivity activity = Robolectric.buildActivity(RolesPlayActivity.class).setup().get();
        // getView() is null if the pager has not created this page, so position must be a page it
        // has instantiated.
        View page = page(activity, position).getView();
        ((EditText) page.findViewById(R.id.signin_email)).setText(email);
        ((EditText) page.findViewById(R.id.signin_password)).setText(password);
        // The click only starts the sign-in; callers wait for its outcome themselves.
        page.findViewById(R.id.signin_submit).performClick();
        return activity;
    }

    static Fragment page(RolesPlayActivity activity, int position) {
        // The tag FragmentPagerAdapter gives its fragments, built from the container id and the
        // item id (the position by default), so position 1 finds "android:switcher:" + the pager
        // id + ":1"; the result is null for a page that is not attached.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.role_pager + ":" + position);
    }

    @Test
    public void aRegisteredRunnerSignsInAsParticipant() throws Exception {
        RolesPlayActivity activity = Robolectric.buildActivity(RolesPlayActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.role_pager);
        // Page 0 is the participant page and page 1 the spectator page, the order that signIn's
        // position follows.
        assertEquals("Participant", pager.getAdapter().getPageTitle(0));
        assertEquals("Spectator", pager.getAdapter().getPageTitle(1));
        assertTrue(page(activity, 0) instanceof ParticipantSignInFragment);
        assertTrue(page(activity, 1) instanceof SpectatorSignInFragment);

        // A second, fresh screen does the sign-in; the first one served only the pager checks.
        activity = signIn(0, "ana@example.com", PASSWORD);
        RolesPlayActivity screen = activity;
        // The screen finishes itself once the sign-in succeeds.
        EventServerRule.waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(RoleType.Participant, RoleManager.getEventRoleType());
        assertEquals("ana@example.com", UserManager.getLoginEmail());
        assertTrue(AppSession.appSession().hasPassportLogin());
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndKeepsTheSession() throws Exception {
        // A successful sign-in first, so the test can show that a later failure leaves that
        // session in place.
        RolesPlayActivity first = signIn(0, "ana@example.com", PASSWORD);
        EventServerRule.waitFor(first::isFinishing);

        // The spectator page with a wrong password for the same account.
        RolesPlayActivity activity = signIn(1, "ana@example.com", "wrong");
        // the progress dialog shows first; the server's answer replaces it
        EventServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !"Signing in…".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Once the progress message is gone, the latest alert carries the server's answer.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The email or password you entered is incorrect.", shadowOf(dialog).getMessage().toString());
        assertTrue(!activity.isFinishing());
        // The earlier passport login, the stored email and the cached session all survive the
        // failed attempt.
        assertTrue(AppSession.appSession().hasPassportLogin());
        assertEquals("ana@example.com", UserManager.getLoginEmail());
        assertNotNull(PassportSession.getSessionFromCache(EventApp.getApplication()));
    }

    @Test
    public void skippingTheSpectatorRoleSignsOutForGood() throws Exception {
        // A second account; signing in with it ends in an androidx AlertDialog rather than a
        // finished screen.
        mPassport.server.addAccount("sam@example.com", PASSWORD, "Sam", "Stone");
        RolesPlayActivity activity = signIn(0, "sam@example.com", PASSWORD);
        // ShadowAlertDialog tracks only the platform AlertDialog class, so the androidx dialog is
        // found through ShadowDialog.
        EventServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // The refresh token is read now because the cached session is gone once the role is
        // skipped.
        String refreshToken = PassportSession.getSessionFromCache(EventApp.getApplication()).getRefreshToken();

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button skips the role, and the screen then finishes.
        EventServerRule.waitFor(activity::isFinishing);

        // what a restart reads back: the cached session, the stored user and role
        EventServerRule.waitFor(() -> !mPassport.server.isRefreshTokenActive(refreshToken));
        assertFalse(mPassport.server.isRefreshTokenActive(refreshToken));
        assertNull(PassportSession.getSessionFromCache(EventApp.getApplication()));
        assertFalse(UserManager.isUserLogin());
        // With the session dropped, the event role is back to Visitor.
        assertEquals(RoleType.Visitor, RoleManager.getEventRoleType());
        assertFalse(ActivePassportManager.isUserLogin(EventApp.getApplication()));
    }
}
