/*
 * Dashboard home screen that loads categories into a two-column grid and fills an image flipper
 * with advertisements, both from endpoints under the session's web-service directory. onCreateView
 * builds the views, sends the category GET through a Volley queue owned by this fragment and sends
 * the advertisement PUT through HttpRequestHandler. The replies arrive later and fill homeDto, the
 * adapter and the flipper. A tap on a category reads its entry from homeDto, offers an
 * interstitial ad, then opens SelectBrand for "service" entries or Product for "product" entries,
 * passing the category id and name. The host must be DashboardActivity.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.Adaptor.CategoryListAdapter;
import com.dev.laptoprepair.dto.AdvertiseDTO;
import com.dev.laptoprepair.dto.HomeDto;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends BaseFragment implements AppConstants
{
    Context context;
    AppSession appSession;
    Utilities utilities;
    private ImageView ivLogoHome;
    ViewFlipper mViewFlipper;
    String type;
    HomeDto homeDto;
    SubCategoryDto subCategoryDto;
    Bundle bundle;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerView;
    CategoryListAdapter categoryListAdapter;
    List<HomeDto> CategoriesList;
    int mFlipping = 0;
    /**
     * Kept so onDestroyView can stop it; every RequestGet call replaces it with a new queue.
     */
    RequestQueue requestQueue;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the drawer menu items would not be
        // shown or hidden for this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);

        // Setup and both requests start in onCreateView, before the view is attached; the category
        // callbacks check isAdded because of this.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        // The grid needs its layout manager before dispCategoriesList's reply sets an adapter on
        // it.
        initrecyclerView();
        dispCategoriesList();
        initToolbar();
        try {
            // The user id sent is empty; an exception from getAdvertise is logged so that creating
            // the view still finishes.
            getAdvertise("");
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

    }
    private void initView(View view) {
        // The logo lives in the activity's layout, not this fragment's view, so it is looked up
        // through the activity and hidden while Home is shown.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        mViewFlipper = view.findViewById(R.id.view_flipper);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recycler_view_home);
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only logs touch-downs and returns false, so the event is not consumed and the
                // flipper still handles it.
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    Log.i(getClass().getName(), "flipp");
                }
                return false;
            }
        });
    }

    private void initToolbar() {
        // Casting to DashboardActivity throws ClassCastException under any other host.
        ActionBar toolbar = ((DashboardActivity) context).getSupportActionBar();
        toolbar.show();
        ((DashboardActivity) getActivity()).createMenuButton(getResources().getString(R.string.title_home));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setBackgroundDrawable(colorDrawable);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        toolbar.setDisplayShowTitleEnabled(false);
    }

    private void initrecyclerView() {
        CategoriesList = new ArrayList<>();
        // Two columns: categories fill left to right, so items 0 and 1 share the first row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void dispCategoriesList() {
        if (utilities.isNetworkAvailable()) {
            // With no URL set in the session, nothing is requested and no message is shown, so the
            // grid stays empty.
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                String url = appSession.getUrls().getResult().getWebServiceDirectory()+"categories";
                RequestGet(url);
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }
    public void RequestGet( String url) {

        StringRequest jsonRequest = new StringRequest(
                Request.Method.GET,url ,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Volley delivers on the main thread even after the fragment has left its
                        // activity; returning early avoids using a null getActivity() or a dead
                        // view.
                        if (!isAdded()) return;

                        Log.i("categories", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The reply is parsed twice: org.json reads "success" and "message",
                            // then Gson maps the same string onto HomeDto.
                            if(jsonObject.getString("success").equals("true")) {
                                Gson gson = new Gson();

                                homeDto = gson.fromJson(response.toString(),HomeDto.class);
                                // The adapter gets homeDto's own result list, so the click
                                // positions it reports index straight into homeDto.getResult().
                                categoryListAdapter = new CategoryListAdapter(homeDto.getResult(), context,onItemClickCallback);
                                recyclerView.setAdapter(categoryListAdapter);

                            } else {
                                // A failed reply shows its "message" as a toast; malformed JSON is
                                // only logged, which leaves the grid empty.
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
        };


        // Each call builds a new queue, and the last one is kept in requestQueue.
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue this fragment owns once its view is gone, so the queue dispatches no
        // further requests.
        if (requestQueue != null) requestQueue.stop();
    }
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            bundle = new Bundle();

            // Relies on homeDto having been set by the categories reply; items only exist in the
            // grid after that reply.
            int categoryId = homeDto.getResult().get(position).getCategoryId();
            String type = homeDto.getResult().get(position).getType();
            String categoryName = homeDto.getResult().get(position).getCategoryName();
            if(getActivity() instanceof  DashboardActivity) {
                // Shows the interstitial only if one is loaded, and starts a new load on every tap
                // so one may be ready for the next tap.
                if(((DashboardActivity) getActivity()).interstitialAd.isReady()) {
                    ((DashboardActivity) getActivity()).interstitialAd.show();
                }
                ((DashboardActivity) getActivity()).interstitialAd.load();
            }
            // Types other than "service" and "product" open nothing, though the ad logic above has
            // already run.
            if(type.equals("service")) {
                Fragment fragment = new SelectBrand();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                // The id is passed as a string by joining it with "", so 7 becomes "7".
                bundle.putString("category_id", "" + categoryId);
                bundle.putString("categoryName", "" + categoryName);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.containerdashboard, fragment, "SelectBrand", "Home");

            } else if(type.equals("product")) {
                Fragment fragment = new Product();
                bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("category_id", ""+categoryId);
                bundle.putString("categoryName", "" + categoryName);
                fragment.setArguments(bundle);
                // Hides the activity's logo again before Product is shown.
                ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
                ivLogoHome.setVisibility(View.GONE);
                replaceFragmentWithBack(R.id.containerdashboard, fragment, "Product", "Home");
            }

        }

        @Override
        public void onItemClicked(View view, Object object) {

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared drawer menu, then hides every item except "our apps", which only
        // this screen offers.
        inflater.inflate(R.menu.my_drawer, menu);
        menu.findItem(R.id.add_req).setVisible(false);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        menu.findItem(R.id.our_apps).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() ==  R.id.our_apps) {
            Fragment ourApps = new OurApps();
            // Opens OurApps and still falls through to super, whose result is returned for every
            // item.
            showFragment(ourApps, "OurApps");
        }
        return super.onOptionsItemSelected(item);
    }

    /* Code For Advertisement Flipper*/
    public void getAdvertise(String userId) throws Exception {
        // Sent as "user_id"; onCreateView passes an empty string.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);

        OnTaskCompleted responseListener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try
                {
                    Log.i(this.getClass().getName(), "advertise response " + response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("success").equals("true"))
                    {
                        Gson gson = new Gson();
                        // Only the "result" array is mapped, into a list of AdvertiseDTO.
                        List<AdvertiseDTO> adDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<AdvertiseDTO>>() {
                        }.getType());
                        // Views are appended to the flipper and never cleared, so it gains one
                        // page for each ad in each reply.
                        for (int i=0; i < adDto.size() ; i++)
                        {
                            try
                            {
                                // The image URL is the session's advertisement thumbnail base
                                // joined with the ad's image name; if one ad fails, the error is
                                // logged and the loop moves on to the next.
                                setFlipperImage(appSession.getUrls().getResult().getAdvertisementThumbnail() + adDto.get(i).getImage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        else if(appSession.getUrls() == null || appSession.getUrls().getResult() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals(""))
        {
            new BaseUrlTask(getActivity(), false).execute("https://service.example/service/base_url", "", appSession.getLanguage());
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);

        } else {

            HttpRequestHandler requestHandler = new HttpRequestHandler();
            String url = appSession.getUrls().getResult().getWebServiceDirectory()+"advertisements";
            // Advertisements are fetched with PUT, carrying the user_id map.
            requestHandler.makeServerRequest(Request.Method.PUT, context, url, responseListener, map, false);
        }
    }

    private void setFlipperImage(String res) {
        Log.i("Set", res + "");
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Picasso loads the image asynchronously, so the page is added empty and filled when the
        // image arrives.
        Picasso.with(context).load(res).into(image);
        mViewFlipper.addView(image);
    }


    /**
     * Shows a borderless yes/no dialog; both buttons only close it and take no other action.
     */
    public void dialogConfirm() {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Touches outside do not close the dialog, so one of the two buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        // The window feature has to be requested before setContentView; the platform throws if
        // content is set first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_box_yes_no);
        // The window is marked as an application panel type.
        window.setType((WindowManager.LayoutParams.TYPE_APPLICATION_PANEL));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml("16908299"));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
