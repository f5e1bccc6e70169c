/*
 * Shows one repair request to a staff user and moves it through its status steps. On view creation
 * it posts the request id to the request-detail endpoint, then fills the text views, the invoice
 * list and total, and picks which buttons show and how the accept button is labelled, all from
 * request_status in the reply. The click handler works from that loaded status and label: accept
 * either posts the next status or opens the invoice screen, reject runs a confirm dialog then a
 * remark dialog before posting a cancel, and locate opens map directions to the request's
 * coordinates. Every server URL is built from the AppSession's web service directory, and callers
 * check those URLs are loaded before a request method runs.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.InvoiceRowAdapter;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.GetInvoiceDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.GPSTracker1;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissonResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons and the problem text, so all four route
 * through onClick by view id.
 */
public class StaffRequestDetail extends BaseFragment implements View.OnClickListener, AppConstants {

    Bundle bundle;

    private TextView tvName;
    private TextView tvAddress;
    private TextView tvDescription;
    private TextView tvMobile;
    private TextView tvTime;
    private TextView tvAbout;
    private Button bLocate;
    private Button bAccept;
    private Button bReject;
    Context context;
    private ImageView ivUser;
    Utilities utilities;

    /**
     * Sent as request_id in the detail, status and cancel calls; stays "" without arguments and
     * becomes null if the arguments lack the key.
     */
    String request_id = "";
    /**
     * Only whether this is null matters: a non-null value makes onViewCreated also call the
     * read-notifications endpoint.
     */
    String notificationStatus = "";
    String notificationId = "";
    /**
     * Filled from the detail reply and read by onClick to map the next status; it is "" until that
     * reply arrives, so an early accept maps nothing.
     */
    String requestStatus = "";

    List<GetInvoiceDto> getInvoiceDto = new ArrayList<>();
    RecyclerView recyclerView;
    InvoiceRowAdapter invoiceRowAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The server's numeric request_id, shown in the invoice card.
     */
    private int orderId;

    CardView card_view;
    TextView tvTotal, tvdate, tvorderid, tv_date;
    Double total = 0.0;
    /**
     * Status that the accept button posts; it keeps its last value when the current status has no
     * mapping.
     */
    String nextRequestStatus = "";

