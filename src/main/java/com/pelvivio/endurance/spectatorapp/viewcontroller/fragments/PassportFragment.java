/*
 * Shows passport details in a fragment whose view is built once and reused. newInstance stores the
 * passport info as a serializable argument; onCreateView inflates the layout and passes that info
 * to the passport view only the first time, and returns the existing view on later calls.
 * onDestroyView removes the view from its parent so the same view can be attached again.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PassportInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.PassportView;

public class PassportFragment extends Fragment {

    private static final String PASSPORT_INFO = "passport_info";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getView();
        // An existing view is returned unchanged and is not bound again, so its passport info
        // stays as it was first shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_passport, container, false);
            return bindRootView(rootView);
        }
        return rootView;
    }

    private View bindRootView(@Nullable View rootView) {
        if (rootView == null) {
            return rootView;
        }
        Bundle arguments = getArguments();
        // With no arguments the layout is shown empty, without passport info.
        if (arguments == null) {
            return rootView;
        }
        PassportInfo info = (PassportInfo) arguments.getSerializable(PASSPORT_INFO);
        PassportView passportView = (PassportView) rootView.findViewById(R.id.passport_view);
        // The info is only shown when both the view and a non-null passport info are present;
        // otherwise the plain layout is returned.
        if (passportView != null && info != null) {
            passportView.showPassportInfo(info);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // detach the view from its parent so it can be reused
        View view = getView();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(view);
            }
        }
        super.onDestroyView();
    }

    public static PassportFragment newInstance(PassportInfo passportInfo) {
        PassportFragment fragment = new PassportFragment();

        Bundle arguments = new Bundle();
        // The info must be Serializable to be stored in the Bundle; a null value gives a fragment
        // whose view stays empty.
        arguments.putSerializable(PASSPORT_INFO, passportInfo);
        fragment.setArguments(arguments);
        return fragment;
    }
}
