/*
 * Runs a four-box one-time-code screen for confirming a phone number. Each box takes one digit,
 * and focus moves forward as digits arrive; a shared one-character buffer decides when to advance
 * and when to hold focus. The verify button, the resend button and the change-number link each
 * gather the boxes into one code and post form fields to an endpoint under the session's web
 * service directory. Replies are read as JSON with "success" and "message" keys. On success the
 * stored user is updated, then staff members are sent back to SplashActivity with login cleared
 * and everyone else goes on to DashboardActivity.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification extends Fragment implements View.OnClickListener, AppConstants {
    Context context;
    AppSession appSession;
    Bundle bundle;
    private EditText etOne, etTwo, etThree, etFour;
    /**
     * Box values and their concatenation, filled in by getCode. They start empty, so isValid sees
     * "" if it runs before any read.
     */
    private String strOne = "", strTwo = "", strThree = "", strFour = "", strTotal = "";
    private String mobileNum = "";
    private Button bVerifyMobile;
    private Button bResend;
    private TextView tvTitle, tvChangeMobile, tvSetOTP;
    Utilities utilities;
    /**
     * mobile_no comes from the "mobile_number" argument and is the number sent on verify.
     * newMobile is set only by the change-number dialog's Send button, and reSend falls back to it
     * when no argument was given.
     */
    String mobile_no, newMobile;
    /**
     * One-character buffer shared by all four watchers. It holds at most the last digit accepted,
     * never the whole code; getCode reads the boxes themselves.
     */
    private StringBuilder sb;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Arguments are read here, before onViewCreated, because initView writes mobile_no into
        // the heading text.
        bundle = getArguments();
        if (bundle != null) {
            mobile_no = bundle.getString("mobile_number");
        }
        return inflater.inflate(R.layout.mobile_verification, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // context must be set first, since Utilities, AppSession and the toolbar cast all use it.
        // initView must run before verifiedCode because the watchers refer to the box fields.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initToolbar();
        initView(rootView);
        etOne.requestFocus();
        verifiedCode();

    }

    /**
     * Installs one watcher per box, all sharing sb. Every edit first empties sb; an accepted digit
     * refills it and moves focus on; a deletion leaves it empty, so focus stays put. Example:
     * typing 7 into box one sets sb to "7" and focuses box two. Typing 3 there clears sb, sets it
     * to "3" and focuses box three. Deleting that 3 clears sb, adds nothing, and keeps focus on
     * box two.
     */
    private void verifiedCode() {
        sb = new StringBuilder();
        etOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before any change, typing or deleting, so the check in onTextChanged always
                // starts from an empty buffer.
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Advance only when a digit was just accepted, meaning sb is empty and the box now
                // holds exactly one character; a deletion leaves the box empty and fails this
                // test.
                if (sb.length() == 0 & etOne.getText().length() == 1) {
                    sb.append(s);
                    etOne.clearFocus();
                    etTwo.requestFocus();
                    etTwo.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a deletion sb is still empty, so focus is held on this box rather than
                // moving ahead.
                if (sb.length() == 0) {
                    etOne.requestFocus();
                }
            }
        });
        etTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sb.length() == 0 & etTwo.getText().length() == 1) {
                    sb.append(s);
                    etTwo.clearFocus();
                    etThree.requestFocus();
                    etFour.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                    etTwo.requestFocus();
                }
            }
        });
        etThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same rule as the first two boxes; a digit here moves focus to the last box.
                if (sb.length() == 0 & etThree.getText().length() == 1) {
                    sb.append(s);
                    etThree.clearFocus();
                    etFour.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                    etThree.requestFocus();
                }
            }
        });

        etFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Last box: the digit is recorded, but there is no next box, so focus is not
                // moved.
                if (sb.length() == 0 & etFour.getText().length() == 1) {
                    sb.append(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The verify button follows only the last box. Clearing it leaves sb empty and
                // disables the button, and entering a digit enables it; edits in the other boxes
                // never change the button state.
                if (sb.length() == 0) {
                    etFour.requestFocus();
                    bVerifyMobile.setEnabled(false);
                } else {
                    bVerifyMobile.setEnabled(true);
                }

            }
        });
    }

    private void initView(View rootView) {
        etOne = rootView.findViewById(R.id.et_one);
        etTwo = rootView.findViewById(R.id.et_two);
        etThree = rootView.findViewById(R.id.et_three);
        etFour = rootView.findViewById(R.id.et_four);

        tvChangeMobile = rootView.findViewById(R.id.tv_change_mobileNo);
        tvTitle = rootView.findViewById(R.id.tv_heading_verification);
        bVerifyMobile = rootView.findViewById(R.id.b_verifyMobile);
        bResend = rootView.findViewById(R.id.b_resend);
        tvSetOTP = rootView.findViewById(R.id.tv_set_otp);
        tvSetOTP.setVisibility(View.GONE);
        tvChangeMobile.setOnClickListener(this);
        bVerifyMobile.setOnClickListener(this);
        bResend.setOnClickListener(this);
        tvTitle.setText("OTP has been sent to your mobile number " + mobile_no);
    }

    private void initToolbar() {
        // The host activity must be SplashActivity, or these casts throw ClassCastException when
        // the view is created.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_mobile_verification), false);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    @Override
    public void onClick(View v) {
        // A failure to hide the keyboard is only logged, so the click still reaches its handler
        // below.
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.b_verifyMobile:
                verifyMobileNumber();
                break;
            case R.id.b_resend:
                reSend();
                break;
            // The change-number link also demands a first digit, because changeMobileAPI sends the
            // entered code together with the new number.
            case R.id.tv_change_mobileNo:
                getCode();
                if (isValid()) {
                    changeMobileNumber();
                }
                break;
            default:
        }
    }

    /**
     * Copies the trimmed text of each box into the str fields and joins them. A blank box adds
     * nothing, so boxes 1, blank, 3, 4 give "134".
     */
    private void getCode() {
        strOne = etOne.getText().toString().trim();
        strTwo = etTwo.getText().toString().trim();
        strThree = etThree.getText().toString().trim();
        strFour = etFour.getText().toString().trim();
        strTotal = strOne + strTwo + strThree + strFour;

    }

    /**
     * Shows a non-cancelable dialog asking for the new number; only its Cancel button dismisses it
     * without a request.
     */
    private void changeMobileNumber() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_box_user_input, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInputDialogEditText = mView.findViewById(R.id.userInput);
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        // The text is taken as typed and kept in newMobile, so a later resend uses
                        // it when the screen was opened without a number argument.
                        newMobile = userInputDialogEditText.getText().toString();
                        changeMobileAPI(newMobile);
                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    private void changeMobileAPI(final String mobile) {
        // Boxes are read again here so the code sent matches any edits made while the dialog was
        // open.
        getCode();
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    // success is compared as the string "true"; any other value shows the server's
                    // message in a dialog and leaves the screen as it is.
                    if (success.equals("true")) {
                        UserDTO userDTO = appSession.getUser();
                        userDTO.setMobileNumber(mobile);
                        appSession.setUser(userDTO);

                        // Staff members have their login flag cleared, SplashActivity relaunched
                        // and the stored user removed. Other users are marked logged in and sent
                        // to the dashboard. finish() removes the host activity in both paths, so
                        // Back does not return here.
                        if (appSession.getUser().getUserType().equals("staff_member")) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            appSession.setLogin(false);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), SplashActivity.class);
                            startActivity(intent);
                            appSession.setUser(null);
                            getActivity().finish();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            appSession.setLoginUser(true);
                            //GoTo DashBoard
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            startActivity(intent);

                            getActivity().finish();
                        }
                    } else {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }

        };
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobile_number", mobile);
        mParams.put("mobile_verification_code", strTotal);
        Log.i("mobile", mobile);

        // The endpoint name is appended directly to the directory string taken from the session.
        final String url = appSession.getUrls().getResult().getWebServiceDirectory() + "change-mobile-number";
        HttpRequestHandler handler = new HttpRequestHandler();
        handler.makeServerRequest(Request.Method.POST,
                context, url, listener, mParams, true);
    }

    private void verifyMobileNumber() {
        getCode();
        if (isValid()) {
            // Without a network a dialog explains it. If the session has no URL configuration,
            // nothing is sent and no message is shown.
            if (utilities.isNetworkAvailable()) {
                if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    final String url = appSession.getUrls().getResult().getWebServiceDirectory() + "mobile-verification";
                    RequestPost(url);
                }
            } else
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Asks the server to send a new code. It shows the server's message in a dialog on success and
     * on failure alike, and leaves the boxes untouched.
     */
    private void reSend() {
        String num = null;
        // Prefer the number passed in the arguments; fall back to the number entered in the
        // change-number dialog.
        if (mobile_no == null) {
            num = newMobile;
        } else {
            num = mobile_no;
        }
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    } else {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }

        };
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobile_number", num);
        // Unlike verify, resend sends user type and country dial code but no code digits.
        mParams.put("user_type", appSession.getUserType());
        mParams.put("country_code", utilities.getCountryDialCode());
        Log.i("user type", appSession.getUserType());
        final String url = appSession.getUrls().getResult().getWebServiceDirectory() + "forgot-resend-code";
        HttpRequestHandler handler = new HttpRequestHandler();
        handler.makeServerRequest(Request.Method.POST, context, url, listener, mParams, true);
    }

    //Check Valid
    private boolean isValid() {
        // Only the first box is checked. A code like "1" with the other three boxes blank passes
        // and is sent as "1".
        if (strOne.equals("") || strOne == null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_otp), getString(R.string.ok), false);
            etOne.requestFocus();
            return false;
        }
        return true;
    }

    //Call API
    private void RequestPost(String URL) {
        // Parses the verify reply. On success the stored user is marked verified and then routed
        // the same way as after a number change.
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    if (success.equals("true")) {
                        UserDTO userDTO = appSession.getUser();
                        // The status is saved to the session before branching, so both the staff
                        // path and the dashboard path see a verified user.
                        userDTO.setMobile_verification_status("Verified");
                        appSession.setUser(userDTO);
                        if (appSession.getUser().getUserType().equals("staff_member")) {
                            appSession.setLogin(false);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            //GoTo SplashActivity
                            Intent intent = new Intent(getActivity(), SplashActivity.class);
                            startActivity(intent);
                            appSession.setUser(null);
                            getActivity().finish();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            appSession.setLoginUser(true);
                            //GoTo DashBoard
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobile_verification_code", strTotal);
        // The number sent is always the one from the arguments, not newMobile, even after a
        // change-number dialog.
        mParams.put("mobile_number", mobile_no);
        mParams.put("user_type", appSession.getUserType());
        Log.i("code", mobile_no + appSession.getUserType());
        HttpRequestHandler handler = new HttpRequestHandler();
        handler.makeServerRequest(Request.Method.POST, context, URL, listener, mParams, true);
    }

}
