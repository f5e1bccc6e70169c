/*
 * Shows one repair request to the user and lets them cancel it, or confirm it as completed with a
 * rating and feedback, paying either by cash or through Razorpay Checkout. onViewCreated sets up
 * the action bar, the views and the list layout, then posts request_id and the user type to the
 * request-detail service. The reply fills the labels, chooses which buttons and panels show from
 * request_status, loads two images with Picasso, and fills the invoice list and total_. Cancelling
 * goes through a yes/no dialog, then a remark dialog, then cancel_request. Completing goes through
 * a feedback dialog: cash posts request-complete-user at once, while online opens checkout with
 * total_, and completePaymentOnline later sends the completion reusing the rating and comment the
 * dialog stored in fields.
 */
package com.dev.laptoprepair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.InvoiceRowAdapter;
import com.dev.laptoprepair.dto.GetInvoiceDto;
import com.dev.laptoprepair.dto.MyOrdersDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.GPSTracker1;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.razorpay.Checkout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetail extends Fragment implements View.OnClickListener, AppConstants
{
    private TextView tvName, tvMobile, tvAddress, tvTime, tvAbout, tvDescription,tvShow_hide;
    private Button bReject, bComplete,bCompleteOnline;
    /**
     * Taken from the fragment arguments and used as the request id in the detail, cancel and
     * completion calls; it stays empty when no arguments were given, and becomes null when the
     * arguments lack the key.
     */
    String request_id = "";
    String notificationStatus = "";
    String notificationId = "";
    /**
     * Set from the detail reply's request_status; its value picks which buttons and panels are
     * visible.
     */
    String requestStatus = "";
    AppSession appSession;
    private ImageView ivUser,ivCard;
    private int page = 1;
    Utilities utilities;
    InvoiceRowAdapter invoiceRowAdapter;
    private LinearLayout llInvoice;
    Context context;
    List<GetInvoiceDto> getInvoiceDto = new ArrayList<>();
    RecyclerView recyclerView;
    TextView tvorderid, tvdate, tvTotal,tvPay;
    /**
     * Sum of the invoice item amounts from the latest detail reply; the online payment path sends
     * it to checkout.
     */
    Double total_ = 0.0;
    private LinearLayoutManager mLayoutManager;
    List<MyOrdersDto> myRequestList;
    List<String> list;
    String itemName, itemAmount;
    /**
     * request_image and first_name are empty until the detail reply arrives, and are then passed
     * into the feedback dialog for its picture and name.
     */
    String requestStatusNew = "",latitude = "0.0",longitude = "0.0",request_image ="",first_name ="";
    /**
     * ratingValue and comment are written by the feedback dialog and read again by
     * completePaymentOnline, so they must outlive that dialog.
     */
    float ratingValue = 0;
    String comment = "";
    /**
     * Holds the feedback dialog; each call to showDialog replaces it with a new one.
     */
    Dialog dialog = null;
    View view;
    Bundle bundle;
    LinearLayout ll_completed;
    TextView tv_date;

    GPSTracker1 gpsTracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read before inflating, so request_id is set by the time onViewCreated
        // starts the detail call.
        bundle = getArguments();
        if (bundle != null)
        {
            request_id = bundle.getString("request_id");
            notificationStatus = bundle.getString("read_notification");
            notificationId = bundle.getString("notification_id");
        }
        return inflater.inflate(R.layout.request_detail, container, false);
    }

    /**
     * The order of these steps matters: context must be set before Utilities and AppSession are
     * built, and initView must run before initrecyclerView because it binds recyclerView. The
     * detail call is made only when the network is up and the session holds the service URLs;
     * otherwise the views keep their layout defaults.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        gpsTracker = new GPSTracker1(context);

        initToolbar();
        initView(view);
        initrecyclerView();
        if (utilities.isNetworkAvailable())
        {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null)
            {
                // The endpoint is the session's web service directory with "request-detail"
                // appended.
                String url = appSession.getUrls().getResult().getWebServiceDirectory() + "request-detail";
                getRequestDetail(url);
            }

        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

    }

    /**
     * Binds every view the reply handler and the dialogs use. The fragment itself handles clicks
     * on the three buttons and on the show/hide label.
     */
    private void initView(View view)
    {
        utilities.showAds(view);
        tvAddress = view.findViewById(R.id.tv_address);

        tvShow_hide = view.findViewById(R.id.show_hide);
        tvShow_hide.setOnClickListener(RequestDetail.this);

        tvName = view.findViewById(R.id.tv_name);
        tvMobile = view.findViewById(R.id.tv_mobile);
        tvTime = view.findViewById(R.id.tv_time);
        tvAbout = view.findViewById(R.id.tv_about);
        tvDescription = view.findViewById(R.id.tv_description);
        bReject = view.findViewById(R.id.b_reject);
        bComplete = view.findViewById(R.id.b_complete);
        bCompleteOnline = view.findViewById(R.id.b_complete_by_online);
        ll_completed = view.findViewById(R.id.ll_completed);
        ivUser = view.findViewById(R.id.iv_requestpic);
        ivCard = view.findViewById(R.id.iv_upload_image_submitprob);
        llInvoice = view.findViewById(R.id.ll_invoice);
        tvTotal = view.findViewById(R.id.tv_invoce_total);
        tvdate = view.findViewById(R.id.tv_invoce_date);
        tvorderid = view.findViewById(R.id.tv_invoce_order_id);
        tvPay = view.findViewById(R.id.tv_invoce_pay);
        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
        tv_date = view.findViewById(R.id.tv_date);

        bReject.setOnClickListener(this);
        bComplete.setOnClickListener(this);
        bCompleteOnline.setOnClickListener(this);
    }

    private void initToolbar()
    {
        // Both casts require the hosting activity to be a DashboardActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) RequestDetail.this.getActivity()).createBackButton(getResources().getString(R.string.title_request_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initrecyclerView()
    {
        // Only the layout manager is set here; the adapter is attached later, once invoice rows
        // arrive in the detail reply.
        myRequestList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

    }
    /**
     * First step of cancelling. Yes opens the remark dialog with status "canceled", but only when
     * the network is up and the URLs are loaded. Both buttons close this dialog. The request_id
     * parameter shadows the field.
     */
    public void dialogConfirm(final String request_id, String message) {
        final Dialog dialogYesNo = new Dialog(context);
        Window window = dialogYesNo.getWindow();
        dialogYesNo.setCanceledOnTouchOutside(false);
        dialogYesNo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogYesNo.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = window.findViewById(R.id.tv_message);
        // The message is parsed as HTML so markup in it renders; the "" + prefix turns a null
        // message into the text "null".
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null){

                        // Nothing is sent yet; cancel_request is posted only after a remark is
                        // entered in the next dialog.
                        dialogCustom(request_id,"canceled");
                    }

                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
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

    @Override
    public void onClick(View v) {
        // Both completion buttons open the same feedback dialog and differ only in the payment
        // mode, "Cash" or "Online". Transaction details start empty here.
        switch (v.getId()) {
            case R.id.b_reject:
                dialogConfirm(request_id, "Do you want to cancel reqeust?");
                break;
            case R.id.b_complete:
                showDialog(request_image,first_name,request_id,"completed","Cash","");
                break;
         case R.id.b_complete_by_online:
                showDialog(request_image,first_name,request_id,"completed","Online","");

                break;

            case R.id.show_hide:
                // Toggles the photo-id image, and sets the label to name the action the next tap
                // will perform.
                if (ivCard.getVisibility()==View.VISIBLE)
                {
                    ivCard.setVisibility(View.GONE);
                    tvShow_hide.setText("show");
                }
                else
                {
                    tvShow_hide.setText("hide");
                    ivCard.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    /**
     * Posts the detail request and, in the callback, fills the whole screen from the reply.
     */
    private void getRequestDetail(String url)
    {
        OnTaskCompleted mOnTaskCompleted = new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    // org.json's getString converts values to text, so either a boolean true or
                    // the string "true" counts as success.
                    if (jsonObject.getString("success").equals("true"))
                    {

                        // An empty item list hides the invoice panel here, but for "completed" and
                        // "completed_by_staff" the status branches below set it visible again.
                        if (jsonObject.getJSONObject("result").getJSONArray("request_item").length() == 0) {
                            llInvoice.setVisibility(View.GONE);

                        }

                        list = new ArrayList<>();
                        jsonObject = jsonObject.getJSONObject("result");

                        // getString and getInt throw JSONException when a key is absent, so each
                        // of these keys must be present. A missing one stops the update at that
                        // point, leaving the earlier labels already set.
                        first_name = jsonObject.getString("first_name");
                        jsonObject.getString("last_name");
                        String address = jsonObject.getString("address");
                        // This local int shadows the field of the same name and is used only for
                        // the order id label.
                        int request_id = jsonObject.getInt("request_id");
                        String mobile_number = jsonObject.getString("mobile_number");
                        String from_time = jsonObject.getString("from_time");
                        String to_time = jsonObject.getString("to_time");
                        String problem = jsonObject.getString("problem");
                        request_image = jsonObject.getString("profile_picture");
                        String photo_id= jsonObject.getString("photo_id");
                        String created_at = jsonObject.getString("created_at");
                        String description = jsonObject.getString("description");
                        requestStatus = jsonObject.getString("request_status");
                        latitude = jsonObject.getString("latitude");
                        longitude = jsonObject.getString("longitude");

                        tvName.setText(utilities.getUpperCaseFirstChar(first_name));
                        tvAddress.setText(address);
                        tvTime.setText(from_time + " - " + to_time);
                        tvMobile.setText(mobile_number);


                        tvAbout.setText(utilities.getUpperCaseFirstChar(problem));
                        Log.i(getClass().getName(),"description data "+description);
                        // The description is shown only when it is neither the literal text "null"
                        // nor empty; otherwise the label keeps its layout text.
                        if(!description.equals("null") && description != null && !description.equals("")) {
                            tvDescription.setText("" + description);
                        }


                        // pending and inprocess show only Cancel. completed hides both buttons and
                        // shows the invoice. completed_by_staff shows Complete, the completion
                        // panel and the invoice. Any other status leaves the layout's visibilities
                        // unchanged.
                        if (requestStatus.equals("pending"))
                        {
                            bReject.setVisibility(View.VISIBLE);
                            bReject.setText("Cancel");
                            bComplete.setVisibility(View.GONE);
                            ll_completed.setVisibility(View.GONE);

                            llInvoice.setVisibility(View.GONE);
                        }
                        else if(requestStatus.equals("inprocess"))
                        {
                            bReject.setVisibility(View.VISIBLE);
                            bReject.setText("Cancel");
                            bComplete.setVisibility(View.GONE);
                            ll_completed.setVisibility(View.GONE);

                            llInvoice.setVisibility(View.GONE);
                        }
                        else if (requestStatus.equals("completed"))
                        {
                            bReject.setVisibility(View.GONE);
                            bComplete.setVisibility(View.GONE);

                            ll_completed.setVisibility(View.GONE);
                            llInvoice.setVisibility(View.VISIBLE);
                        }
                        else if (requestStatus.equals("completed_by_staff"))
                        {
                            bReject.setVisibility(View.GONE);
                            bComplete.setVisibility(View.VISIBLE);
                            ll_completed.setVisibility(View.VISIBLE);
                            bComplete.setText("Complete");
                            llInvoice.setVisibility(View.VISIBLE);
                        }
                        Log.i(getClass().getName(),"request image "+appSession.getUrls().getResult().getUser()+request_image);
                        // The profile URL is the session's user image base plus the file name from
                        // the reply, cropped to 100 by 100, with the logo used as both placeholder
                        // and error image.
                        if (!(request_image == null))
                            Picasso.with(context)
                                    .load(appSession.getUrls().getResult().getUser() + request_image)
                                    .resize(100,100)
                                    .centerCrop()
                                    .error(R.drawable.logo3x)
                                    .placeholder(R.drawable.logo3x)
                                    .into(ivUser);

                        // Loads the photo id from the staff thumbnail base into ivCard, the image
                        // that the show/hide label toggles.
                        if (!(photo_id == null))
                            Picasso.with(context)
                                    .load(appSession.getUrls().getResult().getStaffPhotoIdThumbnail() + photo_id)
                                    .resize(100,100)
                                    .centerCrop()
                                    .error(R.drawable.logo3x)
                                    .placeholder(R.drawable.logo3x)
                                    .into(ivCard);
                        // The raw response is parsed again because jsonObject now points at the
                        // result object rather than the top level.
                        JSONObject jsonObject_ = new JSONObject(response);

                        // Gson maps the request_item array onto GetInvoiceDto objects.
                        List<GetInvoiceDto> invoice = new Gson().fromJson(jsonObject_.getJSONObject("result").getJSONArray("request_item").toString(), new TypeToken<ArrayList<GetInvoiceDto>>() {
                        }.getType());

                        if (invoice != null) {
                            // Clearing first makes getInvoiceDto hold only the rows from the
                            // latest reply; the adapter itself receives the freshly parsed list.
                            if (!getInvoiceDto.isEmpty())
                                getInvoiceDto.clear();


                            getInvoiceDto.addAll(invoice);
                            invoiceRowAdapter = new InvoiceRowAdapter(context, invoice);
                            recyclerView.setAdapter(invoiceRowAdapter);
                            // Adds up the item amounts into total_, from zero on each response.
                            // For example, items of 250.5 and 99.5 add 350.0, which the label
                            // shows as "350.00".
                            total_ = 0.0;
                            // The loop bound is the JSON array length, which equals the parsed
                            // list size. An amount that is not numeric throws
                            // NumberFormatException, which the JSONException catch below does not
                            // handle.
                            for (int i = 0; i < jsonObject_.getJSONObject("result").getJSONArray("request_item").length(); i++) {

                                total_ = total_ + Double.parseDouble(invoice.get(i).getAmount().toString());

                            }

                            tvorderid.setText("" + request_id);
                            tvdate.setText("Date - " +created_at);
                            // This format uses the device's default locale, unlike the Locale.US
                            // format used when the amount is sent to checkout.
                            tvTotal.setText("" + String.format("%.02f",total_));
                        }

                    }

                    else
                    {

                        // On a failed reply, the server's message text is shown in an OK dialog.
                        if (getInvoiceDto.size() < 1) {
                            utilities.dialogOK(context, "", jsonObject.getString("message"), "Ok", false);
                        }

                        Log.d("message", utilities.getMessage(jsonObject)+"-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "OK", false);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        };
        // The detail call sends the request id together with the user type of the logged-in
        // session user.
        Map<String, String> params = new HashMap<>();
        params.put("request_id", request_id);
        params.put("user_type", appSession.getUser().getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, mOnTaskCompleted, params, true);


    }

    /**
     * Posts status "canceled" and the remark to cancel_request. On success the fragment leaves
     * through the activity's back handling; on failure the server message is shown as a long
     * toast.
     */
    private void cancelRequest(final String requestId, final String status,final String comment)
    {
        OnTaskCompleted mOnTaskCompleted = new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(String response)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("true"))
                    {
                        getActivity().onBackPressed();
                    }
                    else
                    {
                        Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();

                }

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("request_id", requestId);
        params.put("status", status);
        params.put("comment", comment);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "cancel_request", mOnTaskCompleted, params, true);


    }

    /**
     * Remark dialog for a cancellation. Unlike the other dialogs, it can be dismissed by touching
     * outside it.
     */
    public void dialogCustom(final String id , final String status) {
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

                // A blank or whitespace-only remark is refused with a prompt. The trimmed text is
                // sent, and the dialog closes once the request has been started.
                if (et_add_remark.getText().toString().trim().length() > 0)
                {

                    cancelRequest(id,status,et_add_remark.getText().toString().trim());
                    dialogRemark.dismiss();
                }
                else
                {
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
                }

            }
        });
        if (!dialogRemark.isShowing()) {
            dialogRemark.show();
        }
    }

    /**
     * amount is decimal text such as "350.00". It becomes "35000" in the options sent to
     * checkout.
     */
    public void startPayment(String amount) {

        // Builds the checkout options and opens Razorpay Checkout. Any exception, including a
        // non-numeric amount, is only logged and no dialog appears. The payment result does not
        // come back through this method.
        final Activity activity = getActivity();

        final Checkout co = new Checkout();

        co.setImage(R.mipmap.ic_launcher);

        try {
            JSONObject options = new JSONObject();
            options.put("name", activity.getResources().getString(R.string.app_name));
            // The current time in milliseconds gives each payment attempt a different description.
            options.put("description", "Order #" + System.currentTimeMillis());
            options.put("currency", "INR");
            // amount is sent in the smallest currency unit
            options.put("amount", ""+Math.round(Double.parseDouble(amount)*100));

            co.open(activity, options);
        } catch(Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Completes with mode "Online", using the field request_id together with the rating and
     * comment kept from the last feedback dialog. A rating of 4 is sent as "4.0".
     */
    public void completePaymentOnline(String transaction_details){

        requestComplete(request_id, "completed", ratingValue + "", comment, "Online", transaction_details);
    }


    /**
     * Posts the six completion fields to request-complete-user. On success the fragment leaves
     * through the activity's back handling; a failed reply shows nothing.
     */
    private void requestComplete(final String requestId, final String status, final String rating,final String message,
                                 final String payment_mode,final  String transaction_details)
    {
        OnTaskCompleted mOnTaskCompleted = new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(String response)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("true"))
                    {
                        getActivity().onBackPressed();
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();

                }

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("request_id", requestId);
        params.put("status", status);
        params.put("rating", rating);
        params.put("message", message);
        params.put("payment_mode", payment_mode);
        params.put("transaction_details", transaction_details);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "request-complete-user", mOnTaskCompleted, params, true);


    }

    /**
     * Builds a fresh feedback dialog on each call. ratingValue is written only by the rating
     * listener, so it keeps its value from any earlier dialog until the user changes the rating.
     */
    private void showDialog(final String request_image,final String first_name,final String requestId,final String status,final String payment_mode,final String transaction_details) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_give_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        ImageView iv_cross = dialog.findViewById(R.id.iv_cross);
        ImageView iv_logo = dialog.findViewById(R.id.iv_logo);
        // Loading the picture is wrapped in a try block, so a failure to build the URL or request
        // is only logged and leaves the dialog's default image.
        if (!(request_image==null))
        {try
        {
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getUser() + request_image)
                    .resize(100,100)
                    .centerCrop()
                    .error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(iv_logo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        }


        TextView tv_name = dialog.findViewById(R.id.tv_engineer_name);

        tv_name.setText(first_name);

        final EditText editText = dialog.findViewById(R.id.et_feedback);

       SimpleRatingBar ratingBar = dialog.findViewById(R.id.ratingBar1);
        // Each rating change is stored in the field, and the submit handler checks it.
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                ratingValue = rating;
            }


        });

        TextView give_feedback = dialog.findViewById(R.id.tv_give_feedback);
        give_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored in the field rather than a local so that completePaymentOnline can send
                // it after checkout.
                comment = editText.getText().toString().trim();
                Log.i(getClass().getName(), "comment value " + comment);

                // Checks run in this order: a rating, then non-empty feedback, then the network,
                // then the service URLs. When the URLs are missing, nothing is sent and the dialog
                // stays open.
                if (ratingValue == 0)
                {
                    utilities.dialogOK(getActivity(), "", getResources().getString(R.string.please_give_rating), getString(R.string.ok), false);

                }
                else if (comment != null && !comment.equals(""))
                {
                    if (utilities.isNetworkAvailable())
                    {
                        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null)
                        {
                            // A cash completion is sent at once with its payment mode and empty
                            // transaction_details. The online path only opens checkout, with the
                            // invoice total formatted to two decimals.
                            if(payment_mode.equals("Cash")) {
                                requestComplete(requestId, status, ratingValue + "", comment,payment_mode,"");
                            }
                            else
                            {
                                startPayment(""+ String.format(Locale.US, "%.02f",total_));
                            }
                            dialog.dismiss();
                            Utilities.hideKeyboard();
                        }

                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }
                else {
                    utilities.dialogOK(getActivity(), "", getResources().getString(R.string.please_enter_feedback), getString(R.string.ok), false);

                }
            }
        });
        // Closes without sending anything, but any rating or comment already stored in the fields
        // stays set.
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
