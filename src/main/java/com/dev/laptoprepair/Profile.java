/*
 * Shows the signed-in user's profile in the dashboard and opens the edit screen from the menu.
 * After the view is created, it checks connectivity and the session's url config, then posts the
 * user type to the profile service. It parses the reply into a ShowProfileDto and copies its
 * fields into the views. The parsed object is kept in a field and later handed to EditProfile
 * through its arguments. The options menu hides the request and cart items and shows only edit
 * profile.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class Profile extends BaseFragment implements AppConstants {
    Context context;
    Utilities utilities;
    String address;
    ShowProfileDto showProfileDto;
    View view;
    AppSession appSession;
    String mobile;
    String email;
    private TextView tvFirstName;
    private TextView tvLastName;
    private TextView tvMobile;
    private TextView tvEmail;
    private TextView tvAddress;
    private ImageView ivProfilePic;
    private TextView tvState;
    private TextView tvCity;
    private TextView tvCountry;
    private TextView tvPincode;
    private TextView tvLandmark;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        // With no network a dialog appears; with a network but no url config, nothing is requested
        // and no dialog shows.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                showProfile();
            }

        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private void initView(View view) {
        utilities.showAds(view);
        tvFirstName = view.findViewById(R.id.tv_firstName);
        tvMobile = view.findViewById(R.id.tv_mobile_profile);
        tvEmail = view.findViewById(R.id.tv_email_profile);
        tvAddress = view.findViewById(R.id.tv_address_profile);
        ivProfilePic = view.findViewById(R.id.iv_profile);

    }

    private void setView() {

        // Each field is written only when present, so a null leaves the layout's default text.
        if (showProfileDto.getResult().getFirstName() != null) {
            tvFirstName.setText(utilities.getUpperCaseFirstChar(showProfileDto.getResult().getFirstName()));
        }

        if (showProfileDto.getResult().getMobileNumber() != null) {
            tvMobile.setText(showProfileDto.getResult().getMobileNumber());
            mobile=showProfileDto.getResult().getMobileNumber();
        }
        // An empty or missing email hides the label entirely instead of leaving a blank row.
        if (showProfileDto.getResult().getEmail() != null && !showProfileDto.getResult().getEmail().equals("")) {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(showProfileDto.getResult().getEmail());
            email=showProfileDto.getResult().getEmail();
        } else {
            tvEmail.setVisibility(View.GONE);
        }
        if (showProfileDto.getResult().getAddress() != null) {
            // The address is trimmed for display, while the log line records the untrimmed value.
            tvAddress.setText(showProfileDto.getResult().getAddress().trim());
            Log.i(getClass().getName(), showProfileDto.getResult().getAddress());
        }
        // The picture url joins the user base url and the file name with no separator, so the base
        // must end with one. The image is cropped to 90 by 90, and logo3x covers both loading and
        // failure.
        if(showProfileDto.getResult().getProfilePicture()!=null){
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getUser() +showProfileDto.getResult().getProfilePicture())
                    .resize(90, 90).centerCrop()
                    .error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(ivProfilePic);
        }

    }

    private void initToolbar() {
        // The cast assumes the host is DashboardActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_profile));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // showProfileDto is set only by a successful profile reply, so the edit screen opens only
        // once that reply has arrived.
        if (item.getItemId() == R.id.edit_profile && showProfileDto != null) {
            Bundle args = new Bundle();
            Fragment editprofile= new EditProfile();
            // The whole parsed reply is passed in serialized form under "obj", and the picture
            // name is also sent on its own under "image".
            args.putSerializable("obj", showProfileDto);
            args.putString("image",showProfileDto.getResult().getProfilePicture());
            editprofile.setArguments(args);
            replaceFragmentWithBack(R.id.containerdashboard, editprofile, "EditProfile", "Profile");
        }
        // Every item, handled here or not, still goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem bell = menu.findItem(R.id.add_req);
        MenuItem cart = menu.findItem(R.id.add_cart);
        MenuItem editProfile = menu.findItem(R.id.edit_profile);
        // Only the edit item stays visible, so it is the only entry this menu offers to
        // onOptionsItemSelected.
        bell.setVisible(false);
        cart.setVisible(false);
        editProfile.setVisible(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this flag the edit item would never be inflated for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    private void showProfile() {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // Reading "result" straight from the JSON throws if it is missing. The
                        // catch then skips setView and tells the user; a missing address is "".
                        JSONObject result = jsonObject.getJSONObject("result");
                        address=result.optString("address");
                        Gson gson = new Gson();
                        // Gson parses the full reply into the DTO before setView runs, since
                        // setView reads every field from it.
                        showProfileDto = gson.fromJson(response.toString(), ShowProfileDto.class);
                        setView();
                    } else {
                        // A reply whose success is not "true" shows the server's message field.
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure here shows a generic server error dialog, while
                    // ProductDetails only logs the same failure.
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        // Only the stored user's type is sent, so getUser() must return a user by this point.
        params.put("user_type",appSession.getUser().getUserType());
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // This reads the url config unchecked, relying on the check in onViewCreated before
        // showProfile is called.
        requestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "profile", listener, params, true);
    }



}
