/*
 * Shows one product's details inside the dashboard and lets a logged-in user add it to the cart.
 * The product id comes from the fragment arguments. Once the view exists, the fragment sets up the
 * shared toolbar, posts that id to the product-detail service, and fills the text views and image
 * from the reply. The options menu shows a cart badge whose label is kept in a field, so an
 * add-to-cart reply can update both the session's stored count and the badge. Guest users get a
 * login dialog instead of the cart screen or the add request.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.ProductDetailDto;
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

/**
 * Requests need the server url config held in AppSession, and both request paths check getUrls()
 * and its result first. Without it, the user sees the network error dialog instead.
 */
public class ProductDetails extends BaseFragment implements View.OnClickListener, AppConstants {
    Bundle bundle;
    /**
     * The name, rate, manufacturer and description read from the arguments are only written to the
     * log; the visible text comes from the server reply.
     */
    String productName;
    String productPrice;
    String productManufacturer;
    String productDetails;
    /**
     * Sent as product_id in both the detail and the add-to-cart requests; it stays null if the
     * arguments lack it.
     */
    String productId;
    String productImage;
    AppSession appSession;
    Context context;
    Utilities utilities;
    /**
     * Set only by a successful detail reply and null until then.
     */
    ProductDetailDto productDetailDto;
    /**
     * Assigned only in onCreateOptionsMenu; the add-to-cart reply writes the new count into it, so
     * the menu must exist before that reply arrives.
     */
    private TextView tvCartCount;
    private TextView tvProductName;
    private TextView tvProductDescription;
    private TextView tvProductRate;
    private TextView tvProductManufacturer;
    private ImageView ivProductImage;
    private Button bPurchase;
    private Toolbar toolbar;
    private TextView tvTBtitle;
    private ImageView ivLogoHome;
    private TextView tvaddtocart;
    private TextView tvbuy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read here, before inflation, so productId is ready when onViewCreated
        // posts the request.
        bundle = getArguments();
        if (bundle != null) {
            productName = bundle.getString("name");
            productPrice = bundle.getString("rate");
            productManufacturer = bundle.getString("manufacturer");
            productDetails = bundle.getString("description");
            productImage = bundle.getString("request_image");
            productId=bundle.getString("product_id");
        }
        return inflater.inflate(R.layout.product_details, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every helper, dialog and request below uses context, so it is set before initView,
        // initToolbar and the request.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "product");
        Product product = new Product();
        product.setArguments(bundle);
        // The views are bound before the request is sent, so the reply handler finds them ready to
        // fill.
        initView(view);
        initToolbar();
        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
            // The service directory and "product-detail" are joined with no separator added, so
            // the directory string must end with its own separator.
            RequestPost(appSession.getUrls().getResult().getWebServiceDirectory()+"product-detail");
        }else{
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
        Log.i("details", productName + " " + productPrice + " " + productManufacturer + " " + productDetails + " " + productImage);
    }

