/*
 * Lets staff build an invoice for one repair request from rows of item name and price, shows the
 * running total and submits the invoice. onCreateView takes request_id and user_id from the
 * arguments and keeps the inflater for new rows. The add button appends a row to llInput, and
 * price edits, row removal and taps on the total all call getValue. getValue rescans every row
 * into the paired name and price lists, serialises them into itemDetail as a JSON array, then
 * shows the sum via getTotal. Continue re-runs getValue, posts itemDetail to add-request-item and,
 * on success, sets the request status to completed_by_staff and steps back twice.
 */
package com.dev.laptoprepair.staff;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class StaffPrepareInvoice extends BaseFragment implements View.OnClickListener, AppConstants {


    private Button bAdd;
    private Button bContinue;
    private LinearLayout llInput;
    View invoiceRow;
    /**
     * Parallel lists: a name and its parsed Double price are added together, so index i of each
     * describes the same row. getTotal empties the price list after summing it.
     */
    List listItemName, listItemPrice;
    List<EditText> listName;
    List<EditText> listPrice;
    /**
     * JSON array text built by the last getValue call, such as
     * [{"itemname":"Screen","amount":"1200.0"}]; it is null before the first call.
     */
    String itemDetail;
    private TextView tvTotal;

    Context context;
    LayoutInflater inflater;

    Bundle bundle;
    String request_id, user_id;

    private String st = "";
    Utilities utilities;
    AppSession appSession;

    public StaffPrepareInvoice() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        bundle = getArguments();

        // Without arguments, request_id and user_id stay null.
        if (bundle != null) {
            request_id = bundle.getString("request_id");
            user_id = bundle.getString("user_id");
        }

        this.inflater = inflater;
        return inflater.inflate(R.layout.prepare_invoice, container, false);
    }

    @Override
    public void onViewCreated(View itemView, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(itemView, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // initToolbar runs first and casts the activity to StaffHome, so this fragment must be
        // hosted by one.
        initToolbar();
        initView(itemView);

    }

    private void initView(final View view) {

        bAdd = view.findViewById(R.id.b_add);
        bContinue = view.findViewById(R.id.b_continue);
        tvTotal = view.findViewById(R.id.tv_total);
        llInput = view.findViewById(R.id.ll_input);

        bAdd.setOnClickListener(this);
        bContinue.setOnClickListener(this);

        listName = new ArrayList<>();
        listPrice = new ArrayList<>();
        listItemName = new ArrayList();
        listItemPrice = new ArrayList();


        tvTotal.setText("Total ... click here");
        tvTotal.setOnClickListener(this);
    }

    private void initToolbar() {
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton("INVOICE");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    @Override
    public void onClick(View v) {
        // Hiding the keyboard is wrapped in a try block so that a failure there does not stop the
        // click from being handled.
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (v.getId()) {

            case R.id.b_add:
                addView();
                break;

            case R.id.b_continue:
                sendInvoice();
                break;
            case R.id.tv_total:
                getValue();
                break;
        }
    }

    private void addView() {
        listItemName.clear();
        listItemPrice.clear();
        sum = 0.0;
        invoiceRow = inflater.inflate(R.layout.invoice_row_staff, null);
        ImageView btn_remove = invoiceRow.findViewById(R.id.iv_remove);
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemName.clear();
                listItemPrice.clear();
                sum = 0.0;
                // The view removed is the remove icon's parent, which must be the row's root for
                // the whole row to leave llInput. The total is then recomputed from the remaining
                // rows.
                llInput.removeView((View) v.getParent());
                getValue();
            }
        });
        EditText price = invoiceRow.findViewById(R.id.et_itemamount);
        // Only the price field is watched, so each change to an amount recomputes the total. A
        // name edited on its own is picked up at the next recompute.
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getValue();
            }
        });
        llInput.addView(invoiceRow);
    }

    private void getValue() {

        listItemName.clear();
        listItemPrice.clear();

        // Rows are read from llInput's current children on each call, so the lists mirror what is
        // on screen rather than accumulating.
        int rowCount = llInput.getChildCount();
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < rowCount; i++) {

            View row = llInput.getChildAt(i);
            EditText price = row.findViewById(R.id.et_itemamount);
            EditText name = row.findViewById(R.id.et_itemname);

            String str_name = name.getText().toString();
            String str_amount = price.getText().toString();

            // Rows missing a name or an amount, or whose amount is not a number, are left out of
            // both the item list and the total.
            if (!(str_name.equals("")) && !(str_amount.equals(""))) {

                try {
                    // The price is parsed before the name is added, so a parse failure adds
                    // neither and the two lists stay aligned. Example: rows ("Screen","1200"),
                    // ("Battery","abc") and ("","50") keep only Screen, giving a total of 1200.00
                    // Rs.
                    listItemPrice.add(Double.parseDouble(str_amount));
                    listItemName.add(str_name);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < listItemName.size(); i++) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemname", listItemName.get(i).toString());
                // Amounts are written as Double text, so an entry of "1200" is sent as "1200.0".
                jsonObject.put("amount", listItemPrice.get(i).toString());
                jsonArray.put(jsonObject);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        itemDetail = jsonArray.toString();
        Log.i(">>>>>> item name ", String.valueOf(listItemName));
        Log.i(">>>>>> item price ", String.valueOf(listItemPrice));

        // getTotal runs after itemDetail is built because it empties listItemPrice.
        getTotal();
        Log.i(">>>>>>>", "item name " + itemDetail);
    }


    /**
     * Scratch accumulator for getTotal, reset to 0.0 at the end of every call.
     */
    Double sum = 0.0;

    private void getTotal() {

        for (int i = 0; i < listItemPrice.size(); i++) {
            sum = sum + (Double) listItemPrice.get(i);
        }
        // Shown with two decimal places, e.g. a sum of 1200.5 reads "1200.50  Rs.".
        tvTotal.setText(String.format("%.02f", sum) + "  Rs.");
        tvTotal.setTextColor(Color.BLACK);

        listItemPrice.clear();
        sum = 0.0;

    }

    private void sendInvoice() {
        // Rebuilds itemDetail from the rows so the request carries what is on screen now.
        getValue();


        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // The status change is sent only after the items are stored; on failure
                        // the server's message is shown and no status change is sent.
                        changeRequestStatus("completed_by_staff", request_id);
                    } else {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "",
                                jsonObject.getString("message"),
                                "ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + appSession.getUser().getId());
        params.put("request_id", request_id);
        params.put("item_detail", itemDetail);

        Log.i("user details", appSession.getUser().getId() + " " + request_id + " " + itemDetail);

        // An empty item list serialises to "[]", so the server is called only when at least one
        // row has both a name and a numeric amount.
        if (itemDetail != null && (!itemDetail.equals("[]"))) {
            new HttpRequestHandler().makeServerRequest(Request.Method.POST, context,
                    appSession.getUrls().getResult().getWebServiceDirectory() + "add-request-item",
                    onTaskCompleted, params, true);
        } else {

            utilities.dialogOK(context,
                    "", "Please add a Item.",
                    "ok", false);
        }

    }

    private void changeRequestStatus(String status, final String request_id) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // The reply can arrive after the fragment has left its activity; returning early
                // avoids using getActivity() when it may be null.
                if (!isAdded()) return;

                Log.i(getClass().getName(), "task sttus api " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success")
                            .equals("true")) {

                        // Back is pressed twice, stepping through the back stack past this screen
                        // and the one below it.
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();

                    } else {
                        Toast.makeText(getActivity(),
                                jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        HashMap<String, String> params = new HashMap<>();
        // Both values are sent as parameters to staff/change-request-status; sendInvoice passes
        // the status "completed_by_staff".
        params.put("request_id", request_id);
        params.put("status", status);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context,
                appSession.getUrls().getResult().getWebServiceDirectory() + "staff/change-request-status", onTaskCompleted, params, true);
    }
}
