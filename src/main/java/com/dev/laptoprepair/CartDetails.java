/*
 * Fragment that shows a cart summary before an order is placed. The delivery details come from the
 * fragment arguments in onCreate. Once the views exist, a POST to the "cart-item-list" service
 * fills the list and the total. The checkout button then posts a "create-order" request that is
 * built from those same cartItems and total plus the delivery fields. Because of this, checkout
 * uses whatever the last list response stored, and sends an empty id list and a zero total if no
 * list ever arrived.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CartListAdapter;
import com.dev.laptoprepair.Adaptor.CartListAdapterDetails;
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartDetails extends BaseFragment implements View.OnClickListener, AppConstants {

    View view;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView tvFirstName, tvAddress, tvMobile;
    public TextView tv_no_record;
    public TextView tvamountpayable;
    CartListAdapter cartListAdapter;
    Context context;

    String strCount = "";
    /**
     * Replaced as a whole by each successful list response; Checkout reads the cart id of every
     * entry from here.
     */
    ArrayList<CartItemListDTO> cartItems = new ArrayList<>();
    String authorization = "";
    String product_id = "";
    /**
     * Server-computed amount from the list response; it is shown in the payable label and sent as
     * the order's "total" parameter.
     */
    int total = 0;

    Utilities utilities;
    Menu menu;
    CartListAdapterDetails adapter;
    CartItemListDTO cartItemListDTO;
    AppSession appSession;

    /**
     * These defaults apply only when no arguments bundle is supplied, because a bundle without
     * these keys sets them to null.
     */
    String latitude = "0.0";
    String longitude = "0.0";

    String strName = "";
    String strMobileNumber = "";
    String strAddress = "";
    String strComment = "";
    String country_id = "";
    String state_id = "";
    String cities_id = "";
    String customerId = "";
    String txnAmount = "";
    String website = "";
    String mobileNumber = "";
    String emailId = "";

    CardView cv_totle;
    LinearLayout ll_checkout;
    Button bcheckout;

    /**
     * Copies the delivery details passed by the previous screen into fields before any view
     * exists, so initView can display them and Checkout can post them. Bundle.getString returns
     * null for an absent key, which replaces the empty-string default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            try {

                strName = bundle.getString("name");
                strMobileNumber = bundle.getString("mobile_number");
                strAddress = bundle.getString("address");
                strComment = bundle.getString("comment");
                latitude = bundle.getString("latitude");
                longitude = bundle.getString("longitude");
                country_id = bundle.getString("country_id");
                state_id = bundle.getString("state_id");
                cities_id = bundle.getString("city_id");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.cart_details1, container, false);

        return view;

    }

    /**
     * Context, Utilities and AppSession are set here before initView and initToolbar, since both
     * use them. The list request is sent only when the session holds a URL result whose service
     * directory can prefix the endpoint; otherwise a network-error dialog is shown and nothing is
     * fetched.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initView();

        initToolbar();

        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {

            RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "cart-item-list");

        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }


    }

    /**
     * Fills the name, address and mobile views from the fields set in onCreate, so it must run
     * after onCreate. The checkout button is the only view given this fragment as its click
     * listener.
     */
    private void initView() {

        utilities.showAds(view);
        tvFirstName = view.findViewById(R.id.tv_firstName);
        tvAddress = view.findViewById(R.id.tv_emails_);
        tvMobile = view.findViewById(R.id.tv_mobile_);

        tvFirstName.setText(strName);
        tvAddress.setText(strAddress);
        tvMobile.setText(strMobileNumber);

        cv_totle = view.findViewById(R.id.cv_totle);
        ll_checkout = view.findViewById(R.id.ll_checkout);

        recyclerView = view.findViewById(R.id.rv_card);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);

        bcheckout = view.findViewById(R.id.b_checkout);
        bcheckout.setOnClickListener(this);

        tvamountpayable = view.findViewById(R.id.tv_amount_payable);

        tv_no_record = view.findViewById(R.id.tv_no_record);

    }

    /**
     * Only the checkout button is registered, so any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.b_checkout) {
            Checkout();
        }
    }

    /**
     * Replaces the dashboard container with a Checkout fragment and adds the transaction to the
     * back stack, so pressing back returns to this screen.
     */
    private void pay() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerdashboard, new Checkout(), "Checkout");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The host activity is cast to DashboardActivity for its action bar and back button helpers,
     * so this fragment only works inside that activity.
     */
    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();

        ((DashboardActivity) getActivity()).createBackButton("Cart Details");

        ColorDrawable cd = new ColorDrawable();
        cd.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(cd);
        actionBar.setDisplayHomeAsUpEnabled(true);  // backbutton
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);

        actionBar.setDisplayShowTitleEnabled(false);
    }
    /**
     * Posts an empty parameter map to the given URL; HttpRequestHandler delivers the response body
     * to the listener below.
     */
    public void RequestPost(String url) {

        authorization = "Bearer " + appSession.getUser().getToken();
        OnTaskCompleted responseListener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The "success" value is compared as text, so only a value whose string form
                    // is exactly "true" counts. Any other value takes the empty-cart branch.
                    if (jsonObject.getString("success").equals("true")) {

                        recyclerView.setVisibility(View.VISIBLE);

                        tvamountpayable.setVisibility(View.VISIBLE);
                        bcheckout.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        total = jsonObject.getInt("total");
                        // Gson maps the "result" array onto CartItemListDTO objects through the
                        // TypeToken, which keeps the generic list type at runtime.
                        cartItems = gson.fromJson(
                                jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<CartItemListDTO>>() {
                                }.getType()
                        );

                        adapter = new CartListAdapterDetails(context, cartItems);
                        recyclerView.setAdapter(adapter);

                        // For example, a total of 1500 is shown as "Amount Payable : 1500 Rs.".
                        tvamountpayable.setText("Amount Payable : " + total + " Rs.");

                    } else {

                        recyclerView.setVisibility(View.GONE);
                        tvamountpayable.setVisibility(View.GONE);
                        bcheckout.setVisibility(View.GONE);
                        tv_no_record.setVisibility(View.VISIBLE);
                        tv_no_record.setText("Cart is empty");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), url, responseListener, params, true);
    }

    /**
     * Sends every cart id from the last list response together with the delivery details to the
     * "create-order" endpoint. The URL is built from the same session service directory that the
     * list request used.
     */
    private void Checkout() {

        OnTaskCompleted responseListener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Resets the stored cart count to "0", then calls onBackPressed three
                        // times, popping this screen and the two entries before it. Each call acts
                        // on the current back stack in turn.
                        appSession.setCartCount("0");
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The ids are gathered in a JSONArray, so "" + cartIds sends its JSON text, such as a
        // bracketed comma-separated list of ids. An empty cart sends "[]".
        JSONArray cartIds = new JSONArray();
        for(int i = 0; i < cartItems.size(); i++){
            cartIds.put(cartItems.get(i).getCartId());
        }

        // Every value is sent as a string. The total goes as decimal text, and the delivery fields
        // can be null if their argument keys were absent.
        Map<String, String> params = new HashMap<>();
        params.put("cart_ids", "" + cartIds);
        params.put("payment_status", "success");
        params.put("total", "" + total);
        params.put("transaction_id", "1");
        params.put("transaction_detail", "1");
        params.put("status", "pending");
        params.put("name", strName);
        params.put("mobile_number", strMobileNumber);
        params.put("address", strAddress);
        params.put("comment", strComment);
        params.put("country_id", country_id);
        params.put("state_id", state_id);
        params.put("city_id", cities_id);

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), appSession.getUrls().getResult().getWebServiceDirectory() + "create-order", responseListener, params, true);
    }

    /**
     * Seeds Random with the current time. Multiplication binds before string concatenation, so the
     * first draw (0 or 1) yields 10000 or 20000, and the second draw (0 to 9999) is appended as
     * text rather than added. For example, draws of 1 and 42 give the prefix literals followed by
     * "2000042".
     */
    private String initOrderId() {
        Random r = new Random(System.currentTimeMillis());
        String orderId = "ORDER_" + "Jordan" + (1 + r.nextInt(2)) * 10000
                + r.nextInt(10000);
        return orderId;
    }
}
