/*
 * Shows the products of one category in a two-column grid, filters them as the user types, and
 * lets a tapped product open its details or be added to the cart. onCreateView reads type,
 * category id and name from the arguments, builds the views and toolbar, then posts type,
 * category_id and a brand_id of "0" to the "sub-categories" endpoint through Volley. A successful
 * response sets successProductApi to "true" and installs a ProductListAdapter; the text watcher
 * filters only once that flag is set. Tapping a product opens ProductDetails with its fields in a
 * bundle, while the add-to-cart callback posts to "add-to-cart" and refreshes the cart badge built
 * in onCreateOptionsMenu.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.Adaptor.ProductListAdapter;
import com.dev.laptoprepair.dto.ProductListDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.GridSpacingItemDecoration;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseFragment implements AppConstants, TextWatcher {

    private ImageView ivLogoHome;
    RecyclerView recyclerView;
    AppSession appSession;
    Context context;
    Utilities utilities;
    private Toolbar toolbar;
    /**
     * tvCartCount is found in onCreateOptionsMenu, and addToCartAPI later writes the new count
     * into it.
     */
    TextView tvCartCount, tvNoRecord;
    private EditText etSearch;
    private Button bSearch;
    String type = "", categoryId = "", categoryName = "";
    private RecyclerView.LayoutManager mLayoutManager;
    ProductListDto productListDto;
    ProductListAdapter productListAdapter;
    List<ProductListDto> productList;
    private String page;
    View view;
    Bundle bundle;
    /**
     * Holds the last response's "success" value; it is null before any response, so typing earlier
     * does not filter.
     */
    String successProductApi;
    String brand_id = "";
    MenuItem mFilterAction;
    private TextView tvTBtitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments, type, categoryId and categoryName keep their "" defaults; a missing
        // category_id stays "" too.
        bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            categoryId = bundle.getString("category_id", "");
            // Unlike category_id, a missing "categoryName" key gives null rather than "", and that
            // null reaches the back button label.
            categoryName = bundle.getString("categoryName");

        }
        view = inflater.inflate(R.layout.product, container, false);
        // context, utilities and appSession must be set before initView, which uses utilities for
        // the ads.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // initView finds recyclerView and tvNoRecord, which the response callback writes to, so it
        // has to run before dispProductList starts the request.
        initView(view);
        initToolbar();
        initrecyclerGridView();
        dispProductList();


        return view;
    }

    private void initView(View view) {
        utilities.showAds(view);
        tvNoRecord = view.findViewById(R.id.tv_no_record);
        // The toolbar and its title come from the activity's layout, not from this fragment's
        // view.
        toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = toolbar.findViewById(R.id.toolbar_title_dashboard);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);

        recyclerView = view.findViewById(R.id.recyclerView_product);
        etSearch = view.findViewById(R.id.et_search);
        // The fragment is its own text watcher; only onTextChanged does any work.
        etSearch.addTextChangedListener(this);
        bSearch = view.findViewById(R.id.b_search);
        // The font file is loaded from the app assets each time the view is created.
        bSearch.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));


    }

    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(categoryName);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(
                R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is discarded, so every item is left to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem add_req = menu.findItem(R.id.add_req);
        MenuItem edit_profile = menu.findItem(R.id.edit_profile);
        MenuItem add_cart = menu.findItem(R.id.add_cart);
        add_cart.setVisible(true);
        // The cart item shows a custom layout, so taps on it reach the listener set on notifCount
        // below rather than onOptionsItemSelected.
        MenuItemCompat.setActionView(add_cart, R.layout.custom_menu);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(add_cart);
        tvCartCount = notifCount.findViewById(R.id.hotlist_hot);
        tvCartCount.setText(appSession.getCartCount());
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are asked to log in; other users get Cart in the dashboard container,
                // with a way back to this screen.
                if (appSession.getUserType().equals("guest")) {
                    utilities.dialogLogin(context, "Please login", "ok");

                } else {
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "Product");

                }
            }
        });
        add_req.setVisible(false);
        edit_profile.setVisible(false);

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not called, so the cart badge and tvCartCount,
        // which addToCartAPI writes to, would never be set.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {


    }

    private void initrecyclerGridView() {
        productList = new ArrayList<>();
        // The decoration's column count of 2 matches the layout manager's span count, so spacing
        // lines up with the columns.
        mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, false));

    }

    private void dispProductList() {
        if (utilities.isNetworkAvailable()) {
            // Without stored URLs no request is made and no dialog is shown.
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "sub-categories");

            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback =
            new OnItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClicked(View view, int position) {


                }

                @Override
                public void onItemClicked(View view, Object object) {
                    Bundle bundle = new Bundle();
                    // The adapter must pass a ProductListDto.Result as the clicked object, or this
                    // cast fails.
                    ProductListDto.Result product = (ProductListDto.Result) object;
                    bundle.putString("name", product.getProductName());
                    bundle.putString("rate", "" + product.getProductPrice());
                    // ProductDetails receives fixed "Not Available" text for the description and
                    // manufacturer, and the price as a string.
                    bundle.putString("description", "Not Available");
                    bundle.putString("manufacturer", "Not Available");
                    bundle.putString("request_image", product.getProductImage());
                    bundle.putString("product_id", product.getId().toString());
                    Fragment productDetails = new ProductDetails();
                    productDetails.setArguments(bundle);
                    replaceFragmentWithBack(R.id.containerdashboard, productDetails, "ProductDetails", "Product");


                }

            };

    public void RequestPost(final String urlName) {

        StringRequest stringReq = new StringRequest(Request.Method.POST, urlName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.i("Subcategories_Product", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Stored before the check so that onTextChanged can tell whether a
                            // list has been loaded.
                            successProductApi = jsonObject.getString("success");
                            if (successProductApi.equals("true")) {
                                recyclerView.setVisibility(View.VISIBLE);
                                tvNoRecord.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                // The whole response is parsed again into ProductListDto,
                                // separately from the success check above.
                                productListDto = gson.fromJson(response.toString(), ProductListDto.class);

                                // Each success builds a fresh adapter, so any filter applied to an
                                // earlier one is dropped.
                                productListAdapter = new ProductListAdapter(productListDto.getResult(), productListDto.getResult(), getActivity(), onItemClickCallback, onClickAddToCart);
                                recyclerView.setAdapter(productListAdapter);

                            } else {
                                // A success value other than "true" hides the grid and shows the
                                // no-record text.
                                tvNoRecord.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A malformed response is only printed, and the views stay as they
                            // were.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // A failed request is reported, and the screen keeps whatever it showed before.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Skips the dialog once the fragment is no longer attached to its
                        // activity.
                        if (!isAdded()) return;
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Volley sends these as form fields of the POST; categoryId may be "", and
                // brand_id is always "0" here.
                params.put("type", type);
                params.put("category_id", categoryId);
                params.put("brand_id", "0");
                return params;
            }
        };
        // A new request queue is created for each call.
        Volley.newRequestQueue(getActivity()).add(stringReq);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Filtering needs productListAdapter, which exists only after a successful load, so the
        // flag check comes first.
        if ("true".equals(successProductApi)) {
            // The filter works off the UI thread and calls the listener back on it once the
            // results are published.
            productListAdapter.getFilter().filter(s, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    // Empty search text shows the grid and hides the no-record text. Otherwise the
                    // grid is shown only if the finished filter kept any products.
                    if (s.length() > 0) {
                        // Example: typing "xyz" with no matching product gives count 0, so the
                        // no-record text appears; deleting the text back to "" shows the grid
                        // again whatever the count.
                        if (count > 0) {
                            tvNoRecord.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            tvNoRecord.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        tvNoRecord.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    private OnItemClickListener.OnItemClickCallback onClickAddToCart =
            new OnItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClicked(View view, int position) {
                    if (appSession.getUserType().equals("guest")) {
                        utilities.dialogLogin(context, "Please login", "ok");

                    } else {

                        Log.i(getClass().getName(), "item click Add To Cart "+position);
                        // The position indexes the list the grid shows, which a search filters.
                        String productId = ProductListAdapter.filterList.get(position).getId().toString();

                        // The product id is read before the network check, so an out-of-range
                        // position fails even when offline.
                        if (utilities.isNetworkAvailable()) {
                            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                                addToCartAPI(productId);
                            }
                        } else {
                            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                        }


                    }

                }

                @Override
                public void onItemClicked(View view, Object object) {

                }
            };

    private void addToCartAPI(String productId) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // The server's "result" is the new cart count; it is saved to the session
                        // first so a rebuilt menu shows the same number.
                        appSession.setCartCount(jsonObject.getString("result"));
                        tvCartCount.setText(jsonObject.getString("result"));
                        // Success and failure alike show the server's message in an OK dialog.
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"),
                                "Ok", false);
                    } else {

                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"),
                                "Ok", false);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };


        Map params = new HashMap();
        params.put("product_id", productId);
        // Each tap adds exactly one unit of the product.
        params.put("quantity", "1");
        // Relies on the caller having checked that appSession.getUrls().getResult() is non-null.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "add-to-cart", onTaskCompleted, params, true);
    }

}
