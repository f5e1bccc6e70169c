/*
 * Lets a user request a password reset by mobile number: it reads the country dial code and
 * number, checks the number is not blank and, if the network is up and the session holds a URL
 * set, posts both with the session's user type to the "forgot-password" endpoint. forgotPassword
 * copies the inputs into the shared country_code and mobile_no fields before validating. The reply
 * listener later reads mobile_no again, so those fields carry the submitted values from the click
 * to the reply. A reply whose "success" is "true" opens ResetPassword with the number; any other
 * reply shows the server's message, and an unparsable one shows a server-error dialog.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseFragment implements View.OnClickListener, AppConstants {
    Context context;
    AppSession appSession;
    Utilities utilities;
    private EditText etMobile;
    private EditText etCountryCode;
    private EditText etEmail;
    private Button bForgotPwd;
    private TextView tvTBtitle;
    String type;
    /**
     * Both start empty and are overwritten from the inputs on every submit; RequestPost sends
     * whatever they hold at the moment it is called.
     */
    String country_code = "";
    String mobile_no = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity doubles as the context; initToolbar casts it to SplashActivity, so
        // this screen only works inside that activity.
        context = getActivity();

        // utilities must be set before initView, which asks it for the default dial code to
        // prefill.
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();

    }
    private void initView(View v) {
        etMobile = v.findViewById(R.id.et_mobileNo_forgotpwd);
        etCountryCode = v.findViewById(R.id.et_countrycode_forgotpwd);
        // The prefilled dial code can still be edited; the trimmed field text, not this default,
        // is what gets posted.
        etCountryCode.setText(utilities.getCountryDialCode());
        bForgotPwd = v.findViewById(R.id.b_forgotpwd);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        bForgotPwd.setTypeface(tf);
        bForgotPwd.setOnClickListener(this);
    }
    private void initToolbar() {
        // Casting to SplashActivity throws ClassCastException if the fragment is hosted anywhere
        // else.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_forgot_password),false);
        ColorDrawable colorDrawable = new ColorDrawable();
        // A transparent bar background lets the screen's own layout show through behind the back
        // button.
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * If the session has no URL set, nothing is sent and no message is shown; only a missing
     * network produces a dialog.
     */
    private void forgotPassword() {
        mobile_no = etMobile.getText().toString().trim();
        country_code = etCountryCode.getText().toString().trim();
        if(isValid()){
            if (utilities.isNetworkAvailable()) {
                if(appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    // The base directory and path are joined with no separator added, so the
                    // directory must already end with a slash.
                    String url = appSession.getUrls().getResult().getWebServiceDirectory()+"forgot-password";
                    RequestPost(url);
                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    }
    /**
     * Checks only that the trimmed number is non-empty, so "   " fails and "12" passes; the
     * number's format is not checked here.
     */
    private boolean isValid() {
        boolean valid = true;

        if(mobile_no.equals("") || mobile_no == null){
            valid = false;
            utilities.dialogOK(context, "", getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            etMobile.requestFocus();
        }
        return valid;
    }
    @Override
    public void onClick(View view) {

        try {
            // Any failure hiding the keyboard is logged and ignored so the submit still goes
            // ahead.
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        forgotPassword();
    }

    /**
     * The request is sent asynchronously; this method returns at once and the listener runs when
     * the reply arrives.
     */
    public void RequestPost( String url) {
        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    // If the reply has no "success" key, getString throws JSONException and the
                    // catch below shows the server-error dialog.
                    if(object.getString("success").equals("true")) {
                        Bundle bundle = new Bundle();
                        // ResetPassword reads the number under the key "mobile_number"; it is the
                        // value captured at submit time.
                        bundle.putString("mobile_number",mobile_no);
                        ResetPassword resetPassword = new ResetPassword();
                        resetPassword.setArguments(bundle);
                        // The fragment is added to the back stack, so Back returns to this screen
                        // with its fields intact.
                        replaceFragmentWithBack(R.id.container, resetPassword, "ResetPassword", "ForgotPassword");


                    } else {
                        utilities.dialogOK(context, "", object.getString("message"), getString(R.string.ok), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }

            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("country_code", country_code);
        map.put("mobile_number", mobile_no);
        // The user type comes from the session, not from this screen.
        map.put("user_type", appSession.getUserType());

        HttpRequestHandler requestHandler = new HttpRequestHandler();
        requestHandler.makeServerRequest(Request.Method.POST, context, url, listener, map, true);

    }

    /**
     * This variant also checks the number's format with isMobileNoValid and shows a cancelable
     * "Sending ..." progress dialog before it posts.
     */
    private void attemptForgotPwd() {

        country_code = etCountryCode.getText().toString().trim();
        mobile_no = etEmail.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;


        if (mobile_no == null || mobile_no.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            focusView = etEmail;
            cancel = true;
        } else if (!utilities.isMobileNoValid(mobile_no)) {
            utilities.dialogOK(context, getString(R.string.validation_title),
                    getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            focusView = etEmail;
            cancel = true;
        }

        // A failed check only moves focus; the dialog has already told the user which check
        // failed.
        if (cancel) {
            focusView.requestFocus();
        } else {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Sending ...");
            dialog.setCancelable(true);
            dialog.show();
            if (utilities.isNetworkAvailable()) {
                if(appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    String url = appSession.getUrls().getResult().getWebServiceDirectory()+"forgot-password";
                    RequestPost(url);
                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    }



}