    private void initView(View view) {
        utilities.showAds(view);
        tvProductName = view.findViewById(R.id.tv_name_pdet);
        tvProductDescription = view.findViewById(R.id.tv_desc_pdet);
        tvProductRate = view.findViewById(R.id.tv_rate_pdet);
        tvProductManufacturer = view.findViewById(R.id.tv_nameManu_pdet);
        ivProductImage = view.findViewById(R.id.iv_image_pdet);
        bPurchase = view.findViewById(R.id.b_purchase);
        bPurchase.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        // The toolbar and home logo belong to the hosting activity's layout, not this fragment's
        // view, so they are looked up through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = toolbar.findViewById(R.id.toolbar_title_dashboard);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        tvaddtocart = view.findViewById(R.id.tv_add_to_cart);
        tvbuy = view.findViewById(R.id.tv_buy);
        // All three controls share onClick, which acts only on the add-to-cart id.
        bPurchase.setOnClickListener(this);
        tvaddtocart.setOnClickListener(this);
        tvbuy.setOnClickListener(this);
    }
    private void initToolbar() {
        // The cast assumes the host is DashboardActivity; any other host throws ClassCastException
        // here.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_product_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem addRequest = menu.findItem(R.id.add_req);
        MenuItem profile = menu.findItem(R.id.edit_profile);
        MenuItem cart = menu.findItem(R.id.add_cart);

        cart.setVisible(true);
        // The cart item gets a custom action layout so a count label can sit on it; hotlist_hot in
        // that layout is the label kept in tvCartCount.
        MenuItemCompat.setActionView(cart, R.layout.custom_menu);
        RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(cart);
        tvCartCount = notifCount.findViewById(R.id.hotlist_hot);
        tvCartCount.setText(appSession.getCartCount());
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Guests get a login dialog; other users get the Cart fragment pushed with a
                // back-stack entry.
                if(appSession.getUserType().equals("guest")){
                    utilities.dialogLogin(context, "Please login", "ok");
                }else {
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "ProductDetails");
                }
            }
        });

        addRequest.setVisible(false);
        profile.setVisible(false);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this flag Android does not call onCreateOptionsMenu for this fragment, and the
        // cart badge would never be built.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_add_to_cart)
        {
            if(appSession.getUserType().equals("guest")){
                utilities.dialogLogin(context, "Please login", "ok");
            }else{
                // addToCart reads the url config without its own check, so the check happens here.
                if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    addToCart();
                }else{
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
            }

        }
    }
    public void RequestPost( String url) {

        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact string "true" counts as success; anything else shows the
                    // server's message field.
                    if (jsonObject.getString("success").equals("true")) {

                        Gson gson = new Gson();
                        productDetailDto = gson.fromJson(response.toString(), ProductDetailDto.class);
                        // Each field is applied only when present, so a missing value leaves the
                        // layout's default text.
                        if (productDetailDto.getResult().getProductName() != null) {
                            tvProductName.setText(utilities.getUpperCaseFirstChar(productDetailDto.getResult().getProductName()));
                        }
                        if (productDetailDto.getResult().getProductPrice() != null) {
                            // The price is shown as given after a fixed prefix, e.g. "1500"
                            // becomes "Rs. 1500".
                            tvProductRate.setText("Rs. " + productDetailDto.getResult().getProductPrice());
                        }
                        // The first character is upper-cased by hand, e.g. "dell" becomes "Dell";
                        // the empty check keeps substring(0,1) from throwing.
                        if (productDetailDto.getResult().getCategoryName() != null && !productDetailDto.getResult().getCategoryName().equals("")) {
                            tvProductManufacturer.setText(productDetailDto.getResult().getCategoryName().substring(0,1).toUpperCase() + productDetailDto.getResult().getCategoryName().substring(1));
                        }
                        if(productDetailDto.getResult().getDescription()!=null && !productDetailDto.getResult().getDescription().equals("")){
                            tvProductDescription.setText(productDetailDto.getResult().getDescription());
                        }
                        if (productDetailDto.getResult().getProductImage() != null) {
                            // The url is the product base url, a slash, then the file name, e.g.
                            // base "X" and "a.png" give "X/a.png"; fit() scales the image to the
                            // view and a failed load shows noimage.
                            Picasso.with(context)
                                    .load(appSession.getUrls().getResult().getProduct()+"/"+ productDetailDto.getResult().getProductImage())
                                    .fit().
                                    error(R.drawable.noimage)

                                    .into(ivProductImage);
                        } else {
                            // With no image name, the noimage drawable is loaded at 96 by 96
                            // pixels.
                            Picasso.with(context)
                                    .load(R.drawable.noimage)
                                    .resize(96, 96)
                                    .error(R.drawable.noimage)
                                    .placeholder(R.drawable.noimage)
                                    .into(ivProductImage);
                        }
                    } else {
                        utilities.dialogOK(context,"",jsonObject.getString("message"),"OK",false);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged, and the screen keeps its
                    // defaults.
                    e.printStackTrace();
                }
            }
        };
        // The detail request carries only the product id.
        Map<String, String> params = new HashMap<>();
        params.put("product_id",productId);

        HttpRequestHandler httpRequest = new HttpRequestHandler();
        httpRequest.makeServerRequest(Request.Method.POST, context, url,listener, params,true);
    }
    private void addToCart() {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // result holds the new cart count. It is saved in the session, which is
                        // the same source the badge reads when the menu is built, and then shown
                        // on the badge at once.
                        appSession.setCartCount(jsonObject.getString("result"));
                        tvCartCount.setText(jsonObject.getString("result"));
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("product_id",productId);
        // Each tap adds a quantity of 1.
        params.put("quantity","1");
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        requestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory()+"add-to-cart", listener, params,true);
    }
}
