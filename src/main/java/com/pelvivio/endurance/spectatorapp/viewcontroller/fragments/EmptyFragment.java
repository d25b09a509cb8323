/*
 * Shows only the fragment_empty layout, inflated unattached so the fragment manager can add it to
 * the container itself.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}
