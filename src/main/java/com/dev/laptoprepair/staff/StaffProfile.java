/*
 * Shows the logged-in staff member's profile in a fragment hosted by StaffHome. Once the view
 * exists, it checks connectivity and the stored service URLs, then posts the user type to the
 * profile endpoint. The JSON reply is parsed with Gson into a ShowProfileDto kept in a field, and
 * setView copies its values into the text and image views. The same DTO is passed to
 * StaffEditProfile when the edit menu item is tapped, so the editor only gets data after a
 * successful reply. Images are loaded with Picasso from session base URLs joined to file names
 * from the reply.
 */
package com.dev.laptoprepair.staff;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.ShowProfileDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffProfile extends BaseFragment implements AppConstants {
    /**
     * Holds the host activity, which initToolbar casts to StaffHome, so this fragment only works
     * inside that activity.
     */
    Context context;
    View view;
    private ImageView ivProfilePic, ivCard;
    private TextView tvFirstName, tvLastName, tvMobile, tvCity, tvAddress, tvCountry, tvState, tvPincode, tvLandmark, tvEmail;
    Utilities utilities;
    AppSession appSession;
    String address, mobile, email;
    /**
     * Stays null until a successful profile reply arrives; setView and the edit action both read
     * it.
     */
    ShowProfileDto showProfileDto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.staff_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // Views must be bound before showProfile, because its callback writes into them.
        initView(view);
        initToolbar();
        if (utilities.isNetworkAvailable()) {
            // The profile request needs the service URLs stored in the session
            if (appSession.getUrls() != null) {
                // If either the URLs or their result is null, no request is sent and the views
                // keep their layout defaults without any message.
                if (appSession.getUrls().getResult() != null) {
                    showProfile();
                }
            }
        } else {
            // Without a network the request is skipped and only this dialog appears.
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

    }

    private void initView(View view) {
        utilities.showAds(view);

        // Only these views are looked up, and setView writes to no others.
        ivCard = view.findViewById(R.id.iv_upload_image_submitprob);
        tvFirstName = view.findViewById(R.id.tv_firstName);
        tvMobile = view.findViewById(R.id.tv_mobile_profile);
        tvEmail = view.findViewById(R.id.tv_email_profile);
        tvAddress = view.findViewById(R.id.tv_address_profile);
        ivProfilePic = view.findViewById(R.id.iv_profile);
    }

    private void initToolbar() {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than StaffHome.
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createMenuButton(getResources().getString(R.string.title_profile));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the current DTO under key "obj", which is still null if the profile has not
        // loaded. It then swaps StaffEditProfile into R.id.container with back-stack tags, and the
        // event still falls through to super.
        if (item.getItemId() == R.id.edit_profile_staff) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("obj", showProfileDto);
            StaffEditProfile staffEditProfile = new StaffEditProfile();
            staffEditProfile.setArguments(bundle);

            replaceFragmentWithBack(R.id.container, staffEditProfile, "StaffEditProfile", "StaffProfile");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer_new, menu);
        // The shared menu resource also holds add_req, which is hidden here, so only the edit item
        // shows.
        menu.findItem(R.id.add_req).setIcon(R.drawable.calender).setVisible(false);
        menu.findItem(R.id.edit_profile_staff).setIcon(R.drawable.edit_white);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // on this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires showProfileDto and its result to be non-null. Each field is applied only when
     * present, so a missing value leaves that view unchanged.
     */
    private void setView() {
        if (showProfileDto.getResult().getFirstName() != null)
            tvFirstName.setText(utilities.getUpperCaseFirstChar(showProfileDto.getResult().getFirstName()));
        if (showProfileDto.getResult().getMobileNumber() != null) {
            tvMobile.setText(showProfileDto.getResult().getMobileNumber());
            mobile = showProfileDto.getResult().getMobileNumber();
        }
        if (showProfileDto.getResult().getEmail() != null) {
            email = showProfileDto.getResult().getEmail();
            // A non-empty email shows the view, while an empty string hides it.
            if ((!email.equals("") && email != null)) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(email);
            } else
                tvEmail.setVisibility(View.GONE);

        }
        if (showProfileDto.getResult().getAddress() != null) {
            // The displayed address is trimmed, but the log gets the raw value.
            tvAddress.setText(showProfileDto.getResult().getAddress().trim());
            Log.i(getClass().getName(), showProfileDto.getResult().getAddress());
        }

        if (showProfileDto.getResult().getProfilePicture() != null) {
            // The URL is plain concatenation, so base "img/" and name "a.png" give "img/a.png".
            // The image is resized to 100x100 and centre-cropped, with the logo as placeholder and
            // on error.
            Picasso.with(context).load(appSession.getUrls().getResult().getUser() + showProfileDto.getResult().getProfilePicture())
                    .resize(100, 100).centerCrop().
                    error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(ivProfilePic);
            Log.i("dfg", "sfsdfd>>" + appSession.getUrls().getResult().getUser() + showProfileDto.getResult().getProfilePicture());
        }
        // Unlike the profile picture, the photo ID is also skipped when it is an empty string.
        if (showProfileDto.getResult().getPhotoId() != null && !showProfileDto.getResult().getPhotoId().equals("")) {
            Picasso.with(context).load(appSession.getUrls().getResult().getStaffPhotoIdThumbnail() + showProfileDto.getResult().getPhotoId())
                    .resize(100, 100).centerCrop().error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(ivCard);
        }
    }

    private void showProfile() {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString turns a JSON boolean true into "true", so either a boolean or a
                    // string passes. Any other value shows the server's message instead.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        // If "address" is absent, getString throws, which skips the Gson parse and
                        // setView.
                        address = jsonResult.getString("address");
                        Gson gson = new Gson();
                        // The whole response is parsed, not just "result", because the DTO wraps
                        // the result object.
                        showProfileDto = gson.fromJson(response, ShowProfileDto.class);
                        setView();
                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing keys are only printed, and the views stay
                    // unchanged.
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> request = new HashMap<>();
        // The request body carries a single field, the session user's type.
        request.put("user_type", appSession.getUser().getUserType());
        // The endpoint is the session's web-service directory plus "profile", and the reply goes
        // to the callback above.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "profile", onTaskCompleted, request, true);
    }

}
