/*
 * Fetches a list of service sub-categories from the server and shows it in a RecyclerView. Once
 * the view exists, it finds the toolbar, drawer and logo in the host activity, sets up the action
 * bar with a back button, and sets up the list. It then POSTs type=service to the "sub-categories"
 * endpoint, whose base comes from the session URLs. A reply whose "success" is "true" is parsed by
 * Gson into SubCategoryDto, and its result goes into a new ServiceAppleAdapter. The newest request
 * queue is kept in a field so onDestroyView can stop it.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.Adaptor.ServiceAppleAdapter;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApple extends Fragment implements AppConstants {

    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView tvTBtitle;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView ivLogoHome;
    SubCategoryDto subCategoryDto;
    List<SubCategoryDto> subCategoryList;
    ServiceAppleAdapter serviceAppleAdapter;
    Context context;
    String type;
    Utilities utilities;
    AppSession appSession;
    /**
     * Each RequestPost replaces this reference, so onDestroyView can only stop the queue made by
     * the latest call.
     */
    RequestQueue requestQueue;

    Bundle bundle;


    /**
     * Given to every ServiceAppleAdapter built in RequestPost, which reports item clicks through
     * it.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

        }
        @Override
        public void onItemClicked(View view, Object item) {

        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.service_apple, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is kept as context because the async callbacks below use it after this
        // method returns.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // Order matters: initrecyclerView needs the recyclerView found by initView, and
        // dispServiceList needs utilities and appSession, which are set just above.
        initView(view);
        initToolbar();
        initrecyclerView();
        dispServiceList();
    }

    private void initView(View v) {
        // The toolbar, drawer and navigation view live in the host activity's layout, not in this
        // fragment's view, so they are found through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = toolbar.findViewById(R.id.toolbar_title_dashboard);
        drawer = getActivity().findViewById(R.id.drawer_layout);
        navigationView = getActivity().findViewById(R.id.nav_view);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = v.findViewById(R.id.recyclerView_apple);
    }


    private void initToolbar() {
        // Both casts assume the host is DashboardActivity; any other host throws
        // ClassCastException here.
        final ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_select_brand));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initrecyclerView() {

        subCategoryList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // A fixed size lets RecyclerView skip a full relayout of itself when the adapter's items
        // change.
        recyclerView.setHasFixedSize(true);
    }

    private void dispServiceList() {
        // There are three outcomes: with no network, a dialog is shown; with missing session URLs
        // or result, nothing happens and no message appears; otherwise a request is sent. The
        // endpoint name is appended to the directory string exactly as it is, so any separator
        // must already be in that value.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() == null
                    || appSession.getUrls().getResult() == null) {
            } else {
                RequestPost(appSession.getUrls().getResult()
                        .getWebServiceDirectory() + "sub-categories");
            }
        } else {
            utilities.dialogOK(context, "",
                    context.getResources().getString(R.string.network_error), "ok", false);

        }
    }

    public void RequestPost(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Subcategories_service", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString turns a JSON boolean true into "true", so both forms pass.
                            // A missing key throws JSONException, which is only printed below. Any
                            // other value leaves the list empty without any message.
                            if (jsonObject.getString("success").equals("true")) {
                                Gson gson = new Gson();
                                // The body is parsed twice: once by org.json just to read the
                                // flag, then by Gson into the full DTO.
                                subCategoryDto = gson.fromJson(response.toString(), SubCategoryDto.class);

                                // Each successful reply builds a new adapter and swaps it in,
                                // instead of updating the old one.
                                serviceAppleAdapter = new ServiceAppleAdapter(subCategoryDto.getResult(), context, onItemClickCallback);
                                recyclerView.setAdapter(serviceAppleAdapter);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Once the fragment is detached, getActivity() can return null, and the
                        // Toast would then have no valid context.
                        if (!isAdded()) return;

                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "service");
                return params;
            }

        };
        // Each call creates its own request queue, stopped when the view is destroyed.
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the cases where no request was made, such as no network or missing
        // URLs. Stopping halts the dispatch threads, so callbacks still waiting are not delivered
        // to a destroyed view.
        if (requestQueue != null) requestQueue.stop();
    }
}
