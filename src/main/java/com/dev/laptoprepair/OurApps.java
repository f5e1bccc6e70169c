/*
 * Loads a list of apps from the server and opens the store page of the one the user taps.
 * onViewCreated resets page to 1, finds the views, styles the dashboard action bar and gives the
 * list a vertical layout manager. It then lets dispAppsList decide whether to call RequestPost.
 * RequestPost posts the page number to the web service directory plus "our_apps". On success its
 * callback fills ourAppsDTO and installs a new OurAppsAdapter, whose item clicks read that same
 * list by position to build the store link. The host activity must be a DashboardActivity, because
 * the toolbar setup casts to it.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.MyOrdersAdapter;
import com.dev.laptoprepair.Adaptor.OurAppsAdapter;
import com.dev.laptoprepair.dto.MyOrdersDto;
import com.dev.laptoprepair.dto.OurAppsDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OurApps extends BaseFragment implements AppConstants {
    private ImageView ivLogoHome;
    RecyclerView recyclerView;
    AppSession appSession;
    Context context;
    Utilities utilities;
    String UsrId;
    /**
     * Sent as the "page" parameter; it is reset to 1 on each view creation and is not changed
     * anywhere else in this class.
     */
    private int page = 1;
    List<MyOrdersDto> myOrdersDto = new ArrayList<>();
    MyOrdersAdapter myOrdersAdapter;
    List<MyOrdersDto> myRequestList;
    private LinearLayoutManager mLayoutManager;
    /**
     * Gate for the scroll listener: a request starts only while this is true, and the listener
     * sets it to false before requesting, so later scroll events skip the request while it stays
     * false.
     */
    boolean isLoading = true;
    /**
     * Null until the first successful response, then replaced as a whole by each one; item clicks
     * index into it by position.
     */
    List<OurAppsDTO> ourAppsDTO;
    private TextView tvTBtitle;
    private ProgressDialog pdialog;

    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_orders, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reset before any request, so a recreated view asks for the first page again.
        page = 1;
        // Must be set before Utilities and AppSession are built from it; initToolbar also casts it
        // to DashboardActivity.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // initView must run before initrecyclerView, because it finds the RecyclerView that the
        // layout manager is set on, and both must finish before the request whose callback sets
        // the adapter.
        initView(view);
        initToolbar();
        initrecyclerView();
        dispAppsList();
    }

    private void initView(View view) {
        utilities.showAds(view);
        // Looked up in the activity's layout, not in this fragment's inflated view.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);

        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
    }

    private void initToolbar() {
        // Throws ClassCastException if the hosting activity is not a DashboardActivity.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createMenuButton("Our Apps");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(
                R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initrecyclerView() {
        myRequestList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A single vertical column, one app per row.
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void dispAppsList() {
        // Without network an OK dialog is shown; with network but no stored URL configuration
        // nothing happens, since the request URL is built from it.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                RequestPost();
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // The item's url value is passed on as the package id of the store link.
            try {
                openStorePage(ourAppsDTO.get(position).getUrl());

            } catch (Exception e) {
                // Any failure, such as a null list before the first response or a position out of
                // range, is only printed, so the tap does nothing.
                e.printStackTrace();
            }

        }

        @Override
        public void onItemClicked(View view, Object object) {

        }
    };

    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {


        }

        @Override
        public void onItemClicked(View view, Object object) {

        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens PurchaseHardware, though onCreateOptionsMenu hides this item.
        if (id == R.id.add_req) {
            showFragment(new PurchaseHardware(), "PurchaseHardware");
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared drawer menu is inflated and then three of its items are hidden.
        inflater.inflate(R.menu.my_drawer, menu);
        MenuItem item = menu.findItem(R.id.add_req);
        item.setVisible(false);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Example: with 10 items, 4 visible children and the first visible at position 6, 4 +
            // 6 = 10 >= 10, so a request starts. Lists under 10 items never trigger it, and a
            // position of -1 (no items laid out) is rejected.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

            // Load the next page once the end of the list is reached
            if (isLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
                isLoading = false;
                RequestPost();
            }
        }
    };

    public void RequestPost() {

        // Raw map, so the page number is sent as a string such as "1".
        Map params = new HashMap();
        params.put("page", "" + page);

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if "success" is missing; that is caught below
                    // and only printed, leaving the list as it was.
                    if (jsonObject.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        // A TypeToken carries the generic list type, which a plain class literal
                        // cannot express.
                        ourAppsDTO = gson.fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<OurAppsDTO>>() {
                        }.getType());

                        // A fresh adapter replaces the whole list on each response instead of
                        // appending to it.
                        OurAppsAdapter ourAppsAdapter = new OurAppsAdapter(ourAppsDTO, getActivity(), onItemClickCallback);
                        recyclerView.setAdapter(ourAppsAdapter);

                    } else {
                        utilities.dialogOK(context, "", jsonObject.getString("message"),
                                "Ok", false);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // Requires appSession.getUrls().getResult() to be non-null; dispAppsList checks this, and
        // any other caller must check it too.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "our_apps", onTaskCompleted, params, true);
    }

    /**
     * The packageName is the app's package id, appended to both store URLs.
     */
    private void openStorePage(String packageName) {

        // The outer catch also covers the web fallback failing, so such a failure is only printed;
        // a null package name becomes the text "null" in the URL.
        try {

            // Open the store app, falling back to the web store if it is not installed
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
