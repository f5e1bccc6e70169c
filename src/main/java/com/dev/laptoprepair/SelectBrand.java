/*
 * Lists the brands for a category inside a DashboardActivity. The fragment reads type, category_id
 * and categoryName from its arguments, builds the view and toolbar, sets up the RecyclerView, then
 * posts to the "brands" service. On success the "result" array is parsed into BrandDTO objects and
 * shown through SelectBrandAdapter. Any other reply, or unparsable JSON, shows the no-record text
 * instead. Tapping a row opens the Service fragment with that brand's values in its arguments.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.SelectBrandAdapter;
import com.dev.laptoprepair.dto.BrandDTO;
import com.dev.laptoprepair.dto.SubCategoryDto;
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

public class SelectBrand extends BaseFragment implements AppConstants {
    Utilities utilities;
    AppSession appSession;
    Context context;
    View view;
    private ImageView ivLogoHome;

    TextView tv_no_record;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by each successful reply. The click callback indexes into it, so its positions
     * match the list given to the adapter.
     */
    List<BrandDTO> brandDTOList = new ArrayList<>();
    List<SubCategoryDto> subCategoryList;
    Bundle bundle;
    SelectBrandAdapter selectBrandAdapter;
    /**
     * brand_id is sent with the request, but only type, category_id and categoryName are filled
     * from the arguments.
     */
    String type = "",categoryId="",id="",name="",categoryName="",brand_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getString returns null for a missing key, which replaces the "" defaults.
        bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            categoryId = bundle.getString("category_id");
            categoryName= bundle.getString("categoryName");
        }
        view = inflater.inflate(R.layout.brand, container, false);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // initView must run before initrecyclerView because it looks up recyclerView. The request
        // is started last, so the views exist when the callback touches them.
        initView(view);
        initToolbar();
        initrecyclerView();
        dispServiceList();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        utilities.showAds(view);
        tv_no_record = view.findViewById(R.id.tv_no_record);
        tv_no_record.setText("No Service  Found!");
        // The logo lives in the activity layout, not this fragment's, and is hidden on entry.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView_Brand);
    }
    private void initToolbar() {
        // Casting to DashboardActivity throws if a different activity hosts this fragment.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(categoryName);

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
        recyclerView.setHasFixedSize(true);
    }

    private void dispServiceList() {
        if (utilities.isNetworkAvailable()) {
            // If the session has no URL settings, no request is made and no message is shown.
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "brands");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }
    public void RequestPost(String brandsUrl) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("Subcategories_service", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact text "true" in "success" shows the list. Gson turns the
                    // "result" array into an ArrayList<BrandDTO> through a TypeToken.
                    if (jsonObject.getString("success").equals("true")) {
                        tv_no_record.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        brandDTOList = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<BrandDTO>>() {
                                }.getType());

                        // A new adapter is built for every reply, and the shared click callback is
                        // passed to it.
                        selectBrandAdapter = new SelectBrandAdapter(brandDTOList, context, onItemClickCallback);
                        recyclerView.setAdapter(selectBrandAdapter);
                    } else {
                        // A non-success reply hides the list and shows the no-record text without
                        // a dialog.
                        recyclerView.setVisibility(View.GONE);
                        tv_no_record.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON or a missing key hides the list and also shows the server
                    // error dialog.
                    recyclerView.setVisibility(View.GONE);
                    tv_no_record.setVisibility(View.VISIBLE);
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };

        Map<String, String> postParam = new HashMap<>();
        postParam.put("type", type);
        postParam.put("category_id", categoryId);
        postParam.put("brand_id", brand_id);
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        requestHandler.makeServerRequest(Request.Method.POST, context, brandsUrl, listener, postParam, true);
    }

    /**
     * Turns the tapped row into arguments for Service. Each value is joined to "" to make a
     * string, e.g. an id of 5 becomes "5" and a null becomes "null". The brand name becomes the
     * next screen's categoryName title.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Service service=new Service();
            Bundle bundle = new Bundle();
            bundle.putString("type",""+brandDTOList.get(position).getType());
            bundle.putString("category_id", "" + brandDTOList.get(position).getCategoryId());
            bundle.putString("categoryName", "" + brandDTOList.get(position).getBrandName());
            bundle.putString("brand_id", "" + brandDTOList.get(position).getId());
            service.setArguments(bundle);
            // Added with back-stack tags, so going back returns to this list.
            replaceFragmentWithBack(R.id.containerdashboard, service, "Service", "SelectBrand");
        }

        @Override
        public void onItemClicked(View view, Object data) {

        }
    };

}
