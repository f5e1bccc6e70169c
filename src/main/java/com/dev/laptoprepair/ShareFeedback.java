/*
 * Lets the signed-in user type feedback and send it to the server's "send-feedback" endpoint. When
 * the view is created it shows ads, binds the form, fills in the user's name and profile picture
 * from AppSession, and sets the toolbar to show a menu button. A click on submit hides the
 * keyboard and reads the text. It then checks that the text is not empty, that the network is up
 * and that the session URLs exist, and POSTs the text through HttpRequestHandler. On success the
 * form is cleared, a confirmation dialog is shown and the content is replaced with Home.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.ProductListDto;
import com.dev.laptoprepair.dto.RatingTypeDto;
import com.dev.laptoprepair.dto.StaffListDto;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFeedback extends Fragment implements View.OnClickListener, AppConstants {


    private Button bSubmit;
    private EditText etProblem;
    private TextView tvName;
    private ImageView ivUser;
    Context context;
    Utilities utilities;
    /**
     * Holds the text read at submit time; isValid checks this field and sendFeedback sends it, not
     * the EditText.
     */
    String feedback = "";
    AppSession appSession;

    ProductListDto productListDto;
    SubCategoryDto serviceDto;
    StaffListDto staffListDto;
    RatingTypeDto ratingTypeDto;

    //arrays for product id and name
    ArrayList<String> productIDList;
    ArrayList<String> productList;


    //arrays for service id and name
    ArrayList<String> serviceIDList;
    ArrayList<String> serviceList;


    //arrays for staff id and name
    ArrayList<String> staffIDList;
    ArrayList<String> staffList;


    ArrayAdapter<String> providerIdAdaptor;
    /**
     * Built from ratingTypeList by getRatingType, with Android's standard spinner dropdown row
     * layout.
     */
    ArrayAdapter<String> ratingTypeAdapter;
    ArrayList<String> ratingTypeIdList; //arraylist for ratingtypeid

    ArrayList<String> ratingTypeList;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initView(view);
        initToolbar();

    }

    private void initView(View v) {
        utilities.showAds(v);
        etProblem = v.findViewById(R.id.et_submitprob);
        bSubmit = v.findViewById(R.id.b_submit);
        bSubmit.setOnClickListener(this);
        ivUser = v.findViewById(R.id.iv_requestpic);
        tvName = v.findViewById(R.id.tv_name);


        // This line and the next assume the session already holds a user and URLs; if either is
        // null, these calls throw when the view is built.
        tvName.setText(utilities.getUpperCaseFirstChar(appSession.getUser().getFirstName()));
        // The image URL is the session's user-image base joined directly to the profile picture
        // path. The image is resized to 100x100 and center-cropped. The logo is shown while it
        // loads and if loading fails.
        Picasso.with(context).load(appSession.getUrls().getResult().getUser() + appSession.getUser().getProfilePicture()).resize(100, 100).centerCrop().error(R.drawable.logo3x)
                .placeholder(R.drawable.logo3x).into(ivUser);


    }

    private void initToolbar() {
        final ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createMenuButton(getResources().getString(R.string.title_give_feedback));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // A failure to hide the keyboard is caught and printed, so the submission still goes
        // ahead.
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        submitFeedback();
    }
    private void submitFeedback() {
        feedback = etProblem.getText().toString();
        if (isValid()) {
            // There are three outcomes, as when the list loads: no network shows a dialog, missing
            // session URLs silently send nothing, and otherwise the request is made.
            if (utilities.isNetworkAvailable()) {
                if (appSession.getUrls() == null
                        || appSession.getUrls().getResult() == null) {
                } else {
                    sendFeedback(appSession.getUrls().getResult()
                            .getWebServiceDirectory() + "send-feedback"); // call service
                }
            } else {
                utilities.dialogOK(context, "",
                        context.getResources().getString(R.string.network_error), "ok", false);

            }
        }
    }


    /**
     * Builds two parallel lists. Index 0 holds the prompt "Select Rating Type" with the id "$$",
     * so position i in ratingTypeList matches the id at i in ratingTypeIdList. For example, two types
     * from the server give two lists of size 3.
     */
    private void getRatingType(String basicUrlService) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                // The reply can arrive after the fragment is detached, when getActivity() and
                // getString() would fail, so it is dropped then.
                if (!isAdded()) return;
                Log.i("test_problems", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        ratingTypeDto = gson.fromJson(result.toString(), RatingTypeDto.class);
                        ratingTypeList = new ArrayList<String>();
                        ratingTypeIdList = new ArrayList<>();
                        ratingTypeList.add("Select Rating Type");
                        ratingTypeIdList.add("$$");
                        for (int i = 0; i < ratingTypeDto.getResult().size(); i++) {
                            ratingTypeList.add(ratingTypeDto.getResult().get(i).getType());
                            // The id is stored as a string through toString() so it fits the
                            // string list kept parallel to the labels.
                            ratingTypeIdList.add(ratingTypeDto.getResult().get(i).getRatingTypeId().toString()); //add id from type
                        }


                        ratingTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, ratingTypeList);
                        Log.e("arraylist", ratingTypeList.toString());


                    } else {
                        // When "success" is anything other than "true", the server's "message"
                        // text is shown as it is.
                        utilities.dialogOK(getActivity(), "", jsonObj.getString("message"), getString(R.string.ok), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The request is sent with an empty parameter map, so the URL alone selects the data.
        Map<String, String> mParams = new HashMap<>();
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, basicUrlService, onTaskCompleted, mParams, true);
    }

    private boolean isValid() {
        // An empty string shows a dialog and puts focus back on the field. The text is not
        // trimmed, so input such as "  " passes and is sent.
        if (feedback.equals("") || feedback == null) {
            utilities.dialogOK(context, "", getString(R.string.please_provide_feedback), getString(R.string.ok), false);
            etProblem.requestFocus();
            return false;
        }
        return true;
    }

    private void sendFeedback(String basicUrlService) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                if (!isAdded()) return;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getString("success").equals("true")) {
                        // The form is cleared before the Home fragment replaces this one, so the
                        // field is empty if this fragment is shown again.
                        resetForm();
                        utilities.dialogOK(getActivity(), "", "Feedback has been given successfully", getString(R.string.ok), false);
                        Home frag = new Home();
                        showFragment(frag, "Request");
                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObj.getString("message"), getString(R.string.ok), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike getRatingType, an unreadable reply here also shows a server error
                    // dialog, so the user learns the submission did not succeed.
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }

        };
        Map<String, String> mParams = new HashMap<>();
        // The only form field sent is "feedback", holding the text exactly as typed.
        mParams.put("feedback", feedback);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, basicUrlService, onTaskCompleted, mParams, true);
    }


    private void resetForm() {
        etProblem.setText("");

    }

    private void showFragment(final Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.containerdashboard, fragment, tag);
        // commitAllowingStateLoss runs the transaction even after the activity's state has been
        // saved. The cost is that the switch to Home may be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
