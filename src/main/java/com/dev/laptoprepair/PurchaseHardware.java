/*
 * Shows a two-column grid of hardware products fetched from the server, lets the user narrow it
 * with a search box, opens a tapped product's details, and adds one unit of a product to the cart.
 * onCreateView reads the type and category from the arguments, builds the views, toolbar and grid,
 * then posts them to the product endpoint. The response listener builds the adapter and stores the
 * success flag that the text watcher checks before it filters. Taps reach two callbacks handed to
 * the adapter: one opens details, the other posts to the add-to-cart endpoint and updates the cart
 * badge made in onCreateOptionsMenu. Guest users get a login prompt instead of any cart action.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

/**
 * The fragment is its own TextWatcher, registered on the search box in initView, so every edit
 * there reaches onTextChanged below.
 */
public class PurchaseHardware extends BaseFragment implements AppConstants, TextWatcher
{
    Context context;
    View view;
    Bundle bundle;
    RecyclerView recyclerView;
    Utilities utilities;
    private String page;
    AppSession appSession;
    private RecyclerView.LayoutManager mLayoutManager;
    ProductListAdapter productListAdapter;
    /**
     * Both are sent unchanged in the POST body, so a missing argument becomes an empty parameter
     * rather than an absent one.
     */
    String type = "", categoryId = "";
    ProductListDto productListDto;
    private ImageView ivLogoHome;
    TextView tvNoRecord;
    private TextView tvTBtitle;
    private Toolbar toolbar;
    List<ProductListDto> productList;
    private EditText etSearch;
    private Button bSearch;
    /**
     * Raw "success" value of the last product response; it stays null until a response parses, and
     * onTextChanged only touches the adapter once it reads "true".
     */
    String successProductApi;
    /**
     * Created in RequestPost and dismissed by whichever listener Volley calls.
     */
    public ProgressDialog mProgressDialog = null;
    /**
     * Handed to the adapter as its item callback; only the overload that receives the product
     * object does any work.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

        }

        @Override
        public void onItemClicked(View view, Object item) {

            // ProductDetails receives every field as a string; description and manufacturer are
            // always the literal "Not Available".
            Bundle bundle = new Bundle();
            // The adapter must pass a ProductListDto.Result here, or the cast throws
            // ClassCastException.
            ProductListDto.Result product = (ProductListDto.Result) item;
            bundle.putString("name", product.getProductName());
            bundle.putString("rate", "" + product.getProductPrice());
            bundle.putString("description", "Not Available");
            bundle.putString("manufacturer", "Not Available");
            bundle.putString("request_image", product.getProductImage());
            bundle.putString("product_id", product.getId().toString());
            Fragment fragment = new ProductDetails();
            fragment.setArguments(bundle);
            // The details fragment takes this one's place in the dashboard container under the tag
            // "ProductDetails".
            replaceFragmentWithBack(R.id.containerdashboard, fragment, "ProductDetails","Product");
        }
    };
    private TextView tvCartCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The arguments may be null. With no arguments, or none of these keys, type and categoryId
        // keep their empty-string defaults.
        this.bundle = getArguments();
        if (bundle != null)
        {
            type = bundle.getString("type", "");
            categoryId = bundle.getString("category_id", "");
        }
        view = inflater.inflate(R.layout.product, container, false);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // initView must run before the grid setup and the request, which use recyclerView and
        // tvNoRecord looked up there; context and utilities are set first because initView calls
        // showAds.
        initView(view);
        initToolbar();
        initrecyclerGridView();
        dispProductList();
        return view;
    }

    private void initView(View view)
    {
        utilities.showAds(view);
        tvNoRecord = view.findViewById(R.id.tv_no_record);
        // The toolbar and logo live in the activity's layout, not this fragment's view, so they
        // are looked up through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = toolbar.findViewById(R.id.toolbar_title_dashboard);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        recyclerView = view.findViewById(R.id.recyclerView_product);
        etSearch = view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        bSearch = view.findViewById(R.id.b_search);
        // The font is loaded from assets each time the view is created and only applied to the
        // search button.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        bSearch.setTypeface(tf);
    }

    private void initToolbar()
    {
        // Casting to DashboardActivity means this fragment only works inside that activity; any
        // other host throws ClassCastException.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();

        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_laptop_accessories));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        // The action bar's own title is switched off; the title string is given to the activity's
        // back-button helper instead.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the cart item is handled here; a guest gets the login dialog, anyone else gets the
        // Cart fragment, and every item still falls through to the superclass.
        if (id == R.id.add_cart)
        {
            if (appSession.getUserType().equals("guest"))
            {
                utilities.dialogLogin(context, "Please login", "ok");
            }
            else
            {
                if (appSession.getUserType().equals("guest"))
                {
                    utilities.dialogLogin(context, "Please login", "ok");
                }
                else
                {
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "Product");
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initrecyclerGridView()
    {
        productList = new ArrayList<>();
        // Two columns means two products per row.
        int numberOfColumns = 2;
        mLayoutManager = new GridLayoutManager(context, numberOfColumns);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, false));
    }

    private void dispProductList()
    {
        if (utilities.isNetworkAvailable())
        {
            // If the session holds no URL set yet, nothing is requested and no message is shown;
            // the grid stays empty.
            if ((appSession.getUrls() != null) && (appSession.getUrls().getResult() != null))
            {
                // The endpoint name is appended straight to the directory, so that directory
                // string has to end with its own separator.
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "purchage-hardware");
            }
        }
        else
        {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    public void RequestPost(String url)
    {
        // The loader is blocking: it is made non-cancelable, its content is swapped for the custom
        // loader layout, and its window background is made transparent so only that layout shows.
        mProgressDialog = ProgressDialog.show(context, null, null);
        mProgressDialog.setContentView(R.layout.progress_loader);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCancelable(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed before parsing, so the loader closes even when the body turns
                        // out not to be valid JSON.
                        mProgressDialog.dismiss();
                        Log.i("purchase hardware ", response);
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            // getString also turns a JSON boolean into text, so both true and
                            // "true" compare equal below; a missing key throws and lands in the
                            // catch, which leaves the screen as it was.
                            successProductApi = json.getString("success");

                            if (successProductApi.equals("true"))
                            {
                                if (mProgressDialog != null)
                                {
                                    mProgressDialog.isShowing();
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                tvNoRecord.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                // Gson parses the whole body a second time, now into the typed
                                // DTO.
                                productListDto = gson.fromJson(response.toString(), ProductListDto.class);
                                // The same result list fills both list parameters, and both click
                                // callbacks are passed so the adapter can route taps back to this
                                // fragment.
                                productListAdapter = new ProductListAdapter(
                                        productListDto.getResult(),
                                        productListDto.getResult(),
                                        getActivity(), onItemClickCallback, onClickAddToCart);
                                recyclerView.setAdapter(productListAdapter);
                            }
                            else
                            {
                                // Any success value other than "true" swaps the grid for the
                                // no-record message.
                                tvNoRecord.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The loader is not cancelable, so it has to be closed here as well
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                        // The toast shows the VolleyError's own text.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("category_id", categoryId);
                return params;
            }
        };
        // A fresh request queue is created for every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The list is only filtered once products have been loaded
        if ("true".equals(successProductApi))
        {
            // The query is lowercased before it is handed to the adapter's filter, which runs in
            // the background and reports how many products it kept once the grid has them.
            productListAdapter.getFilter().filter(s.toString().toLowerCase(), new Filter.FilterListener()
            {
                @Override
                public void onFilterComplete(int count)
                {
                    // An empty query always shows the grid whatever the count; for example, typing
                    // "zz" with no matches shows the no-record text, and clearing the box brings
                    // the grid back.
                    if (s.length() > 0)
                    {
                        if (count > 0)
                        {
                            tvNoRecord.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tvNoRecord.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        tvNoRecord.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu resource is shared, so the entries this screen does not use are hidden further
        // down.
        inflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem add_req = menu.findItem(R.id.add_req);
        MenuItem edit_profile = menu.findItem(R.id.edit_profile);
        MenuItem add_cart = menu.findItem(R.id.add_cart);
        add_cart.setVisible(true);
        // The cart item gets a custom action view so it can carry a count badge; tvCartCount must
        // exist before addToCartAPI writes to it.
        MenuItemCompat.setActionView(add_cart, R.layout.custom_menu);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(add_cart);
        tvCartCount = notifCount.findViewById(R.id.hotlist_hot);
        // The badge starts from the count kept in the session, which addToCartAPI overwrites after
        // each successful add.
        tvCartCount.setText(appSession.getCartCount());
        notifCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (appSession.getUserType().equals("guest"))
                {
                    utilities.dialogLogin(context, "Please login", "ok");
                }
                else
                {
                    // Taps on the badge view open the cart under the tag "PurchaseHardware", with
                    // the same guest check as the menu handler.
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "PurchaseHardware");
                }
            }
        });
        add_req.setVisible(false);
        edit_profile.setVisible(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Add-to-cart callback given to the adapter; only the position overload acts, and the object
     * overload is empty.
     */
    private OnItemClickListener.OnItemClickCallback onClickAddToCart = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, Object o) {

        }

        @Override
        public void onItemClicked(View view, int position) {
            if (appSession.getUserType().equals("guest")) {
                utilities.dialogLogin(context, "Please login", "ok");
            } else {
                Log.i(getClass().getName(), "item click Add To Cart " + position);
                // The position indexes the list the grid shows, which a search filters.
                String productId = ProductListAdapter.filterList.get(position).getId().toString();
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        // With no URL set in the session the tap does nothing and shows no
                        // message.
                        addToCartAPI(productId);
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
            }
        }
    };

    /**
     * Posts one unit of the given product to the add-to-cart endpoint and reports the server's
     * message in a dialog.
     */
    private void addToCartAPI(String productId) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // On success the "result" field is the new cart count; it is saved in the
                        // session and shown on the badge, so both stay in step.
                        appSession.setCartCount(jsonObject.getString("result"));
                        tvCartCount.setText(jsonObject.getString("result"));
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    } else {
                        // A failure still shows the server's message, and the stored count and
                        // badge are left unchanged.
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON or lacks a key only prints a stack trace, with
                    // no dialog shown.
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        // The quantity is fixed at "1", so each tap adds exactly one unit.
        params.put("quantity", "1");
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "add-to-cart", onTaskCompleted, params, true);
    }
}
