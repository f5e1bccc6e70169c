/*
 * Shows one order: the order id is read from the fragment arguments, posted to "order-detail", and
 * the response fills the id, date, status label and colour, instructions, amount and item list,
 * and decides whether the cancel button is shown. Tapping cancel opens a yes/no dialog. Yes posts
 * the same id to "cancel_order" and, on success, goes back to the previous screen. onCreate also
 * copies name, phone, address, comment and coordinates from the arguments into fields.
 * onCreateView must read order_id before onViewCreated sends the details request, and the
 * lifecycle order guarantees this.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.OrdertItemAdapter;
import com.dev.laptoprepair.dto.OrderDetailsDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends BaseFragment implements View.OnClickListener,AppConstants {


    RecyclerView recyclerView;
    /**
     * Set from the "order_id" argument in onCreateView and sent as the only parameter of both
     * requests; it stays null when there are no arguments.
     */
    private String order_id;
    private TextView tvOrderId;
    private TextView tvDate;
    private TextView tvStatus;
    private TextView tvSpecialInstructions;
    private TextView tvamountpayable;
    Context context;
    AppSession appSession;
    Utilities utilities;
    /**
     * Items backing the adapter; cleared and refilled on each successful details response.
     */
    List<OrderDetailsDTO> orderDetailsDto = new ArrayList<>();
    private Button bCancel;
    private TextView tv_no_record;
    Button b_cancel;
    RecyclerView.LayoutManager layoutManager;
    OrdertItemAdapter ordertItemAdapter;
    private LinearLayoutManager mLayoutManager;

