/*
 * Shows either the About Us text or the terms and conditions on one screen, chosen by the "status"
 * argument read in onCreate. onViewCreated builds the view, then the toolbar, then the data, so
 * the text view exists before getData writes to it. About Us text is fetched from the server
 * through RequestGet, whose listener later fills that same text view. The terms are set directly
 * from AppSession or from bundled strings, with no request. The host activity must be a
 * DashboardActivity, because the toolbar setup casts to it.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.AboutUsDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Fragment implements AppConstants {
    Utilities utilities;
    private ImageView ivLogoHome;
    private ImageView ivAboutUs;
    private TextView tvAboutUs;
    private TextView tvTBtitle;
    Context context;
    AppSession appSession;
    // "1" shows About Us, anything else shows the terms and conditions
    String status = "";
    AboutUsDto aboutUsDto;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, status stays "". Every comparison with "1" then fails, so the screen
        // falls through to the terms branch.
        Bundle args = getArguments();
        if (args != null) {
            status = args.getString("status");

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is stored as context before Utilities and AppSession are built from it;
        // initView and getData rely on all three.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        getData();
    }


    private void initView(View view) {
        utilities.showAds(view);
        // The logo is looked up in the activity's layout, not in this fragment's view. It is made
        // visible only for About Us.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        if (status.equals("1")) {
            ivLogoHome.setVisibility(View.VISIBLE);
        } else {
            ivLogoHome.setVisibility(View.GONE);
        }
        tvAboutUs = view.findViewById(R.id.tv_aboutus);
        ivAboutUs = view.findViewById(R.id.iv_aboutus);
    }

    private void initToolbar() {
        // Both context and getActivity() are cast to DashboardActivity here, so hosting this
        // fragment in any other activity throws ClassCastException.
        ActionBar mToolbar = ((DashboardActivity) context).getSupportActionBar();
        mToolbar.show();
        if (status.equals("1")) {
            ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_about_us));
        } else {
            ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.term_cond));
        }
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        mToolbar.setBackgroundDrawable(colorDrawable);
        mToolbar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        mToolbar.setDisplayShowTitleEnabled(false);
    }

    // The terms need no request: they come from the session, or from the bundled strings when the
    // session holds no URLs.
    private void getData() {
        // Network is required only for About Us. With status "1" and no network, the network-error
        // dialog is shown. With status "1", a network and URLs, the about-us request is sent. With
        // status "1", a network and no URLs, the outer test passes but the inner one fails, so
        // nothing is set. Any other status goes straight to the terms.
        if (utilities.isNetworkAvailable() || !status.equals("1")) {
            if (!status.equals("1") || (appSession.getUrls() != null && appSession.getUrls().getResult() != null)) {

                if (status.equals("1")) {
                    RequestGet(appSession.getUrls().getResult().getWebServiceDirectory() + "about-us", "1");
                } else {
                    // The session's user type picks the terms: "user" gets the user terms, and any
                    // other value gets the engineer/staff text.
                    if (appSession.getUserType().equals("user")) {
                        if (appSession.getUrls() != null) {
                            tvAboutUs.setText(appSession.getUrls().getUserTerms().getDescription());
                        } else {
                            tvAboutUs.setText(getResources().getString(R.string.terms_user));
                        }
                    } else {
                        if (appSession.getUrls() != null) {
                            tvAboutUs.setText(appSession.getUrls().getEngineerTerms().getDescription());
                        } else {
                            tvAboutUs.setText(getResources().getString(R.string.terms_staff));
                        }
                    }
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        }
    }


    /**
     * The status parameter shadows the field. getData always passes "1", so the response's result
     * is read as a plain string; any other value would read result as an object with a
     * description. The request is a PUT with an empty parameter map, so the text appears only when
     * the listener runs.
     */
    public void RequestGet(String URL, final String status) {
        OnTaskCompleted responseListener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("true")) {
                        if (status.equals("1")) {
                            tvAboutUs.setText(json.getString("result"));
                        } else {
                            JSONObject jsonObject = json.getJSONObject("result");
                            tvAboutUs.setText(jsonObject.getString("description"));
                        }
                    } else {
                        // A success value other than "true" shows the server's message.
                        // Unparseable JSON is only logged and leaves the text unchanged.
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        HashMap<String, String> mapParam = new HashMap<>();
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.PUT, context, URL, responseListener, mapParam, true);
    }
}
