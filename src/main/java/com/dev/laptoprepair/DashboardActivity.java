/*
 * Runs the main screen after sign-in: a navigation drawer whose menu choices swap fragments into
 * containerdashboard, a toolbar with a custom title view, a bottom InMobi banner, and an InMobi
 * interstitial that is preloaded and shown when back is pressed at the root screen, just before
 * the exit dialog. Razorpay payment results arrive here, and a success is passed to a
 * RequestDetail fragment when one is on screen. While the activity is resumed, an "edit_task"
 * broadcast refreshes the drawer header's name and picture. Guest sessions get a reduced menu and
 * no cart-count or logout requests. onCreate must run first, because it builds the session, the
 * dialogs and the ads that onResume, onBackPressed and the menu handlers use.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.LaptopRepairApplication;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AppConstants brings in its constants. Implementing PaymentResultListener is what
 * lets the payment checkout report back to this activity through onPaymentSuccess and
 * onPaymentError.
 */
public class DashboardActivity extends AppCompatActivity
		implements
			NavigationView.OnNavigationItemSelectedListener,
			AppConstants,
        PaymentResultListener {
    /**
     * Account and placement identifiers passed to InMobiSdk.init and to the interstitial, banner
     * and native ad constructors.
     */
    private static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";
    private static final long INTERSTITIAL_PLACEMENT_ID = 0L;
    private static final long BANNER_PLACEMENT_ID = 0L;
    private static final long NATIVE_PLACEMENT_ID = 0L;

	/**
	 * The activity itself, set first in onCreate. It is used for dialogs, receiver registration,
	 * Picasso and server requests.
	 */
	Context context;
	private Toolbar toolbar;
	ActionBar actionBar;
	private TextView mTitle;
    ImageView iv_profilePicture;
	AppSession appSession;

	private NavigationView navigationView;
	private DrawerLayout drawer;
	String TAG= "ads";
	Utilities utilities;
	boolean isadshow = false;
	/**
	 * dialogExit is built once by initExitDialog and only shown afterwards. dialogWish is created
	 * in onCreate and refilled by each showWishDialog call.
	 */
	Dialog dialogExit,dialogWish;
    InMobiBanner mBannerAd;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Drawer header name. onCreate sets it from the session, and the edit_task receiver replaces
     * it.
     */
    TextView tvNavHeader;

    /**
     * Set by showWishDialog to the wish dialog's ad view. Rendered native ads are added to it, and
     * clearAd empties it.
     */
    private ViewGroup mContainer;
    private InMobiNative mInMobiNative;
    /**
     * Interstitial Ad related objects
     */

    public InMobiInterstitial interstitialAd;

    /**
     * The payment id s is forwarded only when the fragment currently in containerdashboard is a
     * RequestDetail. Otherwise it is only logged, and nothing completes the request.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Log.e("Payment",s );
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.containerdashboard);
        if (mainFragment instanceof RequestDetail)
        {
            ((RequestDetail) mainFragment).completePaymentOnline(s);
        }
    }

    /**
     * Only the error text s reaches the user, in a non-cancelable-style OK dialog. The numeric
     * code i goes to the log alone.
     */
    @Override
    public void onPaymentError(int i, String s) {
        utilities.dialogOK(context,"",s,"Ok",false);
        Log.e("Payment", s+"-------------- "+ i);
    }
    /**
     * Looked up again wherever it is made visible. onNavigationItemSelected hides it through the
     * last lookup, which onCreate has already made.
     */
    private ImageView ivLogoHome;
    /**
     * A new receiver is made on every onResume and unregistered in onPause, so at most one
     * registration is live at a time.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // The sender is expected to put a local file path under "image" and a display name under
        // "name" in the extras.
        IntentFilter filter = new IntentFilter("edit_task");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle bundle = intent.getExtras();
                    Log.i(getClass().getName(), "profile image 2 " + bundle.getString("image"));
                    // A missing or empty image path skips the reload, so the current picture
                    // stays. If the intent has no extras, the getString call throws, the catch
                    // below swallows it, and the name is not updated either.
                    if (bundle.getString("image") != null && !bundle.getString("image").equals("")) {
                        Log.i(getClass().getName(), "profile image 4 " + bundle.getString("image"));
                        // The image is loaded from a File, so the extra must be a path on the
                        // device, not a URL. It is cropped to 100x100 pixels, with user_image as
                        // both placeholder and error image.
                        Picasso.with(context)
                                .load(new File(bundle.getString("image")))
                                .resize(100, 100)
                                .centerCrop()
                                .error(R.drawable.user_image)
                                .placeholder(R.drawable.user_image)
                                .into(iv_profilePicture);
                    }
                    tvNavHeader.setText(bundle.getString("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Paired with the unregister call in onPause. Registering without that pairing would leave
        // the receiver registered after the activity stops.
        context.registerReceiver(mReceiver, filter);
        LaptopRepairApplication application = ((LaptopRepairApplication)getApplicationContext());
        // isShowAds is a one-shot flag on the application object. It is cleared at once, not when
        // the dialog appears, so the dialog opens on one resume only, 400 ms after it, until
        // something sets the flag again.
        if (application.isShowAds){

                // The Handler is created on the main thread, so the dialog is built on the UI
                // thread with the exit_app title and the greeting from Utilities as its message.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showWishDialog(DashboardActivity.this, getResources().getString(R.string.exit_app),utilities.getGreeting());

                    }
                }, 400);
            application.isShowAds = false;

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(mReceiver);
    }

	/**
	 * The order of steps matters here. The context and session come first, then the dialogs and
	 * ads, then the menu and header, which read the session, and last the first fragment and the
	 * cart-count request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		context = this;
		utilities = Utilities.getInstance(context);
		appSession = new AppSession(context);

		toolbar = findViewById(R.id.toolbar_dashboard);
		setSupportActionBar(toolbar);
		drawer = findViewById(R.id.drawer_layout);

        // dialogWish must exist before onResume can call showWishDialog, which reuses this instance
        // instead of creating one.
        dialogWish = new Dialog(context);
        // This also runs InMobiSdk.init, so the SDK is set up before the interstitial is
        // constructed below.
        setupBannerAd();

        // The exit dialog's title and message are fixed here. Later calls to dialogExit only show
        // this instance.
        initExitDialog(DashboardActivity.this, getResources().getString(R.string.exit_app),
                getResources().getString(R.string.exit_app_message));

		// The listener asks for a fresh ad after a display, a dismissal or a failed display, so
		// another one can be ready for the next root back press. Load failures are only logged and
		// do not retry.
		interstitialAd = new InMobiInterstitial(this,INTERSTITIAL_PLACEMENT_ID, new InMobiInterstitial.InterstitialAdListener2() {
			@Override
			public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
				Log.d("Ads","interstitialAd onAdLoadFailed");
			}
			@Override
			public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onAdReceived");
			}
			@Override
			public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onAdLoadSucceeded");
			}
			@Override
			public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
				Log.d("Ads","interstitialAd onAdRewardActionCompleted");
			}
			@Override
			public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onAdDisplayFailed");
				interstitialAd.load();
			}
			@Override
			public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onAdWillDisplay");
			}
			@Override
			public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onAdDisplayed");
				interstitialAd.load();
			}
			@Override
			public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
				Log.d("Ads","interstitialAd onAdInteraction");
			}
			@Override
			public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onAdDismissed");
				interstitialAd.load();
			}
			@Override
			public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
				Log.d("Ads","interstitialAd onUserLeftApplication");
			}
		});

        // First preload. onBackPressed checks isReady before showing.
        interstitialAd.load();

		navigationView = findViewById(R.id.nav_view);

        // For guests, hideItem hides the member-only entries and relabels the logout entry as
        // "Login".
        if(appSession.getUserType().equals("guest")){
            hideItem();
        }

        navigationView.setNavigationItemSelectedListener(this);

        mTitle = toolbar.findViewById(R.id.toolbar_title_dashboard);
        // The drawer's first and only header view holds the name, the picture and the edit
        // controls.
        View header_layout = navigationView.getHeaderView(0);
        tvNavHeader = header_layout.findViewById(R.id.tv_user_name);
        iv_profilePicture = header_layout.findViewById(R.id.iv_profilePicture);

        if(appSession.getUserType().equals("guest")){
            tvNavHeader.setText("Guest");
        }else {
            // The picture URL is the session's user base URL followed by the stored picture name.
            // A null name keeps the layout's default image.
            if ( appSession.getUser().getProfilePicture()  != null) {
                Picasso.with(context)
                        .load(appSession.getUrls().getResult().getUser() + appSession.getUser().getProfilePicture())
                        .resize(100, 100)
                        .centerCrop()
                        .error(R.drawable.user_image)
                        .placeholder(R.drawable.user_image)
                        .into(iv_profilePicture);
            }
            // Upper-cases only the first letter, for example "abc" becomes "Abc". It expects a
            // first name of at least one character.
            tvNavHeader.setText(appSession.getUser().getFirstName().substring(0,1).toUpperCase() +
                    appSession.getUser().getFirstName().substring(1));

        }

        ImageView editProfile = header_layout.findViewById(R.id.iv_editprofile);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout ll_profileEdit = header_layout.findViewById(R.id.ll_profile);
        // Guests get a "Please login" dialog. Members get the drawer closed and Profile swapped in
        // without a back-stack entry, so back from Profile goes straight to the exit flow.
        ll_profileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appSession.getUserType().equals("guest")){
                    utilities.dialogOK(context,"","Please login","ok",false);
                }else {
                    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Profile profile = new Profile();
                    showFragment(profile, "Profile");
                    Log.i(getClass().getName(), "edit profile click ");
                    ivLogoHome = findViewById(R.id.iv_logohome);
                    ivLogoHome.setVisibility(View.GONE);
                }
            }
        });

		initToolBar();
        // Home is the starting fragment, and the home logo is shown only while Home is selected.
        showFragment(new Home(), "Home");
        ivLogoHome = findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.VISIBLE);
        // Guests skip the cart-count request, so their session cart count is not refreshed here.
        if(appSession.getUserType().equals("guest")){

        }else {
            notificationCount();
        }

	}

    /**
     * Builds a new dialog on each call, unlike the reused exit dialog. "Update" finishes this
     * activity and opens the store page. "No" adds a SplashScreen fragment into R.id.container,
     * which is a different container from the dashboard's.
     */
    public void dialogInstall(final Context context, String title, String message) {

        final Dialog dialogExit = new Dialog(context);
        Window window = dialogExit.getWindow();
        dialogExit.setCanceledOnTouchOutside(false);
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogExit.setContentView(R.layout.dialog_box_confirm);

        // A panel window with a transparent background, so the dialog_box_confirm layout draws its
        // own shape and wraps its content.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        final TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText(message + "");
        // Lets a long message scroll inside its TextView instead of stretching the dialog.
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        ((TextView) window.findViewById(R.id.tv_title)).setText(title);
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        tvYes.setText("Update");
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvNo.setText(context.getResources().getString(R.string.no));
        tvNo.setText("No");

        tvNo.setVisibility(View.VISIBLE);


        // With setCancelable(false), neither the back key nor an outside touch closes the dialog,
        // so only the two buttons can.
        dialogExit.setCancelable(false);
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                finish();
                try {
                    // The market: scheme opens the store app. When nothing can handle it,
                    // ActivityNotFoundException triggers the web-page fallback for the same
                    // package id.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.dev.laptoprepair")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + "com.dev.laptoprepair")));
                }
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                SplashScreen address = new SplashScreen();
                mFragmentTransaction.add(R.id.container, address, "SplashScreen");
                mFragmentTransaction.commit();
            }
        });

        // Guards against calling show twice on a dialog that is already visible.
        if (!dialogExit.isShowing()) {
            dialogExit.show();
        }

    }

	/**
	 * Replaces the animated drawer icon with the static menu drawable. The navigation click
	 * toggles the start drawer: it closes it when visible and opens it otherwise.
	 */
	private void initDrawer() {

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.setDrawerIndicatorEnabled(false);
		toggle.setHomeAsUpIndicator(R.drawable.menu);
		toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isDrawerVisible(GravityCompat.START)) {
					drawer.closeDrawer(GravityCompat.START);
				} else {
					drawer.openDrawer(GravityCompat.START);
				}
			}
		});
		toggle.syncState();
	}

	/**
	 * Only delegates, so results still reach the framework's and fragments' default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every entry except Home hides the home logo first, even share and contact, which leave the
	 * current fragment in place. Fragments are swapped without a back stack. The drawer is closed
	 * at the end, and the method returns true so the item is shown as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		navigationView.invalidate();

		if (id == R.id.nav_home) {
            // Home is shown under the tag "Request" here but under "Home" in onCreate, so a lookup
            // by tag depends on which path opened it.
            showFragment(new Home(), "Request");
            ivLogoHome = findViewById(R.id.iv_logohome);
            ivLogoHome.setVisibility(View.VISIBLE);
        }
        else {
            ivLogoHome.setVisibility(View.GONE);
        }

		if (id == R.id.nav_my_requests) {
            // Guests do nothing here, and hideItem has already hidden this entry for them.
            if(appSession.getUserType().equals("guest")){

            }else {
                showFragment(new Request(), "Request");
            }
		}
        else if (id == R.id.nav_shareApp) {

            shareVia();
		}
        else if (id == R.id.nav_contact_us) {
            contactUs();
		}
        else if (id == R.id.nav_feedback) {

            showFragment(new ShareFeedback(), "ShareFeedback");
		}
        else if (id == R.id.nav_aboutUs) {
            // AboutUs reads the "status" argument: "1" for about-us and "2" for terms and
            // conditions.
            aboutUs("1");
		}
        else if(id == R.id.nav_terms_and_condition) {
            aboutUs("2");
        }
        else if(id == R.id.nav_purchse_hardware){

            // PurchaseHardware receives "product" under the "type" key, the same argument
            // productList gives to Product.
            Bundle bundle = new Bundle();
            bundle.putString("type","product");

            Fragment mainFragment = new PurchaseHardware();
            mainFragment.setArguments(bundle);
            showFragment(mainFragment, "PurchaseHardware");

        }
        else if(id == R.id.nav_logOut)
        {
            // A guest has no server session, so the local session is cleared at once. Members wait
            // for logoutApi's server reply before the same clearing happens.
            if(appSession.getUserType().equals("guest")){
                appSession.setLoginUser(false);
                appSession.setUser(null);
                Intent i = new Intent(this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so back from the
                // splash screen cannot return to this dashboard.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }else {
                logoutApi();
            }

        }
        else if(id == R.id.nav_myorder){
            showFragment(new MyOrders(), "MyOrders");

        }
        else if(id == R.id.nav_ourapp){
            showFragment(new OurApps(), "OurApps");

        }

		drawer.closeDrawer(GravityCompat.START);
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		return true;
	}
    /**
     * Builds a Product fragment with "type" set to "product" and swaps it in without a back stack.
     */
    private void productList(){
        Bundle bundle = new Bundle();
        bundle.putString("type","product");

        Fragment mainFragment = new Product();
        mainFragment.setArguments(bundle);
        showFragment(mainFragment, "Product");
    }
	/**
	 * status selects the page AboutUs shows. aboutUs passes "1" or "2" to it.
	 */
	private void aboutUs(String status) {

		Fragment aboutUs = new AboutUs();
		Bundle bund = new Bundle();
		bund.putString("status", status);
		aboutUs.setArguments(bund);
		showFragment(aboutUs, "AboutUs");

	}

	/**
	 * The Contact fragment is stored under the tag "AboutUs", which is the same tag AboutUs itself
	 * uses.
	 */
	private void contactUs() {

		showFragment(new Contact(), "AboutUs");

	}

	// Share the store link of the app
	private void shareVia() {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "https://play.google.com/store/apps/details?id="
					+ getPackageName();
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Laptop Repaire");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The built-in title is turned off because mTitle, a custom TextView, carries the title.
     * Home-as-up is turned on so that toolbar navigation clicks arrive in onOptionsItemSelected as
     * android.R.id.home.
     */
    private void initToolBar() {

        actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

    }

    /**
     * Uses replace with no back-stack entry, so the previous fragment is discarded.
     * commitAllowingStateLoss lets this run after onSaveInstanceState, for example from a
     * callback, without throwing, but the change can then be lost if the state is restored.
     */
    private void showFragment(android.support.v4.app.Fragment fragment,
                              String tag) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.containerdashboard, fragment, tag);
        ft.commitAllowingStateLoss();
    }
    /**
     * Unlike showFragment, this adds a fade and a back-stack entry named by tag. Back or the
     * toolbar home button then pops it, and createBackButton sees a nonzero count and shows the
     * back arrow.
     */
    void changeFragment(Fragment targetFragment, String tag) {

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.containerdashboard, targetFragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }
    /**
     * Creates Menu button
     */
    public void createMenuButton(String title) {

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));
        Spannable text = new SpannableString(title);
        text.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(text.toString());
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf"));
        mTitle.setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * Creates Back button
     */
    public void createBackButton(String title) {
        FragmentManager fm = getSupportFragmentManager();
        fm.findFragmentById(R.id.containerdashboard)
                .getTag();
        if (fm.getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.back));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(
                    R.drawable.menu));
        }
        supportInvalidateOptionsMenu();
        Spannable text = new SpannableString(title);
        text.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(text.toString());
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf"));
        mTitle.setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * Mode 1 tints with the light-theme secondary text color and mode 2 with the dark one. Any
     * other value leaves the icon unchanged. SRC_ATOP keeps the icon's own transparency, so only
     * its visible shape is recolored. The toolbar must already have a navigation icon.
     */
    public void setNavigationIconColor(int mode) {
        Drawable drawable = toolbar.getNavigationIcon();
        switch (mode) {
            case 1:
                drawable.setColorFilter(getResources().getColor(
                        R.color.abc_secondary_text_material_light),
                        PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                break;
            case 2:
                drawable.setColorFilter(getResources().getColor(
                        R.color.abc_secondary_text_material_dark),
                        PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                break;
        }
    }

	/**
	 * Handles back in priority order. An open drawer is closed first. Otherwise a back-stack entry
	 * is popped. At the root, the interstitial is shown if one is ready, a new load is requested,
	 * and the exit dialog is shown.
	 */
	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            fm.findFragmentById(R.id.containerdashboard).getTag();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();

            } else {

                if(interstitialAd.isReady()){
                    interstitialAd.show();
                }
                // Requested even when no ad was shown, so a later root back press can find one
                // ready. The listener's display and dismiss callbacks also reload.
                interstitialAd.load();
                dialogExit(DashboardActivity.this, getResources()
                        .getString(R.string.exit_app), getResources()
                        .getString(R.string.exit_app_message));
            }


        }
	}


    /**
     * Called only for guest sessions, from onCreate. It hides order, feedback, request and terms
     * entries and makes the logout entry read "Login", which is handled by the guest branch in
     * onNavigationItemSelected.
     */
    private void hideItem()
    {
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_myorder).setVisible(false);
        nav_Menu.findItem(R.id.nav_feedback).setVisible(false);
        nav_Menu.findItem(R.id.nav_my_requests).setVisible(false);
        nav_Menu.findItem(R.id.nav_terms_and_condition).setVisible(false);
        nav_Menu.findItem(R.id.nav_logOut).setTitle("Login");
    }

    /**
     * The dialog is shown only if it exists and is not already showing, so repeated back presses
     * do not stack dialogs. The title and message come from initExitDialog, not from these arguments.
     */
    public void dialogExit(Context context, String title, String message) {

        if(dialogExit != null && !dialogExit.isShowing())
        dialogExit.show();

    }

    /**
     * Must run before dialogExit can show anything, because dialogExit checks for null and does
     * nothing when the dialog was never built. An outside touch cancels the dialog. Yes dismisses
     * it and finishes the activity, and No only dismisses it.
     */
    public void initExitDialog(final Context context, String title, String message) {
        dialogExit = new Dialog(context);
        Window window = dialogExit.getWindow();
        dialogExit.setCanceledOnTouchOutside(true);
        dialogExit.setContentView(R.layout.dialog_box_confirm);

        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        final TextView tv_message = window.findViewById(R.id.tv_message);
        tv_message.setText(message + "");
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        ((TextView) window.findViewById(R.id.tv_title)).setText(title);
        TextView tvYes = window.findViewById(R.id.tv_yes);
        tvYes.setText(context.getResources().getString(R.string.yes));
        TextView tvNo = window.findViewById(R.id.tv_no);
        tvNo.setText(context.getResources().getString(R.string.no));


        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                finish();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();

            }
        });
    }
	/**
	 * The keyboard is hidden first on any item, with failures swallowed. The home button pops one
	 * back-stack entry when there is one, and otherwise opens the drawer, matching the icon chosen
	 * by createBackButton.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			Utilities.hideKeyboard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (item.getItemId()) {
			case android.R.id.home :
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
				break;

			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Opens the start drawer. This is the root-level action for the toolbar home button.
	 */
	void menuAction() {
		drawer.openDrawer(GravityCompat.START);
	}

    /**
     * The cart count is stored as a string in the session whichever way "success" reads. It is 0
     * when cart_count is missing, or when "result" is absent or not an object.
     */
    private void notificationCount() {
        // Sends a PUT to the web-service directory plus "cart-count" with empty parameters, and
        // the response is parsed in the listener.
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "success" key makes getString throw JSONException, which is
                    // caught, and the stored count is left as it was. For example,
                    // {"success":"true","result":{"cart_count":3}} stores "3".
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        appSession.setCartCount((resultObj == null ? 0 : resultObj.optInt("cart_count"))+"");
                    } else {
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        appSession.setCartCount((resultObj == null ? 0 : resultObj.optInt("cart_count"))+"");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        HashMap<String, String> params = new HashMap<>();

        httpRequestHandler.makeServerRequest(com.android.volley.Request.Method.PUT, context,appSession.getUrls().getResult().
                getWebServiceDirectory() + "cart-count", listener, params,false);

    }

    /**
     * Sends a POST to the web-service directory plus "logout". The session is cleared and the app
     * restarted at SplashActivity only when "success" reads "true". Any other reply, or unparsable
     * JSON, leaves the user on the dashboard with no message.
     */
    private void logoutApi() {
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "logout successfully");

                        appSession.setLoginUser(false);
                        appSession.setUser(null);
                        Intent i = new Intent(DashboardActivity.this, SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        HashMap<String, String> params = new HashMap<>();
        httpRequestHandler.makeServerRequest(com.android.volley.Request.Method.POST, context,appSession.getUrls().getResult().
                getWebServiceDirectory() + "logout", listener, params,false);

    }

    /**
     * This reuses the dialogWish instance and replaces its layout on every call. It also points
     * mContainer at the layout's ad view, which native ad rendering adds into. Both buttons only
     * dismiss the dialog.
     */
    public void showWishDialog(final Context context, String title, String message) {

        // Depends on dialogWish having been created in onCreate. The layout is set again on each
        // call, so the views found below belong to the current content.
        Window window = dialogWish.getWindow();
        dialogWish.setCanceledOnTouchOutside(true);
        dialogWish.setContentView(R.layout.wish_box);


        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));


        final TextView tv_message = window.findViewById(R.id.tv_message);
        tv_message.setText(message + "");
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        ((TextView) window.findViewById(R.id.tv_title)).setText(title);
        TextView tvYes = window.findViewById(R.id.tv_yes);
        // Native ad rendering adds into this view, so a native ad can only be placed after this
        // dialog has been built at least once.
        mContainer= window.findViewById(R.id.adView);
        TextView tvNo = window.findViewById(R.id.tv_no);
        tvNo.setText(context.getResources().getString(R.string.no));

        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogWish.dismiss();

            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogWish.dismiss();


            }
        });
        // Any exception from show is swallowed, so a failure leaves the dialog unshown without any
        // report.
        try {
            if(dialogWish != null && !dialogWish.isShowing())
                dialogWish.show();
        }catch (Exception e){
        }
    }

    /*  InMobi Banner */
    private void setupBannerAd() {
        JSONObject consentObject = new JSONObject();
        try {

            // Provide correct consent value to sdk which is obtained by User
            consentObject.put("gdpr_consent_available", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.init(this, INMOBI_ACCOUNT_ID, consentObject);

        mBannerAd = new InMobiBanner(this, BANNER_PLACEMENT_ID);

        RelativeLayout containerLayout = findViewById(R.id.rlad);

        mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        mBannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner banner) {
                super.onAdLoadSucceeded(banner);
                Log.d("Ads", "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner banner,
                                       InMobiAdRequestStatus status) {
                super.onAdLoadFailed(banner, status);
                Log.d("Ads", "Banner ad failed to load with error: " + status.getMessage());
            }

            @Override
            public void onAdClicked(InMobiBanner banner, Map<Object, Object> params) {
                super.onAdClicked(banner, params);
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdDisplayed(InMobiBanner banner) {
                super.onAdDisplayed(banner);
                Log.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner banner) {
                super.onAdDismissed(banner);
                Log.d(TAG, "onAdDismissed");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner banner) {
                super.onUserLeftApplication(banner);
                Log.d(TAG, "onUserLeftApplication");
            }

            @Override
            public void onRewardsUnlocked(InMobiBanner banner, Map<Object, Object> rewards) {
                super.onRewardsUnlocked(banner, rewards);
                Log.d(TAG, "onRewardsUnlocked");
            }
        });

        // Layout params must be set before addView so the banner is added with its fixed size and
        // bottom-centre position.
        setBannerLayoutParams();
        containerLayout.addView(mBannerAd);
        mBannerAd.load();
    }

    /**
     * A 320x50 dp slot converted to pixels. At density 2.0 it becomes 640x100 px, and at density
     * 1.5 it becomes 480x75 px.
     */
    private void setBannerLayoutParams() {
        int widthInDp = 320;
        int heightInDp = 50;

        int width = toPixelUnits(widthInDp);
        int height = toPixelUnits(heightInDp);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mBannerAd.setLayoutParams(layoutParams);
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel. For example, 320 at
     * density 1.33 gives 425.6, which rounds to 426.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }


    /*  InMobi Natives */
    private void createStrands() {
        mInMobiNative = new InMobiNative(this, NATIVE_PLACEMENT_ID, new StrandAdListener());

        // Video event listener (optional)
        mInMobiNative.setVideoEventListener( new VideoEventListener() {
            @Override
            public void onVideoCompleted( InMobiNative inMobiNative) {
                super.onVideoCompleted(inMobiNative);
                Log.d(TAG, "Video completed");
            }

            @Override
            public void onVideoSkipped(InMobiNative inMobiNative) {
                super.onVideoSkipped(inMobiNative);
                Log.d(TAG, "Video skipped");
            }

            @Override
            public void onAudioStateChanged(InMobiNative inMobiNative, boolean mute) {
                super.onAudioStateChanged(inMobiNative, mute);
                Log.d(TAG, "Audio state changed");
            }
        });
    }

    /**
     * The result arrives asynchronously in StrandAdListener.onAdLoadSucceeded, which adds the
     * rendered view to mContainer.
     */
    private void loadAd() {
        mInMobiNative.load();
    }

    /**
     * Removes the rendered views before destroying the native ad, so the container holds no views
     * of a destroyed ad.
     */
    private void clearAd() {
        mContainer.removeAllViews();
        mInMobiNative.destroy();
    }

    /**
     * Clears, recreates and then loads, so the old ad is destroyed and the container is emptied
     * before a replacement view is added.
     */
    private void reloadAd() {
        clearAd();
        createStrands();
        loadAd();
    }

    /**
     * Inflates layout_ad without a parent and fills in the icon (loaded by Picasso), title,
     * description and call-to-action text. The primary media view is sized to the full screen
     * width in pixels, with mContainer as its parent reference. A rating of 0 hides the rating
     * bar, and any other value is shown.
     */
    private View loadAdIntoView(@NonNull InMobiNative ad) {
        View resultAd = LayoutInflater.from(this).inflate(R.layout.layout_ad, null);

        ImageView iconImage= resultAd.findViewById(R.id.adIcon);
        TextView titleText  = resultAd.findViewById(R.id.adTitle);
        TextView descText = resultAd.findViewById(R.id.adDescription);
        Button   ctaBtn   = resultAd.findViewById(R.id.adAction);
        FrameLayout contentFrame       = resultAd.findViewById(R.id.adContent);
        RatingBar   ratingBar   = resultAd.findViewById(R.id.adRating);

        Picasso.with(this).load(ad.getAdIconUrl()).into(iconImage);
        titleText.setText(ad.getAdTitle());
        descText.setText(ad.getAdDescription());
        ctaBtn.setText(ad.getAdCtaText());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        contentFrame.addView(ad.getPrimaryViewOfWidth(this, contentFrame, mContainer, metrics.widthPixels));

        float rating = ad.getAdRating();

        if (!(rating == 0)) {
            ratingBar.setRating(rating);
        }

        ratingBar.setVisibility(rating == 0 ? View.GONE : View.VISIBLE);

        ctaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the mInMobiNative field rather than the ad argument. The SDK
                // records the click and opens the landing page.
                mInMobiNative.reportAdClickAndOpenLandingPage();
            }
        });

        return resultAd;
    }

    /**
     * Only onAdLoadSucceeded does real work, by rendering the ad into mContainer. The other
     * callbacks log or defer to the base listener.
     */
    private final class StrandAdListener extends NativeAdEventListener {
        public StrandAdListener() {
        }

        /**
         * Notifies the listener when ad (ad asset and metadata) is available to be used.
         * Ad data can be accessed using the methods of the InMobiNative class.
         * <p>
         * The listener can use this callback to render ad.
         */
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
            super.onAdLoadSucceeded(inMobiNative);
            //Render the Ad here
            View resultAd = loadAdIntoView(inMobiNative);

            if (resultAd == null) {
                Log.d(TAG, "Could not render Strand!");
            } else {
                mContainer.addView(resultAd);
            }
        }

        /**
         * Notifies the listener when ad could not be loaded due to some error.
         * Check status for more details.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus status) {
            super.onAdLoadFailed(inMobiNative, status);
            Log.d(TAG, "Ad Load failed (" + status.getMessage() + ")");
        }

        /**
         * Notifies the listener that ad display is about to go full screen.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
            super.onAdFullScreenWillDisplay(inMobiNative);
            Log.d(TAG, "Ad going fullscreen.");

        }

        /**
         * Notifies the listener that ad went full screen.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
            super.onAdFullScreenDisplayed(inMobiNative);

        }

        /**
         * Notifies the listener that user is being taken out of the application context.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
            super.onUserWillLeaveApplication(inMobiNative);

        }

        /**
         * Notifies the listener that user has dismissed full screen.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
            super.onAdFullScreenDismissed(inMobiNative);

        }

        /**
         * Notifies the listener when ad is viewed.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            super.onAdImpressed(inMobiNative);
            // The call back notification when impression is recorded
            Log.d(TAG, "Impression recorded successfully");
        }

        /**
         * Notifies the listener when ad is clicked and user has clicked on some interaction item.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);

            Log.d(TAG, "Ad clicked");
        }

        /**
         * Notifies the listener when ad changes its status.
         * You can use InMobiNative.getAdStatus() to know ad's current status.
         * <p>
         * The listener can use this callback to respond, if any.
         */
        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
            super.onAdStatusChanged(inMobiNative);

        }
    }

}
