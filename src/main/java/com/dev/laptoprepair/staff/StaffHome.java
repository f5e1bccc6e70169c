/*
 * Runs the staff home screen: a navigation drawer with four entries, a container whose fragment is
 * swapped by drawer taps, notification routing or back presses, and toolbar title helpers that
 * those fragments call. onCreate starts the location service, picks the first fragment, loads the
 * session and profile header, fires the request and notification count calls, and then builds the
 * menu with setMenu. The count callbacks later write badges into menuItems and refresh the
 * adapter, so both must already exist from setMenu when a response arrives. Logout, the exit
 * confirmation and a one-time greeting dialog round out the flow, with selectedIndex and the
 * static flags shared across these paths.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.MenuCustomAdapter;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.SplashActivity;
import com.dev.laptoprepair.dto.MenuDto;
import com.dev.laptoprepair.service.SelfLocationUpdate2;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.LaptopRepairApplication;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the drawer ListView's item click listener, which setMenu registers, so onItemClick
 * below handles every drawer tap.
 */
public class StaffHome extends AppCompatActivity
        implements
        OnItemClickListener,
        AppConstants,
        GoogleApiClient.OnConnectionFailedListener {

    private int code;
    private String message;
    private boolean success;
    private Context context;
    ListView lvMenu;
    DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Static flag read by onOptionsItemSelected: while true, a home tap only clears it and neither
     * pops the back stack nor opens the drawer; being static, any class can set it.
     */
    public static boolean isChildActive;
    /**
     * Static so other classes can change the title without holding this activity; initView assigns
     * it from the toolbar, and every title helper below writes to it.
     */
    public static TextView mTitle;
    public static boolean bankTranFragmentTag;
    public Toolbar toolbar;
    ActionBar actionBar;
    TextView tvNavHeader;
    HashMap<String, String> hashMap;

    private AppSession appSession;
    private Utilities utilities;
    List<MenuDto> menuItems = new ArrayList<MenuDto>();
    String readStatus = "";
    /**
     * notificationStatus is only read for logging in onOptionsItemSelected.
     */
    public static boolean walletStatus, notificationStatus;
    /**
     * Latest badge values from the server, starting at 0; setMenu copies them into the menu, so a
     * rebuilt menu keeps the last known counts.
     */
    public int notificationCount = 0, requestCount = 0;
    Dialog dialogExit;
    private BroadcastReceiver mReceiver;
    ImageView iv_profilePicture;
    Bundle notificationData;
    Dialog dialogWish;

    /**
     * Drawer position whose fragment is on screen, or -1 for none; onItemClick skips recreating a
     * fragment when the same entry is tapped again, and the profile row and logout reset it so the
     * next tap always loads. The fragment chosen in onCreate leaves it at -1.
     */
    private int selectedIndex = -1;

    MenuCustomAdapter adapter;

    boolean isadshow = false;

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the "edit_staff" broadcast to refresh the drawer header after a profile
        // edit; a new receiver is created on every resume and is only registered while the
        // activity is resumed.
        final IntentFilter filter = new IntentFilter("edit_staff");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                try {
                    Bundle profileBundle = intent.getExtras();
                    Log.i(getClass().getName(), "profile image staff " + profileBundle.getString("image"));
                    // The "image" extra is a local file path and is loaded only when present and
                    // non-empty, while the name is always applied; any exception, including
                    // missing extras, is caught and printed so the broadcast can't crash the
                    // screen.
                    if (profileBundle.getString("image") != null && !profileBundle.getString("image").equals("")) {
                        Log.i(getClass().getName(), "profile image 4 " + profileBundle.getString("image"));
                        // Loads the file rather than a URL, cropped to 100 by 100, with the logo
                        // as placeholder and error image.
                        Picasso.with(receiverContext).load(new File(profileBundle.getString("image"))).resize(100, 100).centerCrop()
                                .error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(iv_profilePicture);
                    }
                    tvNavHeader.setText(profileBundle.getString("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Uses the context field that onCreate set to this activity, which is why onCreate must
        // run first.
        context.registerReceiver(mReceiver, filter);

        final LaptopRepairApplication myApp = (LaptopRepairApplication) getApplicationContext();
        // The application-wide isShowAds flag makes the greeting show only once: it is cleared
        // right after scheduling, so later resumes skip it. The dialog opens after a 400 ms delay,
        // titled with the exit_app string and showing the greeting text from utilities.
        if (myApp.isShowAds) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWishDialog(StaffHome.this, getResources().getString(R.string.exit_app), utilities.getGreeting());
                }
            }, 400);
            myApp.isShowAds = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must unregister the very receiver registered in onResume; since each resume makes a new
        // one, the pairing of onResume and onPause keeps exactly one registered.
        context.unregisterReceiver(mReceiver);
    }

    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable and has only a Settings button, so the user leaves it by opening the
        // location source settings screen.
        alertDialogBuilder
                .setMessage("Please enable GPS ?")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_staff);
        Log.i(getClass().getName(), "oncrate method");

        // The location service starts whether or not GPS is on; logoutApi stops it after a
        // confirmed logout.
        startService(new Intent(getApplicationContext(), SelfLocationUpdate2.class));
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type = extras.getString("type");
            // Routes a launch from a notification by its "type" extra, ignoring case: these three
            // types open the request list, any other type opens the task list, and a launch
            // without extras opens the request list.
            if (type.equalsIgnoreCase("User Request") || type.equalsIgnoreCase("Cancel Request") || type.equalsIgnoreCase("Request completed")) {
                showFragment(new StaffRequestList(), "StaffRequestList");
            } else {
                showFragment(new StaffTaskList(), "StaffTaskList");
            }
        } else {
            showFragment(new StaffRequestList(), "StaffRequestList");
        }

        // Assigned after the first showFragment, which does not use it, but before utilities, the
        // session and everything below that needs it.
        context = StaffHome.this;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // dialogWish is created once here and reused by showWishDialog from onResume, which always
        // runs after onCreate.
        dialogWish = new Dialog(context);
        initExitDialog(StaffHome.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));

        drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        navigationView.getHeaderView(0);
        tvNavHeader = findViewById(R.id.tv_user_name);
        iv_profilePicture = findViewById(R.id.iv_profilePicture);
        ImageView iv_editProfile = findViewById(R.id.iv_editprofile_staff);

        // The picture URL is the session's user base URL with the file name appended; without a
        // stored picture the layout's default image stays.
        if (appSession.getUser().getProfilePicture() != null) {
            Picasso.with(context).load(appSession.getUrls().getResult().getUser()+ appSession.getUser().getProfilePicture()).resize(90, 90).centerCrop()
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image).into(iv_profilePicture);
        }
        // Capitalises only the first letter, so "staff" becomes "Staff"; the first name must be
        // non-empty for substring(0, 1).
        tvNavHeader.setText(appSession.getUser().getFirstName().substring(0, 1).toUpperCase() + appSession.getUser().getFirstName().substring(1));
        iv_editProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout ll_profile = findViewById(R.id.ll_profile);
        ll_profile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the selection means the next drawer tap reloads its fragment even if
                // that entry was last shown before the profile.
                selectedIndex = -1;
                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                drawer.closeDrawer(GravityCompat.START);
                Fragment edit_profile = new StaffProfile();
                // Uses showFragment, so the profile replaces the current screen without a back
                // stack entry.
                showFragment(edit_profile, "Profile");
                Log.i(getClass().getName(), "edit profile click ");
            }
        });
        // initView must come before setMenu, which needs lvMenu, and before any title helper,
        // which needs mTitle.
        initView();
        initToolBar();

        // Counts are fetched only when online and the session holds server URLs, because both
        // requests build their address from getWebServiceDirectory.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                requestCount();
                notificationCount();
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

        // Runs after the count requests are sent; it shows the current counts, 0 on first launch,
        // and creates the adapter the callbacks refresh.
        setMenu();
    }

    void menuAction() {
        drawer.openDrawer(GravityCompat.START);
    }

    private void initToolBar() {
        // The cast holds because onCreate set context to this activity.
        actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        // Turning on home-as-up makes the toolbar's navigation icon deliver android.R.id.home to
        // onOptionsItemSelected, which either pops the back stack or opens the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Each title helper sets the navigation icon and updates mTitle; mTitle receives only the
     * plain string, so its colour comes from the setTextColor call rather than the span.
     */
    public void createMenuButton(String str) {

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));

        Spannable spannableTitle = new SpannableString(str);
        spannableTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(spannableTitle.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Shows the home icon and hides mTitle, leaving the toolbar without a visible title.
     */
    public void createMenuButtonDropDown(String str) {

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.home));

        Spannable spannableTitle = new SpannableString(str);
        spannableTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTitle.setVisibility(View.GONE);

    }

    public void createBackButton(String str) {

        // supportInvalidateOptionsMenu makes the activity rebuild the options menu along with the
        // icon change.
        toolbar.setNavigationIcon(getResources()
                .getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();

        Spannable spannableTitle = new SpannableString(str);
        spannableTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(spannableTitle.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));

    }

    public void createBackButtonDropDown(String str) {

        toolbar.setNavigationIcon(getResources()
                .getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();

        Spannable spannableTitle = new SpannableString(str);
        spannableTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTitle.setVisibility(View.GONE);
    }

    public void createBackButtonBlackTitle(String str) {

        // Unlike the other helpers this leaves mTitle's visibility as it was and colours it black.
        toolbar.setNavigationIcon(getResources()
                .getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();

        Spannable spannableTitle = new SpannableString(str);
        spannableTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.black)),
                0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTitle.setText(spannableTitle.toString());
        mTitle.setTextColor(Color.parseColor("#000000"));
    }

    public void createBackButtonWhite(String str) {

        toolbar.setNavigationIcon(getResources()
                .getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();

        Spannable spannableTitle = new SpannableString(str);
        spannableTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spannableTitle.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        drawer = findViewById(R.id.drawer_layout);
        // Back press order: an open drawer closes first; otherwise a back stack entry is popped;
        // only with an empty back stack does the exit dialog appear. Fragments shown through
        // showFragment add no entry, so back on them asks to exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);

        } else {
            Fragment fragment = fm.findFragmentById(R.id.container);
            fragment.getTag();

            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                dialogExit(StaffHome.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar option tap also refreshes both badge counts, subject to the same network
        // and URL checks as onCreate.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                requestCount();
                notificationCount();
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(getClass().getName(), "onOptionsItemSelected");
        Log.i(getClass().getName(), "notification status " + notificationStatus);
        if (item.getItemId() == android.R.id.home) {
            // A set isChildActive swallows this one home tap and is cleared, so the next tap
            // behaves normally.
            if (isChildActive) {
                isChildActive = false;

            } else {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    try {
                        Utilities.hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fm.popBackStack();
                    Log.i(getClass().getName(),
                            "stack count: " + fm.getBackStackEntryCount());
                } else {
                    menuAction();
                }
            }
        }
        // Returns the superclass result, so the item is not reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    void initView() {

        mTitle = toolbar.findViewById(R.id.toolbar_title);

        lvMenu = findViewById(R.id.lv_menu_list);
    }

    void setMenu() {

        // The titles and icons are parallel arrays, and each position becomes the menu item id.
        // The onItemClick switch depends on 0 = requests, 1 = notifications, 2 = tasks, 3 = log
        // out. The count callbacks write badges into menuItems.get(0) and menuItems.get(1). Reordering entries
        // means updating all three places.
        String menuTitles[] = {"My Requests", "Notifications", "Tasks", "Log out"};

        int menuImg[] = {R.drawable.request, R.drawable.notification, R.drawable.task, R.drawable.log_out};


        menuItems = new ArrayList<MenuDto>();

        // For example i = 2 produces "Tasks" with the task icon and item id 2.
        for (int i = 0; i < menuTitles.length; i++) {
            MenuDto menuDto = new MenuDto();
            menuDto.setMenuItemName(menuTitles[i]);
            menuDto.setMenuItemId(i);
            menuDto.setMenuImg(false);
            menuDto.setImage(menuImg[i]);


            menuItems.add(menuDto);
        }
        menuItems.get(0).setRequest("" + requestCount);
        menuItems.get(1).setMenuNotification("" + notificationCount);
        adapter = new MenuCustomAdapter(this, R.layout.menu_list, menuItems);

        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // A fresh adapter instance is used only to call change with the clicked row's parent,
            // view and position.
            MenuCustomAdapter menuCustomAdapter = new MenuCustomAdapter();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            // Switches on the stored item id rather than the position; the two match because
            // setMenu assigns id i to position i.
            switch (menuItems.get(position).getMenuItemId()) {

                case 0:
                    drawer.closeDrawer(GravityCompat.START);
                    menuCustomAdapter.change(parent, view, position);
                    if (!(selectedIndex == 0)) {
                        showFragment(new StaffRequestList(), "StaffRequestList");
                        selectedIndex = 0;
                    }
                    break;

                case 1:
                    drawer.closeDrawer(GravityCompat.START);
                    menuCustomAdapter.change(parent, view, position);
                    if (!(selectedIndex == 1)) {
                        showFragment(new StaffNotificationList(), "StaffNotificationList");
                        selectedIndex = 1;
                    }
                    break;

                case 2:
                    drawer.closeDrawer(GravityCompat.START);
                    menuCustomAdapter.change(parent, view, position);
                    if (!(selectedIndex == 2)) {
                        showFragment(new StaffTaskList(), "StaffTaskList");
                        selectedIndex = 2;
                    }
                    break;

                case 3:
                    // Logout leaves the drawer and selection as they are until the server
                    // confirms, and then logoutApi handles both.
                    logoutApi();
                    break;

                // Reached only for an item id outside 0 to 3.
                default:
                    Toast.makeText(getApplicationContext(), "Under Working",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ShowFragment
    private void showFragment(Fragment fragment, String TAG) {
        FragmentManager fm = StaffHome.this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Replace Fragment
    public void replaceFragmentWithBack(int container, Fragment fragment,
                                        String tag, String currentTag) {

        getSupportFragmentManager().beginTransaction()
                .replace(container, fragment, tag).addToBackStack(currentTag)
                .commit();

    }

    // set navigationIcon color
    public void setNavigationIconColor(int theme) {
        Drawable drawable = toolbar.getNavigationIcon();
        switch (theme) {
            case 1: // Light
                drawable.setColorFilter(getResources().getColor(
                                R.color.abc_secondary_text_material_light),
                        PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                break;
            case 2: // Dark
                drawable.setColorFilter(getResources().getColor(
                                R.color.abc_secondary_text_material_dark),
                        PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The title and message arguments are not used; the text shown is what initExitDialog set.
     */
    public void dialogExit(Context context, String title, String message) {
        // This reuses the dialog built once in initExitDialog. The isShowing check keeps repeated back
        // presses from stacking copies.
        if (dialogExit != null)
            if (!dialogExit.isShowing())
                dialogExit.show();
    }

    /**
     * Removes the fragment tagged currentTag and adds the new one in one transaction with an
     * unnamed back stack entry, so a single pop reverses both; a fragment with currentTag must
     * exist.
     */
    public void addFragmentWithRemove(int container, Fragment fragment, String tag, String currentTag) {

        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(currentTag)).add(container, fragment, tag).addToBackStack(null).commit();

    }

    /**
     * Hides the keyboard first, and does nothing further when the back stack is empty.
     */
    public void popFragment() {
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * Sends a PUT with no parameters to staff/request-count. When "success" reads "true", the
     * integer "result" becomes badge 0, with optInt giving 0 if it is missing; any other success
     * value leaves the badge alone, and unparseable JSON is only printed.
     */
    private void requestCount() {

        OnTaskCompleted back = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {

                        requestCount = jsonObject.optInt("result");
                        menuItems.get(0).setRequest("" + requestCount);
                        adapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        HashMap<String, String> hashMap = new HashMap<>();
        httpRequestHandler.makeServerRequest(Request.Method.PUT, context, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/request-count", back, hashMap, false);
    }

    /**
     * Same pattern as requestCount, but against staff/notification-count, feeding badge 1 and
     * notificationCount.
     */
    private void notificationCount() {

        OnTaskCompleted back = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {

                        notificationCount = jsonObject.optInt("result");
                        menuItems.get(1).setMenuNotification("" + notificationCount);
                        adapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        HashMap<String, String> hashMap = new HashMap<>();
        httpRequestHandler.makeServerRequest(Request.Method.PUT, context, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/notification-count", back, hashMap, false);
    }

    /**
     * POSTs to logout with no parameters; only a "true" success stops the location service, resets
     * the selection, closes the drawer, clears the session login and user, and returns to the
     * splash screen while finishing this activity. Otherwise the user stays logged in here.
     */
    private void logoutApi() {

        OnTaskCompleted back = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "logout successfully");
                        Intent serviceIntent = new Intent(context, SelfLocationUpdate2.class);
                        stopService(serviceIntent);
                        selectedIndex = -1;
                        drawer.closeDrawer(GravityCompat.START);
                        appSession.setLogin(false);
                        appSession.setUser(null);

                        Intent intent = new Intent(context, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        HashMap<String, String> hashMap = new HashMap<>();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "logout", back, hashMap, false);
    }

    /**
     * Built once from onCreate, so its title and message are fixed at that point; Yes dismisses
     * the dialog and finishes the activity, while No or a touch outside only dismisses it.
     */
    public void initExitDialog(Context context, String title, String message) {

        dialogExit = new Dialog(context);
        Window window = dialogExit.getWindow();
        dialogExit.setCanceledOnTouchOutside(true);
        dialogExit.setContentView(R.layout.dialog_box_confirm);
        // Uses an application panel window sized to its content, and the transparent background
        // lets the layout's own shape show.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTxt = window.findViewById(R.id.tv_message);
        titleTxt.setText("" + message);
        titleTxt.setMovementMethod(new ScrollingMovementMethod());

        TextView dialogHeading = window.findViewById(R.id.tv_title);
        dialogHeading.setText(title);

        TextView yes = window.findViewById(R.id.tv_yes);
        yes.setText(context.getResources().getString(R.string.yes));

        TextView no = window.findViewById(R.id.tv_no);
        no.setText(context.getResources().getString(R.string.no));

        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                finish();
            }
        });
        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });

    }

    /**
     * Rebuilds dialogWish's content on every call, since setContentView replaces the previous
     * layout; both buttons only dismiss, and the Yes label keeps the layout's own text.
     */
    public void showWishDialog(Context context, String title, String message) {

        Window window = dialogWish.getWindow();
        dialogWish.setCanceledOnTouchOutside(true);
        dialogWish.setContentView(R.layout.wish_box);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTxt = window.findViewById(R.id.tv_message);
        titleTxt.setText("" + message);
        titleTxt.setMovementMethod(new ScrollingMovementMethod());

        TextView dialogHeading = window.findViewById(R.id.tv_title);
        dialogHeading.setText(title);

        final TextView yes = window.findViewById(R.id.tv_yes);

        final TextView no = window.findViewById(R.id.tv_no);
        no.setText(context.getResources().getString(R.string.no));

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWish.dismiss();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWish.dismiss();
            }
        });

        // Shows only when not already showing, and any exception from show is swallowed, so a
        // failed show goes unreported.
        try {
            if (dialogWish != null)
                if (!dialogWish.isShowing())
                    dialogWish.show();
        } catch (Exception e) {
        }

    }

}
