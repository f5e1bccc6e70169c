/*
 * Shows the splash layout with the action bar hidden, and after 3 seconds sends the user onward
 * according to AppSession. If the user type is "staff_member", a logged-in user goes to StaffHome;
 * for any other type, a logged-in user goes to DashboardActivity. In both cases the host activity
 * finishes, and a user who is not logged in gets Welcome in place of this fragment. The delay runs
 * on the shared handler, and onDestroy clears it.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;

public class SplashScreen extends BaseFragment implements AppConstants {

    AppSession appSession;
    Context context;
    Utilities utilities;

    private TextView tvTB_title;
    /**
     * Created on the thread that builds the fragment, so the delayed runnable runs there, on the
     * UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Replaces rather than adds, so this fragment leaves the container. commitAllowingStateLoss
     * keeps a commit made after the delay from throwing if the activity's state was already saved.
     */
    @Override
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Only the first creation posts the timer; a recreated fragment with saved state posts
        // none.
        if (savedInstanceState == null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Logged-in users go straight to their home screen, others see the welcome screen
                    if (appSession.getUserType().equals("staff_member")) {
                        if (appSession.isLogin()) {
                            Intent intent = new Intent(getActivity(), StaffHome.class);
                            startActivity(intent);
                            // Finishing the host keeps Back on the home screen from returning to
                            // the splash activity.
                            getActivity().finish();
                        } else {
                            try {
                                showFragment(new Welcome(), "Welcome");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (appSession.isLoginUser()) {
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            try {
                                showFragment(new Welcome(), "Welcome");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 3000L);
        }
        return inflater.inflate(R.layout.splash_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // The delayed navigation must not run once the screen is gone (e.g. the app was left by Back).
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
