/*
 * Lets the person choose between user and staff sign-in. A tap stores "user" or "staff_member" in
 * AppSession, then opens a Login fragment in the container through replaceFragmentWithBack. While
 * shown, it restyles the host's toolbar to be visible, transparent, titled "WELCOME" and without a
 * navigation icon. Once per application run it shows a greeting dialog 200 ms after the view is
 * built, guarded by a flag on the application object. Both initToolbar and the flag access rely on
 * casts, so it must run inside SplashActivity in an app whose application class is
 * LaptopRepairApplication.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.LaptopRepairApplication;
import com.dev.laptoprepair.util.Utilities;

public class Welcome extends BaseFragment implements View.OnClickListener, AppConstants {

    Context context;
    AppSession appSession;

    private LinearLayout llUser;
    private LinearLayout llStaff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        // Runs in onCreateView, before the layout is inflated, because it only touches the host's
        // action bar.
        initToolbar();
        appSession = new AppSession(context);
        return inflater.inflate(R.layout.welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initToolbar() {
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_welcome), true);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(android.R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        // With up disabled, the toolbar sends no home event from this screen.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        llUser = view.findViewById(R.id.linlayout_user);
        llUser.setOnClickListener(this);

        llStaff = view.findViewById(R.id.linlayout_staff);
        llStaff.setOnClickListener(this);
        // Declared final so the delayed runnable below can use it.
        final Utilities utility = Utilities.getInstance(getActivity());


        // Requires the application class to be LaptopRepairApplication, whose isShowAds flag lives
        // for the whole process.
        final LaptopRepairApplication application = (LaptopRepairApplication) getActivity().getApplicationContext();

        // Show the message dialog only once per application run
        if (application.isShowAds) {

            // The handler is created on the UI thread, so the dialog is built there 200 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    showWishDialog(getActivity(), getResources().getString(R.string.exit_app), utility.getGreeting());

                }
            }, 200);
            // The flag is cleared when the runnable is posted, not when the dialog appears, so a
            // Welcome created again during the 200 ms posts nothing.
            application.isShowAds = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linlayout_user:
                Login login = new Login();
                // The type is saved before Login opens; SplashScreen later compares this value to
                // pick StaffHome or DashboardActivity.
                appSession.setUserType("user");
                replaceFragmentWithBack(R.id.container, login, "Login", "Welcome");
                break;
            case R.id.linlayout_staff:
                appSession.setUserType("staff_member");
                replaceFragmentWithBack(R.id.container, new Login(), "Login", "Welcome");
                break;
        }
    }

    /**
     * Same layout and behaviour as SplashActivity.showWishDialog, but each call creates its own local
     * dialog instead of keeping a field. It also does not request FEATURE_NO_TITLE.
     */
    public void showWishDialog(Context context, String title, String message) {
        // A local final dialog lets the click listeners below close this exact instance.
        final Dialog dialogWish = new Dialog(context);
        Window window = dialogWish.getWindow();
        dialogWish.setCanceledOnTouchOutside(true);
        dialogWish.setContentView(R.layout.wish_box);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_message = window.findViewById(R.id.tv_message);
        tv_message.setText("" + message);
        tv_message.setMovementMethod(new ScrollingMovementMethod());

        TextView tv_title = window.findViewById(R.id.tv_title);
        tv_title.setText(title);

        TextView yesbut = window.findViewById(R.id.tv_yes);
        TextView nobut = window.findViewById(R.id.tv_no);
        nobut.setText(context.getResources().getString(R.string.no));

        // The dialog was just created, so it is always non-null here and show() always runs.
        if (dialogWish != null) {
            if (!dialogWish.isShowing()) {
                dialogWish.show();
            }
        }
        yesbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWish.dismiss();

            }
        });
        nobut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWish.dismiss();
            }
        });

    }
}
