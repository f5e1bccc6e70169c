/*
 * Signs a customer or engineer in: it reads an email or mobile number and a password, checks them,
 * saves the login id when asked to, and posts a login request that also carries the device id,
 * device type, app version and FCM token. The user type stored in AppSession drives most branches.
 * Customers ("user") get a guest button and keep their remember-me data in the "User_logintime"
 * preferences, while staff members keep theirs in AppSession and must have GPS on. A sign-in click
 * runs, in order, the permission check, mSignIn, isValid, attemptLogin and RequestPost, with the
 * email and password held in fields between steps. The server reply then opens mobile
 * verification, the staff home or the dashboard.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissonResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseFragment implements
        View.OnClickListener, AppConstants {
    Utilities utilities;
    Context context;
    AppSession appSession;
    /**
     * Values shared between steps: mSignIn fills email and password, and isValid, attemptLogin and
     * RequestPost read them later. mobile_number keeps its initial empty value here, so
     * attemptLogin always writes it to preferences as empty.
     */
    String mobile_number = "", email = "", password = "", deviceId = "", device_type = "", notificationId = "", app_version = "";
    private EditText etEmail, etPassword;
    private TextView tvDontHaveAccount, tvForgotPassword, tvSignUp, tb_title;
    private Button bSignIn, bGuestSignIn;
    private SharedPreferences loginDetails;
    private SharedPreferences.Editor loginDetailsEditor;
    UserDTO userLoginDto;
    private CheckBox cbRememberMe;
    private ProgressDialog pdialog;
    private String id, loginId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // Customer remember-me data (email, mobile_number, password and the remember_me flag)
        // lives in this private preferences file. Staff remember-me state is kept in AppSession
        // instead.
        loginDetails = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE);// get user login details from shared preference
        loginDetailsEditor = loginDetails.edit();
        device_type = "android";
        deviceId = utilities.getIMEIorDeviceId();// get device unique id
        app_version = utilities.getAppVersion();// get app version
        notificationId = appSession.getFCMToken();
        // A new token is fetched from Firebase only when the stored one is empty. The fetched
        // value is saved back, so later reads of getFCMToken see it.
        if (notificationId.equals("")) {
            notificationId = FirebaseInstanceId.getInstance().getToken();
            appSession.setFCMToken(notificationId);
        }
        initView(view);// initialize view ,views text view and ,
        initToolbar();// set tool bar title,  left side icon enable or disable.
        // Staff members restore their saved login from AppSession. Every other type restores it
        // from the preferences file.
        if (appSession.getUserType().equals("staff_member"))
            getRememberMe();
        else
            getUserRememberMe();
        // get the remembered email to adjust text view when remember me is check (no password is kept)
    }

    // refresh the FCM token and device id shortly after resume
    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // Reads the token and device id again one second after resume, so a token that becomes
        // available after onViewCreated is picked up before sign-in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationId = appSession.getFCMToken();
                deviceId = utilities.getIMEIorDeviceId();// get device unique id
                if (notificationId == null || notificationId.equals("")) {
                    notificationId = FirebaseInstanceId.getInstance().getToken();
                    appSession.setFCMToken(notificationId);
                }
                Log.i(getClass().getName(), "notification id for fcm  -- " + " " + notificationId);
            }
        }, 1000);
    }

    // initialize email,password view, progress dialog, sign in button
    private void initView(View v) {
        etEmail = v.findViewById(R.id.et_email);
        etPassword = v.findViewById(R.id.et_password);
        tvDontHaveAccount = v.findViewById(R.id.tv_donthvacc);
        tvForgotPassword = v.findViewById(R.id.tv_ForgotPass);
        tvForgotPassword.setOnClickListener(this);
        tvSignUp = v.findViewById(R.id.tv_signup);
        tvSignUp.setOnClickListener(this);
        cbRememberMe = v.findViewById(R.id.cb_RememMe);
        pdialog = new ProgressDialog(context);
        bSignIn = v.findViewById(R.id.b_email_sign_in);
        bSignIn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bSignIn.setOnClickListener(this);
        // The guest button is shown and wired only for the "user" type. For other types
        // bGuestSignIn stays null, and its click case can't be reached.
        if (appSession.getUserType().equals("user")) {
            bGuestSignIn = v.findViewById(R.id.b_guest_sign_in);
            bGuestSignIn.setVisibility(View.VISIBLE);
            bGuestSignIn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
            bGuestSignIn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (view.getId()) {
            case R.id.b_email_sign_in:// on sign in button click
                // Sign-in goes on only when permission is granted. A denied result does nothing,
                // and no message is shown here.
                OnPermissonResult permissionListener = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            mSignIn();
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionListener);
                break;
            case R.id.b_guest_sign_in:
                // Guest entry skips the server. The session type is changed to "guest" before the
                // dashboard starts, and the host activity is finished so Back does not return to
                // this screen.
                Intent dashboard = new Intent(getActivity(), DashboardActivity.class);
                appSession.setUserType("guest");
                startActivity(dashboard);
                getActivity().finish();
                break;
            case R.id.tv_signup:// on signUp click
                SignUP();
                break;

            case R.id.tv_ForgotPass:
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ForgotPassword();
                break;
        }
    }

    // show the action bar with a transparent background and the sign-in title
    private void initToolbar() {
        // Casts the host to SplashActivity, so this fragment only works inside that activity; any
        // other host throws ClassCastException.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        if (appSession.getUserType().equals("user"))
            ((SplashActivity) getActivity()).createBackButton("USER SIGN IN", false);
        else
            ((SplashActivity) getActivity()).createBackButton("ENGINEER SIGN IN", false);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    //  fetch user login details and set the email field (the password is not stored).....
    private void getUserRememberMe() {
        // Restores the email and whatever is stored under "password". attemptLogin always writes
        // "" to that key, so the password field fills only if some other code stored a value
        // there.
        if (loginDetails.getBoolean("remember_me", false)) {
            etEmail.setText("" + loginDetails.getString("email", ""));
            etPassword.setText("" + loginDetails.getString("password", ""));
            cbRememberMe.setChecked(true);
        } else {
            cbRememberMe.setChecked(false);
        }
    }

    // to verify validation for email and password
    private void mSignIn() {
        // Trimmed copies go into the shared fields that validation and the request read, so
        // leading or trailing spaces are never sent.
        email = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (isValid()) {
            // Only customers skip the GPS check. Any other type must have the GPS provider on;
            // otherwise an alert is shown and no request is sent.
            if (appSession.getUserType().equals("user"))
                attemptLogin();
            else {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    attemptLogin();
                } else {
                    Utilities.showGPSDisabledAlertToUser(context);
                }
            }
        }
    }

    //when click on signup it open registration fragment......
    private void SignUP() {
        // Replaces the login screen and adds the change to the back stack, so Back from
        // registration returns here.
        Fragment fragment = new Registration();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragment, "Registration");
        ft.addToBackStack(null);
        ft.commit();
    }

    //when click on forgot password it open ForgotPassword fragment......
    private void ForgotPassword() {
        replaceFragmentWithBack(R.id.container, new ForgotPassword(), "ForgotPassword", "Login");
    }

    //    used to get number validation from string value
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    // service Req/Resp
    public void RequestPost(String url) {
        // Reads the device id and token again just before the request is built, so the values sent
        // are current even if they changed after the view was created.
        deviceId = utilities.getIMEIorDeviceId();// get device unique id
        notificationId = appSession.getFCMToken();
        if (notificationId.equals("")) {
            notificationId = FirebaseInstanceId.getInstance().getToken();
            appSession.setFCMToken(notificationId);
        }
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // "success" is compared as a string. A missing key or a reply that isn't JSON
                    // throws JSONException, which is only printed, so the user sees no dialog.
                    if (jobj.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        userLoginDto = gson.fromJson(jobj.getString("result"), UserDTO.class);
                        if (userLoginDto != null) {
                            appSession.setUser(userLoginDto);
                            // Verification status is checked before user type, so an unverified
                            // account of any type goes to MobileVerification with its mobile
                            // number as an argument.
                            if (appSession.getUser().getMobile_verification_status().equals("NotVerified")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile_number", appSession.getUser().getMobileNumber());
                                MobileVerification fragment = new MobileVerification();
                                fragment.setArguments(bundle);
                                replaceFragmentWithBack(R.id.container, fragment, "MobileVerification", "Login");
                            } else if (appSession.getUser().getUserType().equals("staff_member")) {// navigate to staff landing screen
                                // Staff members get their login id saved with an empty password
                                // whether or not the box is checked. The remember_me flag set
                                // earlier by setToggle decides whether getRememberMe restores it.
                                // This activity is not finished here.
                                setRememberedLogin(etEmail.getText().toString().trim(), "");
                                appSession.setLogin(true);
                                Intent intent = new Intent(getActivity(), StaffHome.class);
                                startActivity(intent);
                            } else {                   // navigate to user landing screen
                                appSession.setLoginUser(true);
                                openProfile();
                            }
                        }
                    } else {
                        String Msg = jobj.getString("message");
                        utilities.dialogOK(getActivity(), "", Msg, "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isDigitsOnly(email)) {// digits only: send the username as mobile_number, otherwise as email
            params.put("mobile_number", email);
            params.put("email", "");
            Log.d("KEY_mobile_number", "email/mobiel" + email);
        } else {
            params.put("email", email);
            params.put("mobile_number", "");
            Log.d("KEY_email", "email/mobiel" + email);
        }
        params.put("password", password);
        params.put("user_type", appSession.getUserType()); //  user type
        params.put("device_id", deviceId);//device id
        params.put("device_type", device_type); // device type
        params.put("app_version", app_version); // app version
        // Read from the session rather than the field. After the refresh above, both hold the same
        // token.
        params.put("notification_id", appSession.getFCMToken());

        HttpRequestHandler mRequest = new HttpRequestHandler();
        mRequest.makeServerRequest(Request.Method.POST, getActivity(), url, listener, params, true);
    }

    // navigate to dashboard activity after login
    private void openProfile() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        // Passes the logged-in user's id to the dashboard as the "id" extra, then finishes the
        // host so Back cannot return to login.
        intent.putExtra("id", userLoginDto.getId());
        startActivity(intent);
        getActivity().finish();
    }

    // verify basic function for email field
    boolean validEmail(String email) {
        boolean numeric, check = false;
        numeric = isNumeric(email);// to verify number or email for user name......
        if (numeric) {
            // A numeric username is accepted only when it has 10 to 14 digits. For example,
            // "12345" has 5 and fails, while "9876543210" has 10 and passes.
            if (email.length() < 10 || email.length() > 14) {
                Log.i("checkEmail", "isNumeriEmai>>>>");
            } else {
                Log.i("checkEmail", "isNumeriEmailtruetruetruetrue>>>>>>");
                check = true;
            }
        } else {        // not a number, so check it as an email address
            // Anything that is not all digits must pass utilities.checkEmail to count as valid.
            if (!utilities.checkEmail(email)) {
                Log.i("checkEmail", "checkEmail>>>>>>>>>>>>>>>>");
            } else {
                check = true;
            }
        }
        return check;
    }

    private void openGuestProfile() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, new GuestLogin(), "GuestLogin");
        ft.addToBackStack(null);
        ft.commit();
    }

    // saves or clears the remembered login id (never the password), then sends the login request
    private void attemptLogin() {
        // Customers save the email and flag right away, before the server replies. Staff only set
        // the flag here; their login id is saved after a successful reply in RequestPost.
        if (cbRememberMe.isChecked()) {
            if (appSession.getUserType().equals("staff_member")) {
                setToggle(true);
            } else {
                loginDetailsEditor.putString("email", email);
                loginDetailsEditor.putString("password", "");
                loginDetailsEditor.putString("mobile_number", mobile_number);
                loginDetailsEditor.putBoolean("remember_me", true);
                loginDetailsEditor.commit();
            }
        } else {
            if (appSession.getUserType().equals("staff_member")) {
                setToggle(false);
            } else {
                loginDetailsEditor.putString("email", "");
                loginDetailsEditor.putString("password", "");
                loginDetailsEditor.putString("mobile_number", "");
                loginDetailsEditor.putBoolean("remember_me", false);
                loginDetailsEditor.commit();
            }
        }
        // The request is sent only when the session holds the URL config with a result; if either
        // is null, nothing is sent and no message is shown. The endpoint is the web service
        // directory with "login" appended.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null)
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "login");
        } else {// if internet is not working
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        }
    }

    // to check all the edit text are filled properly ....
    boolean isValid() {
        // Checks run in order: username, then password, then token. The first failure shows a
        // dialog, focuses the bad field and returns false.
        if (email != null && !email.equals("")) {// to verify valid mobile and email
            if (!validEmail(email)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email_mob_number), getString(R.string.ok), false);
                etEmail.requestFocus();
                return false;
            }
        } else {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_your_email_mob_number), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        }
        if (password != null && !password.equals("")) {
        } else {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_password), getString(R.string.ok), false);
            etPassword.requestFocus();
            return false;
        }
        // A missing token shows a dialog but still returns true, so login goes on. The field is
        // reloaded from the session, and RequestPost refreshes it again.
        if (notificationId == null || notificationId.equals("")) {// to get notification Id
            notificationId = appSession.getFCMToken();
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.notificationid_validation), getString(R.string.ok), false);
        }
        return true;
    }

    private void getRememberMe() {
        // Restores the staff login id and password from AppSession. setRememberedLogin stores an
        // empty password, so only the id normally comes back.
        if (appSession.isRememberMe()) {
            cbRememberMe.setChecked(true);
            etEmail.setText(appSession.getLoginId());
            etPassword.setText(appSession.getPassword());
        } else {
            cbRememberMe.setChecked(false);
        }
    }

    /**
     * Creates an AppSession if none exists yet, then stores the checkbox state as the staff
     * remember-me flag.
     */
    private void setToggle(boolean check) {
        if (appSession == null) {
            appSession = new AppSession(getActivity());
        }
        if (check) {
            appSession.setRememberMe(true);
        } else {
            appSession.setRememberMe(false);
        }
    }

    /**
     * Writes the staff login id and password into AppSession, creating the session first if
     * needed. getRememberMe reads them back on the next visit when the flag is set.
     */
    private void setRememberedLogin(String loginId, String password) {
        if (appSession == null) {
            appSession = new AppSession(getActivity());
        }
        appSession.setLoginId(loginId);
        appSession.setPassword(password);
    }
}