    AppSession appSession;
    Boolean hasInvoiceItems;
    GPSTracker1 gpsTracker;
    /**
     * Kept as strings from the reply; the "0.0" default is treated as having no location both when
     * hiding the locate button and when handling its click.
     */
    String latitude = "0.0", longitude = "0.0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is null when the fragment was created
        // without arguments, and then the fields keep their "" defaults.
        bundle = this.getArguments();
        if (bundle != null) {
            request_id = bundle.getString("request_id");
            notificationStatus = bundle.getString("read_notification");
            notificationId = bundle.getString("notification_id");
        }
        return inflater.inflate(R.layout.staff_request_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // context must be set before initToolbar, which casts it to StaffHome, so the fragment
        // only works inside that activity.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // Created up front; track also recreates it if it is ever null.
        gpsTracker = new GPSTracker1(context);
        initToolbar();
        initView(v);

        // Without network a dialog is shown; with network but no loaded URLs nothing is requested
        // and the screen keeps its layout defaults.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                String urlRequestDetail = appSession.getUrls().getResult().getWebServiceDirectory() + "request-detail";
                getRequestDetail(urlRequestDetail);
                // The read-notifications call runs alongside the detail call and its reply does
                // not affect the screen.
                if (notificationStatus != null) {
                    String urlRead = appSession.getUrls().getResult().getWebServiceDirectory() + "staff/read-notifications";
                    readNotification(urlRead, notificationId);
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Binds the views and the click targets; the recycler gets a vertical layout manager here,
     * while its adapter is only set once the detail reply arrives.
     */
    private void initView(View v) {
        utilities.showAds(v);
        tvAddress = v.findViewById(R.id.tv_address);
        tvName = v.findViewById(R.id.tv_name);
        tvMobile = v.findViewById(R.id.tv_mobile);
        tvTime = v.findViewById(R.id.tv_time);
        tvAbout = v.findViewById(R.id.tv_about);
        tvDescription = v.findViewById(R.id.tv_description);
        bLocate = v.findViewById(R.id.b_locate);
        bAccept = v.findViewById(R.id.b_accept);
        bReject = v.findViewById(R.id.b_reject);
        ivUser = v.findViewById(R.id.iv_requestpic);
        tv_date = v.findViewById(R.id.tv_date);

        bLocate.setOnClickListener(this);
        bAccept.setOnClickListener(this);
        bReject.setOnClickListener(this);
        // Tapping the problem text opens the invoice screen, handled in onClick.
        tvAbout.setOnClickListener(this);

        card_view = v.findViewById(R.id.card_view);
        tvTotal = v.findViewById(R.id.tv_invoce_total);
        tvdate = v.findViewById(R.id.tv_invoce_date);
        tvorderid = v.findViewById(R.id.tv_invoce_order_id);

        recyclerView = v.findViewById(R.id.recyclerView_myrequest);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void initToolbar() {
        // The action bar comes from the hosting StaffHome and is shown, coloured with colorPrimary
        // and given an up button, with its own title hidden.
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton(getResources().getString(R.string.title_request_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Asks the user to confirm a cancel; Yes does not cancel yet but hands request_id with the
     * status "canceled" to dialogCustom for a remark, and the dialog closes after Yes whether or
     * not the network was there.
     */
    public void dialogConfirm(final String request_id, String message) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = window.findViewById(R.id.tv_message);
        // The message is rendered as HTML, and the scrolling movement method lets long text scroll
        // inside the fixed dialog.
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (utilities.isNetworkAvailable()) {
                    // If the session URLs are missing, Yes only closes the dialog.
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        dialogCustom(request_id, "canceled");
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_locate:
                // Runs once the permission outcome is known; with permission and the GPS provider
                // on, it calls track only when both coordinates are non-empty and not "0.0",
                // otherwise the click does nothing visible.
                OnPermissonResult permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        if (result) {
                            LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            boolean locationEnabled = lManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                            if (locationEnabled) {
                                if (latitude != null && !latitude.equals("") && !latitude.equals("0.0") && longitude != null && !longitude.equals("") && !longitude.equals("0.0")) {
                                    // Both strings must be numeric for parseDouble at this point.
                                    track(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                }
                            } else {
                                // With GPS off the user is sent an alert to enable it instead of
                                // directions.
                                Utilities.showGPSDisabledAlertToUser(context);
                            }
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionResult);
                break;

            case R.id.b_accept:
                // Maps the loaded status to the next one: "pending" becomes "inprocess" and
                // "inprocess" becomes "completed_by_staff". Any other status leaves
                // nextRequestStatus as it was, which is "" until a mapping has happened once.
                if (requestStatus != null) {
                    if (requestStatus.equals("pending")) {
                        nextRequestStatus = "inprocess";
                    } else if (requestStatus.equals("inprocess")) {
                        nextRequestStatus = "completed_by_staff";
                    }
                }
                // The button label, not the status, picks the path here. getRequestDetail sets it
                // to "Complete" only for an "inprocess" request, so that case opens the invoice
                // screen directly and sends no status change. Any other label posts
                // nextRequestStatus to the server.
                if (bAccept.getText().toString().equals("Complete")) {
                    // StaffPrepareInvoice receives the staff user's id and this request's id, and
                    // the back-stack entry lets back return to this screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", "" + appSession.getUser().getId());
                    bundle.putString("request_id", request_id);
                    Fragment fragment = new StaffPrepareInvoice();
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "StaffPrepareInvoice", "StaffRequestDetail");
                } else if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        changeRequestStatus(nextRequestStatus, request_id);
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                break;

            // Starts the cancel chain: confirm dialog, then remark dialog, then cancelRequest.
            case R.id.b_reject:
                dialogConfirm(request_id, "Do you want to cancel reqeust?");
                break;

            // Opens the same invoice screen as Complete, but through replaceFragmentWithoutBack.
            case R.id.tv_about:
                Bundle bundle = new Bundle();
                bundle.putString("user_id", "" + appSession.getUser().getId());
                bundle.putString("request_id", "" + request_id);
                Fragment invoiceFragment = new StaffPrepareInvoice();
                invoiceFragment.setArguments(bundle);
                replaceFragmentWithoutBack(R.id.container, invoiceFragment, "StaffPrepareInvoice");
                break;
        }
    }

    /**
     * Posts request_id and the user's type; the reply's "success" must be the text "true", any
     * other value shows the server's message, and malformed JSON shows the server_error string.
     */
    private void getRequestDetail(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = jsonObjectResult.getJSONArray("request_item");
                        // Gson maps each object of request_item to a GetInvoiceDto.
                        List<GetInvoiceDto> invoiceItems = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<GetInvoiceDto>>() {
                        }.getType());
                        if (invoiceItems != null) {
                            // getInvoiceDto is cleared and refilled so it mirrors the latest
                            // reply, while the adapter receives invoiceItems itself.
                            if (!getInvoiceDto.isEmpty()) {
                                getInvoiceDto.clear();
                            }
                            getInvoiceDto.addAll(invoiceItems);
                            invoiceRowAdapter = new InvoiceRowAdapter(context, invoiceItems);
                            recyclerView.setAdapter(invoiceRowAdapter);
                            total = 0.0;
                            // The loop bound comes from the same JSON array Gson parsed, so it
                            // equals invoiceItems.size(). Each amount must parse as a double.
                            // For example, amounts "10" and "2.5" give a total of 12.5, which is
                            // shown as "12.50".
                            for (int i = 0; i < jsonObject.getJSONObject("result").getJSONArray("request_item").length(); i++) {
                                total = total + Double.parseDouble(invoiceItems.get(i).getAmount().toString());
                            }
                            // Two decimal places, so a total of 7.0 shows as "7.00".
                            tvTotal.setText("" + String.format("%.02f", total));
                        }

                        // hasInvoiceItems records whether the request has any invoice rows, with an empty
                        // array giving false.
                        if (jsonObject.getJSONObject("result").getJSONArray("request_item").length() == 0) {
                            hasInvoiceItems = false;
                        } else {
                            hasInvoiceItems = true;
                        }

                        // Each getString or getInt throws JSONException when its key is absent, so
                        // a reply missing any field lands in the catch with the views only partly
                        // filled.
                        JSONObject jsonObjectInfo = jsonObject.getJSONObject("result");
                        String name = jsonObjectInfo.getString("first_name");
                        jsonObjectInfo.getString("last_name");
                        String address = jsonObjectInfo.getString("address");
                        String mobile = jsonObjectInfo.getString("mobile_number");
                        String from_time = jsonObjectInfo.getString("from_time");
                        String to_time = jsonObjectInfo.getString("to_time");
                        String problem = jsonObjectInfo.getString("problem");
                        String description = jsonObjectInfo.getString("description");
                        String picture = jsonObjectInfo.getString("profile_picture");
                        orderId = jsonObjectInfo.getInt("request_id");
                        requestStatus = jsonObjectInfo.getString("request_status");

                        // Saved for the locate button's click handler.
                        latitude = jsonObjectInfo.getString("latitude");
                        longitude = jsonObjectInfo.getString("longitude");

                        tv_date.setText(jsonObjectInfo.getString("request_date"));
                        tvorderid.setText("" + orderId);

                        tvdate.setText("Date - " + jsonObjectInfo.getString("created_at"));
                        tvName.setText(utilities.getUpperCaseFirstChar(name));
                        tvAddress.setText(address);
                        tvTime.setText(from_time + " - " + to_time);
                        tvMobile.setText(mobile);

                        Log.i(getClass().getName(), "description data " + description);
                        // A JSON null comes back from getString as the text "null", so that and
                        // empty text both leave the layout's own description.
                        if (!description.equals("null") && (description != null) && !(description.equals(""))) {
                            tvDescription.setText("" + description);
                        }

                        tvAbout.setText(utilities.getUpperCaseFirstChar(problem));


                        // pending shows all three buttons labelled Accept; inprocess shows them
                        // labelled Complete; completed and completed_by_staff hide them and show
                        // the invoice card; canceled hides them; any other status leaves
                        // visibility as the layout set it.
                        if (requestStatus.equals("pending")) {
                            bAccept.setVisibility(View.VISIBLE);
                            bReject.setVisibility(View.VISIBLE);
                            bLocate.setVisibility(View.VISIBLE);
                            bAccept.setText("Accept");
                            bReject.setText("Cancel");
                        } else if (requestStatus.equals("inprocess")) {
                            bAccept.setVisibility(View.VISIBLE);
                            bReject.setVisibility(View.VISIBLE);
                            bLocate.setVisibility(View.VISIBLE);
                            bAccept.setText("Complete");
                            bReject.setText("Cancel");
                        } else if (requestStatus.equals("completed")) {
                            bAccept.setVisibility(View.GONE);
                            bReject.setVisibility(View.GONE);
                            bLocate.setVisibility(View.GONE);
                            card_view.setVisibility(View.VISIBLE);
                        } else if (requestStatus.equals("completed_by_staff")) {
                            bAccept.setVisibility(View.GONE);
                            bReject.setVisibility(View.GONE);
                            bLocate.setVisibility(View.GONE);
                            card_view.setVisibility(View.VISIBLE);
                        } else if (requestStatus.equals("canceled")) {
                            bAccept.setVisibility(View.GONE);
                            bReject.setVisibility(View.GONE);
                            bLocate.setVisibility(View.GONE);
                        }

                        // Runs after the status table, so a zero coordinate hides Locate even
                        // where the status showed it; for example pending with latitude "0.0"
                        // shows only Accept and Cancel.
                        if (longitude.equals("0.0") || latitude.equals("0.0") || latitude.equals(null) || longitude.equals(null)) {
                            bLocate.setVisibility(View.GONE);
                        }


                        // The picture path is appended to the session's user base URL and loaded
                        // at 100 by 100, centre-cropped, with logo3x as placeholder and on error.
                        Picasso.with(context).load(appSession.getUrls().getResult().getUser() + picture).resize(100, 100).centerCrop()
                                .error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(ivUser);

                    } else {
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "OK", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };

        Map<String, String> input = new HashMap<>();
        input.put("request_id", request_id);
        input.put("user_type", appSession.getUser().getUserType());
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, input, true);

    }

    /**
     * Marks the notification read on the server; the reply is parsed but neither success nor
     * failure changes the screen.
     */
    private void readNotification(String url, String notificationId) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> input = new HashMap<>();
        input.put("notification_id", notificationId);
        input.put("user_type", appSession.getUser().getUserType());
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, input, true);

    }

