/*
 * Shows the staff user's notifications as a paged list and opens the matching task or request
 * detail when one is tapped. onViewCreated sets up the views, toolbar and scroll listener, then
 * loads page 1 through getNotification. The scroll listener asks for further pages once the last
 * row comes into view. getNotification sends the page number to the server's notifications
 * endpoint, and its callback either replaces the shared notificationDTOList (page 1) or appends to
 * it, then advances page. The isLoading flag and the page counter are shared by the scroll
 * listener and the callback, and stop scrolling from starting another page request until the one
 * it started has ended.
 */
package com.dev.laptoprepair.staff;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.NotificationAdapterStaff;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.BaseUrlTask;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.dto.NotificationDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffNotificationList extends BaseFragment implements AppConstants {

    RecyclerView recyclerView;
    Context context;
    List<MyRequestDto> myRequestList;
    private TextView tv_no_record;
    Utilities utilities;
    AppSession appSession;
    NotificationAdapterStaff notificationAdapterStaff;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapter: a page-1 result clears and refills it, later pages append to
     * it, and item clicks read rows from it by adapter position.
     */
    List<NotificationDTO> notificationDTOList = new ArrayList<>();
    /**
     * Paging gate: while true, reaching the end of the list may request another page. It is
     * cleared before a request and set back once that request has ended, or was not sent.
     */
    boolean isLoading = true;
    /**
     * Next page to request. It starts at 1 and goes up by one only after a response with success
     * "true" and a parsed result, so page 1 is the only page that rebuilds the adapter.
     */
    private int page = 1;

    List<HashMap<String, String>> statusList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.notification_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // initView must run before initrecyclerView, because the latter registers the scroll
        // listener on the RecyclerView that initView looks up.
        initView(v);
        initToolbar();

        initrecyclerView();
        // Reset so that the load below asks for page 1 and its result replaces the list instead of
        // appending to it.
        page = 1;
        getNotification();
    }

    private void initView(View v) {

        utilities.showAds(v);
        tv_no_record = v.findViewById(R.id.tv_no_record);
        recyclerView = v.findViewById(R.id.recyclerView_myrequest);
    }

    private void initToolbar() {

        // The host activity is cast to StaffHome, so this fragment must be shown inside a
        // StaffHome or a ClassCastException is thrown.
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createMenuButton("NOTIFICATION");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers this fragment as a contributor to the options menu; setting it in onCreate
        // makes it hold before the menu is first built.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    private void initrecyclerView() {

        myRequestList = new ArrayList<>();
        // The layout manager is kept in a field because the scroll listener reads its child count,
        // item count and first visible position.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            // load the next page once the end of the list is reached
            if (isLoading) {
                // Example: with 10 rows loaded, the first visible row at position 4 and 6 rows on
                // screen, 6 + 4 >= 10, so the next page is requested. A first page of fewer than
                // 10 rows never triggers paging, and a first position of -1 (no rows laid out) is
                // excluded.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount
                        && pastVisibleItems >= 0
                        && totalItemCount >= 10) {
                    // The gate is closed before the request so that further scroll events while it
                    // runs do not send the same page again.
                    isLoading = false;
                    getNotification();
                }
            }

        }
    };

    public void getNotification() {

        HashMap<String, String> params = new HashMap<>();
        // The page number is sent as a string; the field keeps this value during the request and
        // is only advanced in the callback.
        params.put("page", "" + page);

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("test_problems", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Any "success" value other than the string "true" goes to the else branch. A
                    // missing key or unparsable response throws JSONException, which only reopens
                    // the gate.
                    if (jsonObject.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);

                        Type type = new TypeToken<ArrayList<NotificationDTO>>() {
                        }.getType();
                        // Gson turns the "result" array into NotificationDTO objects. If it yields
                        // null, neither page nor isLoading changes, so scrolling requests no
                        // further pages.
                        List<NotificationDTO> notificationList = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), type);

                        if (notificationList != null) {

                            // A page-1 result replaces whatever was loaded and builds a new
                            // adapter over notificationDTOList, which also covers a reload after
                            // the view is recreated.
                            if (page == 1) {

                                if (!notificationDTOList.isEmpty()) {
                                    notificationDTOList.clear();
                                }
                                notificationDTOList.addAll(notificationList);
                                notificationAdapterStaff = new NotificationAdapterStaff(notificationDTOList, context, onItemClickCallback);
                                recyclerView.setAdapter(notificationAdapterStaff);
                                isLoading = true;
                                page++;
                            } else {
                                // Later pages are appended to the same list the adapter was built
                                // over, and notifyDataSetChanged redraws it. This relies on an
                                // adapter created by an earlier page-1 response.
                                page++;
                                isLoading = true;
                                notificationDTOList.addAll(notificationList);
                                notificationAdapterStaff.notifyDataSetChanged();
                            }

                        }

                    } else {
                        // The no-record text replaces the list only when nothing is loaded, so a
                        // failed later page keeps the rows already shown.
                        if (notificationDTOList.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                        }
                        isLoading = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoading = true;
                }

            }
        };

        // Without a network, the dialog is shown and no request is made. The gate is reopened so a
        // later scroll can try again.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            isLoading = true;
        } else {

            // A missing session URL object or result, or an empty service directory, leaves no
            // base address to call. In that case a BaseUrlTask is started to fetch it, the user is
            // told to check the connection, and this page is not requested.
            if (appSession.getUrls() == null
                    || appSession.getUrls().getResult() == null
                    || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                BaseUrlTask baseUrlTask = new BaseUrlTask(getActivity(), false);
                baseUrlTask.execute("https://api.example/service/base_url", "", appSession.getLanguage());
                utilities.dialogOK(getActivity(), "",
                        getResources().getString(R.string.check_connection),
                        getString(R.string.ok), false);
                isLoading = true;
            } else {
                // Notifications are fetched with a PUT to the service directory plus
                // "notifications"; the reply is handled by onTaskCompleted above.
                new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, appSession.getUrls().getResult().getWebServiceDirectory() + "notifications",
                        onTaskCompleted, params, true);
            }
        }
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            // position indexes notificationDTOList. The task id is checked first, so a
            // notification with both ids opens the task detail, and one with neither does nothing.
            if (notificationDTOList.get(position).getTask_id() != null) {

                Log.i(getClass().getName(), "notification 1 task id " + notificationDTOList.get(position).getTask_id());

                Bundle bundle = new Bundle();
                // The ids are passed as strings, together with the notification id and a
                // read_notification flag of "true".
                bundle.putString("task_id", "" + notificationDTOList.get(position).getTask_id());
                bundle.putString("notification_id", "" + notificationDTOList.get(position).getNotificationId());
                bundle.putString("read_notification", "true");

                StaffTaskDetail staffTaskFragment = new StaffTaskDetail();
                staffTaskFragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, staffTaskFragment, "StaffTaskDetail", "StaffNotificationList");

            } else if (notificationDTOList.get(position).getRequest_id() != null) {

                Log.i(getClass().getName(), "notification 2 requestId " + notificationDTOList.get(position).getRequest_id());

                Bundle bundle = new Bundle();
                bundle.putString("request_id", "" + notificationDTOList.get(position).getRequest_id());
                bundle.putString("notification_id", "" + notificationDTOList.get(position).getNotificationId());
                bundle.putString("read_notification", "true");

                Fragment requestDetail = new StaffRequestDetail();
                requestDetail.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, requestDetail, "StaffRequestDetail", "StaffNotificationList");
            }
        }

        // Clicks delivered with an object are ignored; this list acts only on the position
        // overload above.
        @Override
        public void onItemClicked(View view, Object obj) {
        }
    };
}
