/*
 * Shows a checkout screen: a RecyclerView listing strings through CheckoutAdapter, under the
 * dashboard action bar set to the checkout title. onViewCreated fetches the hosting activity and
 * shared helpers, binds the list, then styles the toolbar. The adapter is built over arrayList,
 * which this class itself never fills, and the click listener and item callback have empty bodies.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dev.laptoprepair.Adaptor.CheckoutAdapter;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;

import java.util.ArrayList;

public class Checkout extends BaseFragment implements View.OnClickListener, AppConstants {
    View view;
    Context context;
    AppSession appSession;
    Utilities utilities;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    CheckoutAdapter adapter;
    Bundle bundle;
    String strCount="";
    /**
     * The list object handed to CheckoutAdapter in initView.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    Button bcheckout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView finds its child views through it.
        view = inflater.inflate(R.layout.checkout, container, false);
        return view;

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // context is set first because both initView and initToolbar use it.
        initView();
        initToolbar();


    }

    private void initView() {

        recyclerView = view.findViewById(R.id.rv_checkout);
        // LinearLayoutManager lays items out in a vertical list by default.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new CheckoutAdapter(context,arrayList);
        recyclerView.setAdapter(adapter);
        bcheckout = view.findViewById(R.id.b_checkout);
    }
    private void initToolbar() {
        // The cast requires the host to be DashboardActivity; it sets the checkout title, a
        // colorPrimary background and an up button.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_checkout));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }
    private OnItemClickListener.OnItemClickCallback onItemClickCallPlus = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, Object data) {

        }

        @Override
        public void onItemClicked(View v, int position) {

        }

    };
    @Override
    public void onClick(View view) {

    }
}
