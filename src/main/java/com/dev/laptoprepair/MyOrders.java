/*
 * Shows a paged list of orders fetched from the server's "my-orders" endpoint and opens an order's
 * details when a row is tapped. onViewCreated sets up the views, toolbar and RecyclerView, then
 * dispOrdersList calls RequestPost, whose callback fills myOrdersDto and attaches or refreshes the
 * adapter. The scroll listener asks for the next page near the bottom of the list, gated by
 * isLoading. While the fragment is resumed, an "accepted_completed" broadcast resets page to 1 and
 * reloads the list. The page counter, the isLoading flag, the row list and the adapter are shared
 * by all of these paths.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.MyOrdersAdapter;
import com.dev.laptoprepair.dto.MyOrdersDto;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends BaseFragment implements AppConstants {
    List<MyOrdersDto> myRequestList;

    private BroadcastReceiver mReceiver;
    /**
     * Number of the next page to request. It is reset to 1 in onViewCreated and on each broadcast,
     * and goes up by one after each successful page.
     */
    private int page = 1;

    /**
     * Rows backing the adapter. The adapter and onItemClickCallback both hold this same list
     * object, so it is only ever cleared and refilled, never replaced.
     */
    List<MyOrdersDto> myOrdersDto = new ArrayList<>();

    /**
     * Created only when a page-1 response arrives; responses for later pages reuse it and call
     * notifyDataSetChanged.
     */
    MyOrdersAdapter myOrdersAdapter;
    RecyclerView recyclerView;
    /**
     * Host activity, assigned in onViewCreated; onResume and onPause use it to register and
     * unregister the receiver.
     */
    Context context;
    private ImageView ivLogoHome;
    Utilities utilities;
    AppSession appSession;
    String userId;
    private ProgressDialog pdialog;
    private TextView tvTBtitle;
    private LinearLayoutManager mLayoutManager;

    /**
     * Gate for the scroll-triggered request. It starts true, is cleared when a scroll request
     * fires and when the server reports no success, and is set back when a page arrives. While it
     * is false, scrolling sends nothing.
     */
    boolean isLoading = true;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * A new receiver is created and registered on each resume and unregistered in onPause, so
     * broadcasts reach this fragment only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("accepted_completed");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.i(getClass().getName(), "request_accept_completed");
                try {
                    // Resetting to page 1 sends the response down the replace branch, so the
                    // reload clears the old rows instead of appending duplicates below them.
                    page = 1;
                    RequestPost();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        context.registerReceiver(mReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that the most recent onResume stored in mReceiver.
        context.unregisterReceiver(mReceiver);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_orders, container, false);
    }

    /**
     * The order matters: context must be set before Utilities and AppSession are built, and
     * initView must find recyclerView before initrecyclerView configures it and the request's
     * callback attaches an adapter to it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reset so a recreated view loads again from the first page.
        page = 1;
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        initrecyclerView();
        dispOrdersList();
    }

    private void initView(View view) {
        utilities.showAds(view);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
    }

    private void initToolbar() {
        // Casts the host to DashboardActivity; any other host activity throws ClassCastException
        // here.
        final ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createMenuButton(getResources().getString(R.string.title_myorders));
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(cd);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Sets only the layout manager, animator and scroll listener; an adapter is attached later,
     * when the first page arrives.
     */
    private void initrecyclerView() {
        myRequestList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }


    /**
     * Requests the list only when the network is up and the session holds service URLs, because
     * RequestPost builds its address from appSession.getUrls().getResult(). When offline, a dialog
     * is shown and nothing is sent.
     */
    private void dispOrdersList() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null)
                RequestPost();
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.add_req) {

            showFragment(new PurchaseHardware(), "PurchaseHardware");

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the my_drawer menu but shows only add_req, with a plus icon, and hides the cart and
     * edit-profile items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer, menu);
        menu.findItem(R.id.add_req).setIcon(R.drawable.pluss);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * The position indexes myOrdersDto. A row with a null order id does nothing; otherwise its id
     * is passed as the string argument "order_id" to a new OrderDetails, which replaces the
     * dashboard container and adds a back-stack entry.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            if (myOrdersDto.get(position).getOrderId() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", myOrdersDto.get(position).getOrderId().toString());

                Fragment fragment = new OrderDetails();
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.containerdashboard, fragment, "OrderDetails", "MyOrders");
            }

        }

        @Override
        public void onItemClicked(View view, Object obj) {


        }
    };


    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {


        }

        @Override
        public void onItemClicked(View view, Object obj) {


        }
    };


    /**
     * Posts the current page number to "my-orders". On success page 1 replaces the shown rows and
     * attaches a fresh adapter, a later page is appended, and the page number advances.
     */
    public void RequestPost() {

        Map<String, String> strHashMap = new HashMap<>();
        // The page number is sent as text, for example "2".
        strHashMap.put("page", "" + page);

        final OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any success value that does not read "true" goes to the else branch. A
                    // missing key or malformed body throws JSONException, which is caught below
                    // and leaves the list and page unchanged.
                    if (jsonObject.getString("success").equals("true")) {

                        JSONArray jsonArrayResult = jsonObject.getJSONArray("result");

                        // Gson turns the "result" array into DTOs; the null check that follows
                        // skips the update if it yields null.
                        List<MyOrdersDto> myOrdersDtos = new Gson().fromJson(jsonArrayResult.toString(), new TypeToken<ArrayList<MyOrdersDto>>() {
                        }.getType());
                        if (myOrdersDtos != null) {
                            // The list is emptied and refilled in place rather than swapped,
                            // because onItemClickCallback indexes this same object. Page 1
                            // replaces the rows; a later page is added below them.
                            if (page == 1) {
                                if (!myOrdersDto.isEmpty()) {
                                    myOrdersDto.clear();
                                }
                                myOrdersDto.addAll(myOrdersDtos);
                                myOrdersAdapter = new MyOrdersAdapter(myOrdersDto, getActivity(), onItemClickCallback);
                                recyclerView.setAdapter(myOrdersAdapter);
                            } else {
                                myOrdersDto.addAll(myOrdersDtos);
                                myOrdersAdapter.notifyDataSetChanged();
                            }
                            // After page 1 is shown, page becomes 2, so the next scroll request
                            // fetches page 2. Setting isLoading back to true re-arms the scroll
                            // trigger.
                            page++;
                            isLoading = true;
                        }
                   } else {
                            // The server message is shown only when no rows are on screen, so a
                            // failed later page is silent. Clearing isLoading stops further scroll
                            // requests until a later successful load sets it again.
                            if (myOrdersDto.size() < 1) {
                                utilities.dialogOK(context, "", jsonObject.getString("message"), "Ok", false);
                            }
                        isLoading = false;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

    }
};


                // Posts the page parameter to the web service directory plus "my-orders";
                // onTaskCompleted handles the body.
                HttpRequestHandler httpReq = new HttpRequestHandler();
                        httpReq.makeServerRequest(
                        Request.Method.POST, context,
                        appSession.getUrls().getResult().getWebServiceDirectory() +"my-orders",
                        onTaskCompleted, strHashMap, true);


}


    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final int visibleItemCount = mLayoutManager.getChildCount();
            final int totalItemCount = mLayoutManager.getItemCount();
            final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

            {
                if (isLoading && ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0 && totalItemCount >= 10)) {
                    isLoading = false;
                    RequestPost();
                }


            }
        }
    };




    /**
     * Posts request_id and status to "cancel_request". On success it removes the row at pos and
     * refreshes the adapter; otherwise it toasts the server's message.
     */
    private void cancelRequest(String request_id, String status, int pos) {
        final OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("staffRequest", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "refresh ordertItemAdapter");
                        myOrdersDto.remove(pos);
                       myOrdersAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> strHashMap = new HashMap<>();
        strHashMap.put("request_id", request_id);
        strHashMap.put("status", status);

        HttpRequestHandler httpReq = new HttpRequestHandler();
        httpReq.makeServerRequest(
                Request.Method.POST, context,
                appSession.getUrls().getResult().getWebServiceDirectory() +"cancel_request",
                onTaskCompleted, strHashMap, true);
  }



}