    /**
     * Posts the new status for the request; on success "inprocess" pops back to the previous
     * screen and "completed_by_staff" opens the invoice screen, while any other status, including
     * "", changes nothing on screen; a failure toasts the server's message.
     */
    private void changeRequestStatus(final String statuschange, final String requestId) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // The reply can arrive after the fragment is detached, when getActivity would be
                // null, so such replies are dropped.
                if (!isAdded()) return;
                Log.i(getClass().getName(), "task sttus api " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        if (statuschange.equals("inprocess")) {
                            getActivity().onBackPressed();
                        } else if (statuschange.equals("completed_by_staff")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", "" + appSession.getUser().getId());
                            bundle.putString("request_id", requestId);
                            Fragment fragment = new StaffPrepareInvoice();
                            fragment.setArguments(bundle);
                            replaceFragmentWithBack(R.id.container, fragment, "StaffPrepareInvoice", "StaffRequestDetail");
                        }
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> input = new HashMap<>();
        input.put("request_id", requestId);
        input.put("status", statuschange);
        // Reads the session URLs without a check, relying on the caller having done it.
        String url = appSession.getUrls().getResult().getWebServiceDirectory() + "staff/change-request-status";
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, input, true);

    }

    /**
     * Posts the status and the remark to the cancel endpoint; success pops back to the previous
     * screen and failure toasts the server's message.
     */
    private void cancelRequest(final String requestId, String status, String comment) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // Same detached-fragment guard as in changeRequestStatus.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> input = new HashMap<>();
        input.put("request_id", requestId);
        input.put("status", status);
        input.put("comment", comment);
        String url = appSession.getUrls().getResult().getWebServiceDirectory() + "staff/accept_cancel_request";
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, input, true);

    }

    /**
     * Collects the required remark before a cancel; touching outside closes it without posting
     * anything.
     */
    public void dialogCustom(final String id, final String status) {
        final Dialog dialogRemark = new Dialog(context);
        Window window = dialogRemark.getWindow();
        dialogRemark.setCanceledOnTouchOutside(true);
        dialogRemark.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemark.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_yes = window.findViewById(R.id.tv_yes);
        tv_yes.setText("Submit");
        final EditText et_add_remark = window.findViewById(R.id.et_add_remark);

        tv_yes.setVisibility(View.VISIBLE);

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank text is sent, trimmed; a remark of "  " shows the warning and
                // keeps the dialog open.
                if (et_add_remark.getText().toString().trim().length() > 0) {
                   cancelRequest(id,status,et_add_remark.getText().toString().trim());
                    dialogRemark.dismiss();
                } else {
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
                }
            }
        });

        // Shows the dialog unless it is already showing.
        if (!dialogRemark.isShowing()) {
            dialogRemark.show();
        }
    }

    /**
     * Needs a current fix from the tracker; if either current or destination coordinate is 0 a
     * toast explains which is missing, and with no location available the tracker's settings alert
     * is shown.
     */
    public void track(Double destinationLatitude, Double destinationLongitude) {
        try {
            if (gpsTracker == null) {
                gpsTracker = new GPSTracker1(context);
            }
            if (gpsTracker.canGetLocation()) {
                Double currentLatitude = gpsTracker.getLatitude();
                Double currentLongitude = gpsTracker.getLongitude();
                Log.i(this.getClass().getName(), "position values " + currentLatitude + "/" + currentLongitude);
                if (currentLatitude != 0 && currentLongitude != 0) {
                    if (destinationLatitude != 0 && destinationLongitude != 0) {
                        // The URI gives the current position as the start and the request's
                        // position as the destination of the directions.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + currentLatitude + "," + currentLongitude + "&daddr=" + destinationLatitude + "," + destinationLongitude));
                        // Naming the maps activity class makes startActivity throw
                        // ActivityNotFoundException when that app is absent, which the catch below
                        // turns into a dialog.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Destination location not found.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Current Location not found.", Toast.LENGTH_LONG).show();
                }
            } else {
                gpsTracker.showSettingsAlert();

            }
        } catch (ActivityNotFoundException e) {
            utilities.dialogOK(context, "", "Default google map is not installed.", "ok", false);
        } catch (Exception e) {
            utilities.dialogOK(context, "", "Default google map is not installed.", "ok", false);
        }
    }
}
