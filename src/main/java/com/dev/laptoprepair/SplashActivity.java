/*
 * Runs the app's launch flow and owns the toolbar that its fragments share. onCreate sets up the
 * toolbar, builds the exit dialog and adds a SplashScreen fragment to R.id.container. With a
 * network it first starts BaseUrlTask; without one it shows a network error dialog before adding
 * the fragment. Fragments restyle the toolbar by calling createMenuButton, either createBackButton
 * or setNavigationIconColor, all of which write to the toolbar and mTitle. Back and the toolbar
 * home button both pop the fragment back stack; once it is empty, Back shows the exit dialog from
 * initExitDialog while home finishes the activity at once. dialogInstall offers a store update,
 * and refusing it resumes the launch flow with a new SplashScreen.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;
import com.facebook.FacebookSdk;
import com.google.firebase.crash.FirebaseCrash;

public class SplashActivity extends AppCompatActivity implements AppConstants {

    /**
     * Always this activity; initToolBar casts it back to SplashActivity.
     */
    Context context;
    ActionBar actionBar;
    AppSession appSession;
    Utilities utilities;
    private Toolbar toolbar;
    /**
     * Custom title view inside the toolbar; every title setter writes here because the action
     * bar's own title is hidden.
     */
    TextView mTitle;

    /**
     * dialogExit is built once in onCreate and reused; dialogUpdate and dialogWish are replaced by
     * a new Dialog on each call that shows them.
     */
    Dialog dialogExit, dialogUpdate, dialogWish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.context = SplashActivity.this;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(this.context);

        FirebaseCrash.log("Activity created asdasdassa asdasdadsaasas");

        FacebookSdk.sdkInitialize(this);

        this.context = SplashActivity.this;
        utilities = Utilities.getInstance(context);

        appSession = new AppSession(this.context);
        // The toolbar only exists after setContentView above, and setSupportActionBar must run
        // before initToolBar, which reads getSupportActionBar and would otherwise get null.
        toolbar = findViewById(R.id.toolbar_splash);
        setSupportActionBar(toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);


        // Built up front so dialogExit only has to show it; until this runs, Back with an empty
        // back stack does nothing.
        initExitDialog(SplashActivity.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));
        initToolBar();
        // All three paths add the same SplashScreen fragment. The network state only decides
        // whether BaseUrlTask is started and whether the error dialog appears.
        if (utilities.isNetworkAvailable()) {
            // onCreate reads no result from this call; the fragment is added right after it.
            new BaseUrlTask(SplashActivity.this, false).execute("https://api.example/service/base_url", "", "");

            // This reads whatever AppSession holds when onCreate reaches this line.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getLatest_app_version() != null) {
                // The parsed value is not kept. A version stored by an earlier start that is not a plain
                // number (such as "1.2") is only printed, so the splash fragment is still added.
                try {
                    Integer.parseInt(appSession.getUrls().getResult().getLatest_app_version());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, new SplashScreen(), "SplashScreen");
                fragmentTransaction.commit();
            } else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, new SplashScreen(), "SplashScreen");
                fragmentTransaction.commit();
            }
        } else {
            // The dialog is shown over the activity, and the splash fragment is still added
            // beneath it, so the launch flow continues offline.
            utilities.dialogOK(this.context, "", context.getResources().getString(R.string.network_error), "ok", false);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, new SplashScreen(), "SplashScreen");
            fragmentTransaction.commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initToolBar() {
        // The cast holds because context is this activity.
        actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        // Enabling up makes the toolbar's navigation button send android.R.id.home, which
        // onOptionsItemSelected handles.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is shown through mTitle instead.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Shows the menu icon and a white title in Roboto Regular. toString() drops the span, so the
     * white comes from setTextColor below.
     */
    public void createMenuButton(String title) {

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));

        Spannable spanText = new SpannableString(title);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, spanText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spanText.toString());
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        mTitle.setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * When isBackButton is true the navigation icon is removed; when false the back arrow is
     * shown. The title is upper-cased and drawn in colorPrimary, so "Welcome" becomes "WELCOME".
     */
    public void createBackButton(String title, boolean isBackButton) {

        if (isBackButton) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow3x));
        }
        Spannable spanText = new SpannableString(title);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, spanText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spanText.toString().toUpperCase());

        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        mTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Shows the back arrow and the title unchanged in colorPrimary. supportInvalidateOptionsMenu
     * makes the activity rebuild its options menu for the new screen.
     */
    public void createBackButton(String title) {

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow3x));
        supportInvalidateOptionsMenu();

        Spannable spanText = new SpannableString(title);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, spanText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spanText.toString());
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        mTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * 0 leaves the icon untouched, 1 tints it colorPrimaryDark, 2 tints it colorPrimary, and any
     * other value is ignored. SRC_ATOP keeps the icon's own shape and alpha. With no navigation
     * icon set, drawable is null and the exception is caught and printed.
     */
    public void setNavigationIconColor(int IconColor) {
        Drawable drawable = toolbar.getNavigationIcon();
        try {
            switch (IconColor) {
                case 0:

                    break;
                case 1:
                    drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                    // Setting the tinted drawable again makes the toolbar show it.
                    toolbar.setNavigationIcon(drawable);
                    break;
                case 2:
                    drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setNavigationIcon(drawable);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.findFragmentById(R.id.containerdashboard);
        // With one entry, Back pops it and the count drops to 0; the next Back shows the exit
        // dialog instead.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0)
            fragmentManager.popBackStack();
        else
            dialogExit(this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));
    }

    /**
     * The parameters are not used. This only shows the dialog built by initExitDialog, and only when
     * it is not already showing.
     */
    public void dialogExit(Context context, String title, String message) {
        if (dialogExit != null) {
            if (!dialogExit.isShowing()) {
                dialogExit.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Any exception from hiding the keyboard is printed so the menu item is still handled.
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getSupportFragmentManager();
                // With entries, home pops one of them. With none, it closes the activity directly,
                // without the exit dialog that Back shows.
                if (fm.getBackStackEntryCount() > 0) {
                    try {
                        Utilities.hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fm.popBackStack();
                    Log.i(getClass().getName(), "stack count: " + fm.getBackStackEntryCount());
                } else
                    finish();
                break;

        }
        // The item is always passed on to super, and its result is returned even when home was
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether to update the app. Because it can be neither cancelled nor dismissed by
     * touching outside, the user must choose. Update finishes this activity and opens the store.
     * No dismisses the dialog and adds a new SplashScreen, so the launch flow goes on.
     */
    public void dialogInstall(Context context, String title, String message) {
        dialogUpdate = new Dialog(context);
        Window window = dialogUpdate.getWindow();
        dialogUpdate.setCanceledOnTouchOutside(false);
        // requestWindowFeature must come before setContentView; the platform throws if it is
        // called afterwards.
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.dialog_box_confirm);
        // Panel type, wrap-content size and a transparent background are shared by every dialog
        // here, so only the layout's own shape is visible.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText("" + message);
        // Lets a long message scroll inside its TextView instead of stretching the dialog.
        tv_message.setMovementMethod(new ScrollingMovementMethod());

        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText(title);

        TextView dialogbut = (TextView) window.findViewById(R.id.tv_yes);
        dialogbut.setText("Update");
        TextView noBut = (TextView) window.findViewById(R.id.tv_no);
        noBut.setText(context.getResources().getString(R.string.no));
        // The label that stays is the one set last.
        noBut.setText("No");
        noBut.setVisibility(View.VISIBLE);
        dialogUpdate.setCancelable(false);
        dialogbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                // The activity is finished first, and the store is then opened from it; if no app
                // can handle the market URI, the web page is opened instead.
                finish();
                // Open the store app, falling back to the web store page
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.dev.laptoprepair")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.dev.laptoprepair")));
                }
            }
        });
        noBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, new SplashScreen(), "SplashScreen");
                fragmentTransaction.commit();
            }
        });
        // dialogUpdate was just assigned, so only the isShowing check can skip show().
        if (dialogUpdate != null) {
            if (!dialogUpdate.isShowing()) {
                dialogUpdate.show();
            }
        }
    }

    /**
     * Builds the Back-button confirmation without showing it. Touching outside cancels it. Yes
     * dismisses it and finishes the activity; No only dismisses it. Unlike dialogInstall, it does
     * not request FEATURE_NO_TITLE.
     */
    public void initExitDialog(Context context, String title, String message) {
        dialogExit = new Dialog(context);
        Window window = dialogExit.getWindow();
        dialogExit.setCanceledOnTouchOutside(true);
        dialogExit.setContentView(R.layout.dialog_box_confirm);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_message = window.findViewById(R.id.tv_message);
        tv_message.setText("" + message);
        tv_message.setMovementMethod(new ScrollingMovementMethod());

        TextView tv_title = window.findViewById(R.id.tv_title);
        tv_title.setText(title);

        TextView yesbut = window.findViewById(R.id.tv_yes);
        yesbut.setText(context.getResources().getString(R.string.yes));
        TextView nobut = window.findViewById(R.id.tv_no);
        nobut.setText(context.getResources().getString(R.string.no));

        yesbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                finish();
            }
        });
        nobut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });
    }

    /**
     * Shows the dialog at once and sets the listeners afterwards, which works because clicks can
     * only come later. Both buttons only dismiss it. tv_yes keeps the text from the layout.
     */
    public void showWishDialog(Context context, String title, String message) {
        dialogWish = new Dialog(context);
        Window window = dialogWish.getWindow();
        dialogWish.setCanceledOnTouchOutside(true);
        dialogWish.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
