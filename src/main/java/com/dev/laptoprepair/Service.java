/*
 * Lists the services for a chosen category and brand inside a DashboardActivity. The fragment
 * reads type, category_id, categoryName and brand_id from its arguments, sets up the view, toolbar
 * and RecyclerView, then posts those values to the "sub-categories" service. A successful reply is
 * parsed whole into a SubCategoryDto, and that DTO's result list feeds SubCategoryAdapter. Tapping
 * a row opens SubmitProblem with the chosen service's name, id and type.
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
import com.dev.laptoprepair.Adaptor.SubCategoryAdapter;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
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

public class Service extends BaseFragment implements AppConstants {
    Utilities utilities;
    AppSession appSession;
    Context context;
    View view;
    private ImageView ivLogoHome;

    /**
     * Holds the last parsed reply. The click callback reads rows from it, so taps rely on a
     * successful response having arrived.
     */
    SubCategoryDto subCategoryDto;

    TextView tv_no_record;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    List<SubCategoryDto> subCategoryList;
    Bundle bundle;
    SubCategoryAdapter subCategoryAdapter;
    String type = "",categoryId="",id="",name="",categoryName="",brand_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // brand_id arrives here from the brand list. A missing key sets the field to null.
        bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            categoryId = bundle.getString("category_id");
            categoryName= bundle.getString("categoryName");
            brand_id= bundle.getString("brand_id");
        }
        // Reuses the brand layout, so the list view is found by its recyclerView_Brand id.
        view = inflater.inflate(R.layout.brand, container, false);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        // initView must come before initrecyclerView, and the request runs only after the views
        // are ready.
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
        // The logo belongs to the activity layout and is hidden while this screen shows.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView_Brand);
    }

    private void initToolbar() {
        // Casting to DashboardActivity throws if another activity hosts this fragment.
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
            // Missing URL settings mean no request and no message.
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "sub-categories");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }
    public void RequestPost(String sub_category_url) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("Subcategories_service", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact text "true" in "success" shows the list. Other replies show
                    // the no-record text.
                    if (jsonObject.getString("success").equals("true")) {
                        tv_no_record.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        // Unlike the brand list, the whole reply is mapped onto SubCategoryDto,
                        // and getResult supplies the rows.
                        subCategoryDto = gson.fromJson(response.toString(), SubCategoryDto.class);
                        subCategoryAdapter = new SubCategoryAdapter(subCategoryDto.getResult(), context, onItemClickCallback);
                        recyclerView.setAdapter(subCategoryAdapter);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        tv_no_record.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON or a missing key hides the list and shows the server error
                    // dialog.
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
        requestHandler.makeServerRequest(Request.Method.POST, context, sub_category_url, listener, postParam, true);
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // The tapped row's service name is also kept in the name field.
            name = subCategoryDto.getResult().get(position).getServiceName();
            Bundle bundle = new Bundle();
            // type is passed on from this fragment's own arguments, while typeStatus comes from
            // the tapped row.
            bundle.putString("type",type);
            bundle.putString("name", name);
            // The id is joined to "" to make a string, e.g. 12 becomes "12".
            bundle.putString("service_id",""+subCategoryDto.getResult().get(position).getId());
            bundle.putString("typeStatus",""+subCategoryDto.getResult().get(position).getType());
            SubmitProblem submitProblem = new SubmitProblem();
            submitProblem.setArguments(bundle);
            // SubmitProblem is added with back-stack tags, so going back returns to this list.
            replaceFragmentWithBack(R.id.containerdashboard, submitProblem, "SubmitProblem", "Service");
        }

        @Override
        public void onItemClicked(View view, Object data) {

        }
    };

}
