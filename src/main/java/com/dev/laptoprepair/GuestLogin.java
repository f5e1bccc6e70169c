/*
 * Inflates the guest_login layout, then, once the view exists, replaces the whole activity's
 * content with a large green "success" label, so the inflated layout is never left on screen.
 */
package com.dev.laptoprepair;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.laptoprepair.util.AppConstants;

public class GuestLogin extends Fragment implements AppConstants {


    public GuestLogin() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.guest_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // setContentView replaces everything in the activity, including the container that holds
        // this fragment.
        getActivity().setContentView(textView);
        textView.setText("success");
        textView.setTextColor(Color.GREEN);
        textView.setTextSize(40);
    }
}