Bundle bundle;

    /**
     * The defaults below last only when there are no arguments at all. Bundle.getString returns
     * null for a missing key, so a bundle without "latitude" sets latitude to null, not "0.0".
     */
    ArrayList<String> arrayList = new ArrayList<>();
    String strName="";
    String strMobileNumber="";
    String strAddress="";
    String strComment="";
    String latitude="0.0";
    String longitude="0.0";
    /**
     * Any exception while reading the arguments is printed, and the fields read up to that point
     * keep their values.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                strName=bundle.getString("name");
                strMobileNumber=bundle.getString("mobile_number");
                strAddress=bundle.getString("address");
                strComment=bundle.getString("comment");
                latitude=bundle.getString("latitude");
                longitude=bundle.getString("longitude");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs before onViewCreated, so order_id is ready when getOrderDetails sends it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bundle = getArguments();
        if (bundle != null) {
            order_id = bundle.getString("order_id");
        }
        return inflater.inflate(R.layout.oreder_details, container, false);
    }

    /**
     * Context, session and utilities are set first because initView (ads) and getOrderDetails
     * (service URL, dialogs) use them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        initView(view);
        initToolbar();
        initrecyclerView();
        getOrderDetails();
    }

    private void initView(View view) {
        utilities.showAds(view);
        tvamountpayable = view.findViewById(R.id.tv_subtotal);
        tvOrderId = view.findViewById(R.id.tv_order_id);
        tvDate = view.findViewById(R.id.tv_date);
        tvSpecialInstructions = view.findViewById(R.id.tv_instruction);
        tvStatus = view.findViewById(R.id.tv_status);
        bCancel = view.findViewById(R.id.b_cancel);
        // Cancel taps go to this fragment's onClick.
        bCancel.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.rv_item_order);
    }

    private void initToolbar() {
        final ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_order_details));
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(cd);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Sets only the layout manager; the adapter is attached when items arrive.
     */
    private void initrecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onClick(View v) {
        // The cancel button only asks for confirmation; the request is sent from the dialog's yes
        // button.
        if (v.getId() == R.id.b_cancel) {
            dialogConfirm("", "Do you want to cancel order?");
        }

    }

    /**
     * Builds a borderless yes/no dialog from dialog_box_yes_no that does not close on an outside
     * touch. The message is rendered as HTML and can scroll. Yes starts CancelOrder and then
     * dismisses; no only dismisses.
     */
    public void dialogConfirm(String title, String message) {

        final Dialog dialogYesNo = new Dialog(context);
        final Window window = dialogYesNo.getWindow();
        dialogYesNo.setCanceledOnTouchOutside(false);
        dialogYesNo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogYesNo.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own background and its wrapped size
        // show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelOrder();
                dialogYesNo.dismiss();

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogYesNo.dismiss();
            }
        });
        dialogYesNo.show();
    }

    /**
     * Posts order_id to "order-detail" and fills the views from the "result" object.
     */
    private void getOrderDetails() {

        final OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");


                        // All five fields are read before any view changes, so a missing or
                        // non-numeric one throws JSONException and leaves every view as it was.
                        int order_id = jsonObjectResult.getInt("order_id");
                        String order_status = jsonObjectResult.getString("order_status");
                        String subtotal = jsonObjectResult.getString("sub_total");
                        String instructions = jsonObjectResult.getString("special_instructions");
                        String date_time = jsonObjectResult.getString("created_at");
                        // Reformats "created_at" into day, full month name, a comma and the year,
                        // with a trailing space, in the default locale. If parsing fails, only the
                        // date view is left unchanged.
                        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat outFormat = new SimpleDateFormat("dd MMMM,yyyy ");
                        try {
                            String formattedDate = outFormat.format(inFormat.parse(date_time));
                            tvDate.setText(formattedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tvOrderId.setText(order_id + "");
                        // Each known status sets its own label and colour, and only "pending"
                        // shows the cancel button. Any other value leaves the label, colour and
                        // button as the layout defined them.
                        if (order_status.equals("pending")) {
                            tvStatus.setText("Pending");
                            tvStatus.setTextColor(Color.RED);
                            bCancel.setVisibility(View.VISIBLE);
                        } else if (order_status.equals("completed")) {
                            tvStatus.setText("Completed");
                            bCancel.setVisibility(View.GONE);
                            tvStatus.setTextColor(Color.GREEN);
                        } else if (order_status.equals("inprocess")) {
                            tvStatus.setText("In process");
                            bCancel.setVisibility(View.GONE);
                            tvStatus.setTextColor(Color.BLUE);
                        } else if (order_status.equals("canceled")) {
                            tvStatus.setText("Canceled");
                            bCancel.setVisibility(View.GONE);
                            tvStatus.setTextColor(Color.RED);
                        }
                        tvSpecialInstructions.setText(instructions);
                          // A subtotal of "250" shows as "Amount Payable : 250 Rs.".
                          tvamountpayable.setText("Amount Payable : "+subtotal+" Rs.");
                        JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("items");
                        List<OrderDetailsDTO> orderItems = new Gson().fromJson(jsonArrayResult.toString(), new TypeToken<ArrayList<OrderDetailsDTO>>() {
                        }.getType());

                        // Replaces the items and attaches a new adapter on each successful load.
                        if (orderItems != null) {
                            if (!orderDetailsDto.isEmpty()) {
                                orderDetailsDto.clear();
                            }
                            orderDetailsDto.addAll(orderItems);
                            ordertItemAdapter = new OrdertItemAdapter(context, orderDetailsDto);
                            recyclerView.setAdapter(ordertItemAdapter);
                        }
                    }  else {
                        // The failure message is shown in a dialog only when no items are on
                        // screen, and is logged in every case.
                        if (orderDetailsDto.size() < 1) {
                            utilities.dialogOK(context, "", jsonObject.getString("message"), "Ok", false);
                        }
                        Log.d("message",utilities.getMessage(jsonObject)+"-----------");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> strHashMap = new HashMap<>();
        strHashMap.put("order_id", order_id);
        HttpRequestHandler httpReq = new HttpRequestHandler();
        httpReq.makeServerRequest(
                Request.Method.POST, context,
                appSession.getUrls().getResult().getWebServiceDirectory() +"order-detail",
                onTaskCompleted, strHashMap, true);
    }

    /**
     * Posts order_id to "cancel_order". On success it toasts the server's message and goes back
     * through the activity, returning to the screen that opened this one. On failure it only
     * toasts the message, and the details stay as shown.
     */
    private void CancelOrder() {


        final OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> strHashMap = new HashMap<>();
        strHashMap.put("order_id", order_id);
        HttpRequestHandler httpReq = new HttpRequestHandler();
        httpReq.makeServerRequest(
                Request.Method.POST, getActivity(),
                appSession.getUrls().getResult().getWebServiceDirectory() +"cancel_order",
                onTaskCompleted, strHashMap, true);
    }
}
