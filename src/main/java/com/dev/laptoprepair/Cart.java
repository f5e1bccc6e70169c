/*
 * Shows the user's cart. onViewCreated posts to cart-item-list, and the response fills a
 * RecyclerView through CartListAdapter and sets the "Amount Payable" label from the server's
 * total. The adapter gets three callbacks: plus and minus change a quantity locally and post it to
 * edit-cart, while delete asks for confirmation and then posts to remove-cart. Each response
 * replaces total with the server's figure. The list cartItems, the adapter and total are shared by
 * the load and all callbacks, and rows exist only after the load succeeds. Checkout opens CartNext
 * on the back stack.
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
import android.util.Log;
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
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.util.AlertResponseListener;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends BaseFragment implements View.OnClickListener, AppConstants {
    View view;
    CartItemListDTO cartItemListDTO;
    RecyclerView.LayoutManager layoutManager;
    public TextView tvamountpayable;
    public TextView tv_no_record;
    RecyclerView recyclerView;
    Utilities utilities;
    Context context;
    Menu menu;
    Button bcheckout;
    LinearLayout ll_checkout;
    AppSession appSession;
    String strCount = "";
    CartListAdapter cartListAdapter;
    /**
     * The same list object is handed to the adapter, so editing or removing entries here and then
     * calling notifyDataSetChanged updates the rows.
     */
    ArrayList<CartItemListDTO> cartItems = new ArrayList<>();
    CartListAdapter adapter;
    String authorization = "";
    String product_id = "";
    /**
     * Order total in rupees as last reported by the server. It is replaced only by response values
     * and is never computed from the items.
     */
    int total = 0;
    CardView cv_totle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView reads this view rather than a parameter.
        view = inflater.inflate(R.layout.cart, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView();
        initToolbar();
        // The URL directory comes from AppSession. Without it the list is never requested, and the
        // network-error dialog is shown instead.
        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
            RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "cart-item-list");
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private void initView() {
        utilities.showAds(view);
        cv_totle = view.findViewById(R.id.cv_totle);
        ll_checkout = view.findViewById(R.id.ll_checkout);
        recyclerView = view.findViewById(R.id.rv_card);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        bcheckout = view.findViewById(R.id.b_checkout);
        bcheckout.setOnClickListener(this);
        tvamountpayable = view.findViewById(R.id.tv_amount_payable);
        tv_no_record = view.findViewById(R.id.tv_no_record);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.b_checkout) {
            // The transaction is pushed under the name "Cart", so pressing back returns to this
            // list.
            replaceFragmentWithBack(R.id.containerdashboard, new CartNext(), "CartNext", "Cart");
        }
    }

    private void pay() {
        // Replaces the dashboard container with a Checkout fragment and pushes it on the back
        // stack without a name.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Checkout checkout = new Checkout();
        ft.replace(R.id.containerdashboard, checkout, "Checkout");
        ft.addToBackStack(null);
        ft.commit();
    }

    private void initToolbar() {
        // Casts the host to DashboardActivity, so this fragment works only inside that activity.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_cart));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public void RequestPost(String url) {
        authorization = "Bearer " + appSession.getUser().getToken();
        OnTaskCompleted responseListener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The expected response has success "true", an integer total and a result
                    // array of items. The adapter is rebuilt from the parsed list each time,
                    // wiring in the three callbacks below.
                    if (json.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tvamountpayable.setVisibility(View.VISIBLE);
                        bcheckout.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        total = json.getInt("total");
                        Type type = new TypeToken<ArrayList<CartItemListDTO>>() {
                        }.getType();
                        cartItems = gson.fromJson(json.getJSONArray("result").toString(), type);
                        adapter = new CartListAdapter(context, cartItems, onClickPlus, onClickMinus, onClickDelete);
                        recyclerView.setAdapter(adapter);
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
        Map<String, String> mapParam = new HashMap<>();
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        // The request is a POST with an empty parameter map; the response arrives later through
        // the listener above.
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), url, responseListener, mapParam, true);
    }

    private OnItemClickListener.OnItemClickCallback onClickPlus = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "item click plus " + position);
            int count = cartItems.get(position).getNoOfProducts();
            // Quantity is capped at 200. A click at 199 goes to 200, and a click at 200 does
            // nothing and sends no request.
            if (count < 200) {
                cartItems.get(position).setNoOfProducts(count + 1);
                adapter.notifyDataSetChanged();
                // The new quantity is posted right away. The label is rewritten here with the
                // previous total and shows the new amount only once editCart's response sets
                // total.
                editCart(cartItems.get(position).getCartId().toString(), "" + cartItems.get(position).getNoOfProducts());
                tvamountpayable.setText("Amount Payable : " + total + " Rs.");
                Log.i(">>>>>>>", "TOTAL " + total);
            }
        }

        @Override
        public void onItemClicked(View v, Object object) {

        }
    };

    private OnItemClickListener.OnItemClickCallback onClickMinus = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "item click minus " + position);
            int count = cartItems.get(position).getNoOfProducts();
            // Quantity never drops below 1 here; at 1 the click is ignored, so removing an item
            // goes through the delete button.
            if (count > 1) {
                cartItems.get(position).setNoOfProducts(count - 1);
                adapter.notifyDataSetChanged();
                editCart(cartItems.get(position).getCartId().toString(), "" + cartItems.get(position).getNoOfProducts());
                tvamountpayable.setText("Amount Payable : " + total + " Rs.");

            }
        }

        @Override
        public void onItemClicked(View v, Object object) {

        }
    };
    private OnItemClickListener.OnItemClickCallback onClickDelete = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "item click delete " + position);
            // The position is captured when the row is clicked and used only after the user
            // confirms. It therefore indexes cartItems as the list stands at that later time.
            AlertResponseListener responseListener = new AlertResponseListener() {
                @Override
                public void isOk(boolean isOk) {
                    if (isOk) {
                        deleteItem(cartItems.get(position).getCartId().toString(), position);

                    }
                }
            };
            // Nothing is sent until the user confirms in the dialog; a negative answer leaves the
            // cart unchanged.
            utilities.dialogAlert(context, "Cart", "Are you sure want to delete?", responseListener);
        }

        @Override
        public void onItemClicked(View v, Object object) {

        }
    };

    private void deleteItem(String cartId, final int position) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("true")) {
                        // The row is removed by the position passed in, and only after the server
                        // confirms. For remove-cart the server's result is the new total.
                        cartItems.remove(position);
                        adapter.notifyDataSetChanged();
                        total = json.getInt("result");
                        tvamountpayable.setText("Amount Payable : " + total + " Rs.");
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        // The cart count is stored as a string, so it is parsed, decremented and
                        // stored back; for example, "3" becomes "2".
                        int cartCount = Integer.parseInt("" + appSession.getCartCount());
                        appSession.setCartCount("" + (cartCount - 1));
                        // When the last item goes, the total card and checkout area are hidden
                        // too, matching the empty state from the initial load.
                        if (cartItems.size() < 1) {
                            cv_totle.setVisibility(View.GONE);
                            ll_checkout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            tvamountpayable.setVisibility(View.GONE);
                            bcheckout.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                            tv_no_record.setText("Cart is empty");
                        }
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("cart_id", cartId);
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(),
                appSession.getUrls().getResult().getWebServiceDirectory() + "remove-cart", listener, param, true);
    }

    private void editCart(String cartId, String count) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("true")) {
                        // For edit-cart the server returns the new total as result. That value
                        // replaces the stale figure the click handler wrote to the label.
                        total = json.getInt("result");
                        tvamountpayable.setText("Amount Payable : " + total + " Rs.");
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Only the cart id and the new absolute quantity are sent, not a change, so each click
        // posts the current count.
        Map<String, String> param = new HashMap<>();
        param.put("cart_id", cartId);
        param.put("quantity", count);
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(),
                appSession.getUrls().getResult().getWebServiceDirectory() + "edit-cart",
                listener, param, true);
    }

    private void Checkout() {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("true")) {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        // On success the stored cart count is reset to "0" and the screen is
                        // popped.
                        appSession.setCartCount("0");
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // cart_ids is sent as the text of a JSON array built from every item's cart id, in list
        // order.
        JSONArray cartIds = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            cartIds.put(cartItems.get(i).getCartId());
        }
        Map<String, String> param = new HashMap<>();
        param.put("cart_ids", cartIds + "");
        param.put("payment_status", "success");
        param.put("total", total + "");
        param.put("transaction_id", "1");
        param.put("transaction_detail", "1");
        param.put("status", "pending");
        param.put("comment", "hiiiii");
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), appSession.getUrls().getResult().getWebServiceDirectory() + "create-order", listener, param, true);
    }

}
