/*
 * Gives each passport screen shared behaviour: a main-thread Handler for results, reporting its
 * resume and pause to the host, loading and error UI, turning request errors into text, publishing
 * events and moving to other screens. Each helper first checks whether the host activity
 * implements the matching ActivePassport listener and hands the work over if it does; otherwise it
 * falls back to its own dialog or fragment transaction. Subclasses supply the tag, the form check
 * and keyboard handling, and they read layout and view ids from the arguments through
 * getResourceId.
 */
package com.pelvivio.passport.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.R;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.event.PassportLifecycleEvent;
import com.pelvivio.passport.server.PassportError;
import com.pelvivio.passport.utils.FragmentTransitionsUtils;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.Serializable;

/**
 * Base of the passport screens. The host activity takes part by implementing the ActivePassport
 * listeners: PassportEventListener gets the published events, PassportUiListener shows loading and
 * errors (else plain dialogs), PassportUiTransitionListener moves between screens (else the
 * fragment replaces itself in its container), PassportLifecycleListener hears screens come and go.
 * View ids and the layout come from the arguments Bundle, with each screen's defaults.
 */
public abstract class AbsPassportFragment extends Fragment {

    /**
     * Bound to the main Looper, so passportApi callbacks run on the UI thread, where views and
     * dialogs may be touched.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One api per fragment, sharing this Handler. The api keeps the Facebook login group, so the
     * fragment that started a Facebook login must also forward its activity result through this
     * same instance.
     */
    protected ActivePassportApi passportApi = new ActivePassportApi(mHandler);

    /**
     * Created on the first showLoading when the host does not handle loading, and reused after
     * that; it is never created when the host does handle loading.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Starts as true and only the setter changes it; subclasses consult it through
     * isActionButtonEnabled.
     */
    private boolean mActionButtonEnabled = true;

    public abstract String getFragmentTag();

    protected abstract boolean isFormValidate();

    protected abstract void closeKeyboard();

