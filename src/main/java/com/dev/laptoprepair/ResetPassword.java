/*
 * Shows a reset-password form that sets a new password for the mobile number passed in the
 * fragment's arguments, using a verification code. A tap on the submit button hides the keyboard,
 * reads the three fields, checks them in a fixed order, and checks the network and the stored URL
 * settings. It then posts the form to the "reset-forgot-password" service. A successful reply
 * opens a dialog that cannot be cancelled; its OK button clears the back stack and opens Login.
 * The host activity must be a SplashActivity, because the toolbar code casts to it.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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

public class ResetPassword extends BaseFragment implements View.OnClickListener, AppConstants {
    private EditText etNewPassword, etConfirmPassword,etOTP;
    private TextView tvOTP;
    /**
     * These three fields hold trimmed text that submitResetPassword fills just before isValid
     * reads them and RequestPost sends them.
     */
    String password = "";
    String confirmPassword = "";
    String verificationCode="";
    Utilities utilities;
    Context context;
    AppSession appSession;
    private AlertDialog.Builder alertDialog;
    private Button bSubmit;
    Bundle bundle;
    /**
     * Read from the "mobile_number" argument and sent as is. It stays null when there are no
     * arguments.
     */
    String mobile_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation, so mobile_no is set before any click can send a
        // request.
        bundle = getArguments();
        if (bundle != null) {
             mobile_no=bundle.getString("mobile_number");
        }
        return inflater.inflate(R.layout.reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context is set here, after the view exists. Because the click listener is attached only
        // afterwards in initView, every handler can rely on it.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
    }

    private void initView(View view) {
        etNewPassword = view.findViewById(R.id.et_password_resetpwd);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password_resetpwd);
        etOTP = view.findViewById(R.id.et_enter_otp);
        tvOTP = view.findViewById(R.id.tv_otp);
        bSubmit = view.findViewById(R.id.b_submit);
        bSubmit.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bSubmit.setOnClickListener(this);
    }

    private void initToolbar() {
        // Casting to SplashActivity throws ClassCastException if this fragment is hosted by
        // another activity.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_reset_password), false);

        ColorDrawable colorDrawable = new ColorDrawable();
        // A transparent action bar with no up arrow and no built-in title; the visible title comes
        // from createBackButton.
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // A failure to hide the keyboard is only logged, so submission still goes ahead.
        try {
            utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        submitResetPassword();
    }

    private void submitResetPassword() {
        // Fields are read on every click so that validation and the request use the current text.
        password = etNewPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        verificationCode=etOTP.getText().toString().trim();
        if (isValid()) {
            if (utilities.isNetworkAvailable()) {
                // If the session has no URL settings, nothing is sent and no message is shown.
                if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    // The URL is the service directory with the path appended, e.g. directory
                    // "base/" gives "base/reset-forgot-password".
                    RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "reset-forgot-password");
                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    }
    private void RequestPost(String resetPasswordUrl) {
        // Runs with the server reply. Only a "success" value whose text is exactly "true" counts
        // as success. Any other value shows the server's "message", and unparsable JSON or a
        // missing key shows the generic server error.
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        openProfile(jsonObject.getString("message"));
                    } else {
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "OK", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };

        // The form sends four fields. user_type comes from the session, not from this screen.
        Map<String, String> postParam = new HashMap<>();
        postParam.put("password", password);
        postParam.put("mobile_number", mobile_no);
        postParam.put("user_type", appSession.getUserType());
        postParam.put("mobile_verification_code", verificationCode);

        HttpRequestHandler requestHandler = new HttpRequestHandler();
        requestHandler.makeServerRequest(Request.Method.POST, context, resetPasswordUrl, listener, postParam, true);
    }

    /**
     * Checks run in order, and the first failure shows its dialog, focuses that field and returns
     * false. For example, password "abc" with an empty confirmation gives the confirm prompt,
     * while "abc" against "abd" gives the mismatch message. Both fields are trimmed, so "abc "
     * matches "abc".
     */
    private boolean isValid() {
        if (password.equals("")) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_password), getString(R.string.ok), false);
            etNewPassword.requestFocus();
            return false;
        } else if (confirmPassword.equals("")) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_confirm_password), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (!confirmPassword.equals(password)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_password_and_confirm_password_do_not_match), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        }
        else if (verificationCode.equals("")||verificationCode==null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_otp), getString(R.string.ok), false);
            etOTP.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Shows the server's success message. Because the dialog is not cancellable, OK is the only
     * way forward.
     */
    private void openProfile(String message) {
        alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so Login starts
                    // on an empty back stack.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Log.i(getClass().getName(), "stack count: " + fm.getBackStackEntryCount());
                }
                // Login replaces the content of R.id.container and is added with back-stack tags.
                replaceFragmentWithBack(R.id.container, new Login(), "Service", "Home");
            }
        });
        alertDialog.show();
    }
}