    /**
     * Screens with a way to sign in override this; the others have none.
     */
    protected void actionSignIn() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported after super.onResume so the host hears of a screen only once it is resumed. On
        // pause, the report comes before super.onPause, while the fragment is still resumed.
        notifyLifecycle(PassportLifecycleEvent.Stage.Resumed);
    }

    @Override
    public void onPause() {
        notifyLifecycle(PassportLifecycleEvent.Stage.Paused);
        super.onPause();
    }

    private void notifyLifecycle(PassportLifecycleEvent.Stage stage) {
        // instanceof is false for a null activity, so a detached fragment sends no event.
        if (getActivity() instanceof ActivePassport.PassportLifecycleListener) {
            ((ActivePassport.PassportLifecycleListener) getActivity())
                    .onPassportLifecycle(new PassportLifecycleEvent(getFragmentTag(), stage));
        }
    }

    protected void closeKeyboard(View view) {
        // Does nothing without a view or when detached, since the input method service needs a
        // Context.
        if (view == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showLoading(String message) {
        if (getActivity() instanceof ActivePassport.PassportUiListener) {
            ((ActivePassport.PassportUiListener) getActivity()).showLoading(message);
            return;
        }
        // Checked only on the fallback path, because a detached fragment has no Context for the
        // dialog.
        if (getContext() == null) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            // Not cancelable, so Back cannot dismiss it; hideLoading must be called on every
            // outcome.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void hideLoading() {
        if (getActivity() instanceof ActivePassport.PassportUiListener) {
            ((ActivePassport.PassportUiListener) getActivity()).hideLoading();
            return;
        }
        // isShowing keeps dismiss from running on a dialog that was never shown or is already
        // gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void showErrorDialog(Context context, String message) {
        if (getActivity() instanceof ActivePassport.PassportUiListener) {
            ((ActivePassport.PassportUiListener) getActivity()).showErrorDialog(context, message);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void showErrorDialogWithAction(Context context, String title, String message, String actionText,
                                             DialogInterface.OnClickListener actionHandler) {
        if (getActivity() instanceof ActivePassport.PassportUiListener) {
            ((ActivePassport.PassportUiListener) getActivity())
                    .showErrorDialogWithAction(context, title, message, actionText, actionHandler);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(actionText, actionHandler)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The text to show for a failed request: the service's (or this client's) message of a
     * PassportError, else one for the kind of network failure.
     */
    protected String getErrorMessage(VolleyError error) {
        if (error instanceof PassportError) {
            PassportError passportError = (PassportError) error;
            // A message resource takes priority over the text message, and 0 means no resource was
            // given.
            if (passportError.getMessageRes() != 0) {
                return getString(passportError.getMessageRes());
            }
            // A null or empty text falls through to the generic service-unavailable text, as does
            // a PassportError with neither a resource nor a message.
            if (passportError.getMessage() != null && !passportError.getMessage().isEmpty()) {
                return passportError.getMessage();
            }
        } else if (error instanceof NoConnectionError) {
            return getString(R.string.passport_error_no_connection);
        } else if (error instanceof TimeoutError) {
            return getString(R.string.passport_error_timeout);
        }
        return getString(R.string.passport_service_unavailable);
    }

    protected void publishEvent(PassportEvent event) {
        if (getActivity() instanceof ActivePassport.PassportEventListener) {
            ((ActivePassport.PassportEventListener) getActivity()).onPassportEvent(event);
        }
    }

    /**
     * Shows the fragment in place of this one, on the back stack.
     */
    protected void pushFragment(Fragment fragment, String tag) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivePassport.PassportUiTransitionListener) {
            ((ActivePassport.PassportUiTransitionListener) activity).pushFragment(getId(), fragment, tag);
            return;
        }
        // getId is the container this fragment was added to. Using the tag as the back stack name
        // also lets a later pop find this entry by name.
        if (activity != null && fragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(getId(), fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    protected void switchToFragmentInStack(Fragment fragment) {
        FragmentTransitionsUtils.switchToFragmentInStack(this, fragment);
    }

    protected void setActionButtonEnabled(boolean enable) {
        mActionButtonEnabled = enable;
    }

    protected boolean isActionButtonEnabled() {
        return mActionButtonEnabled;
    }

    protected void actionOpenTermsOfUse() {
        // The URL comes from the environment that ActivePassport holds, with the locale appended
        // when one is set.
        openUrl(ActivePassport.getEnvironment().getTermsOfUseUrl());
    }

    protected void actionOpenPrivacyPolicy() {
        openUrl(ActivePassport.getEnvironment().getPrivacyPolicyUrl());
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The id stored under key, or defaultId when the arguments hold none (or 0, never set).
     */
    protected int getResourceId(String key, int defaultId) {
        Bundle args = getArguments();
        // getInt returns the default 0 for a missing key, and 0 is never a valid resource id, so
        // both cases fall back. For example, with no key, getResourceId(key, R.layout.x) returns
        // R.layout.x.
        int id = args == null ? 0 : args.getInt(key, 0);
        return id == 0 ? defaultId : id;
    }

    protected String getResourceStr(String key) {
        Bundle args = getArguments();
        return args == null ? null : args.getString(key);
    }

    protected Serializable getSerializable(String key) {
        Bundle args = getArguments();
        return args == null ? null : args.getSerializable(key);
    }

    protected View findViewById(View view, int id) {
        // Ids of 0 or less give null instead of a lookup, so an id of -1 from the arguments yields
        // null, and callers must handle that.
        return id <= 0 ? null : view.findViewById(id);
    }

    /**
     * Builder of a screen's arguments Bundle; a layoutId of -1 selects the screen's default layout.
     */
    public abstract static class Arguments implements Serializable {
        protected int layoutId;

        public Arguments(int layoutId) {
            this.layoutId = layoutId;
        }

        public abstract Bundle get();
    }
}
