/*
 * Shows one repair task to a staff user and lets them move it through its statuses or cancel it
 * with a remark. The arguments supply the task id and, when opened from a notification, a
 * notification id. Once the view exists, the task detail is fetched and the buttons are labelled
 * from its status. The status and id the server returns are kept in fields that the button
 * handlers send back. Every server call is guarded by a network check and by the session's URL set
 * being loaded, and shares the web service directory taken from it.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must be StaffHome, because initToolbar casts both the context and
 * getActivity() to it.
 */
public class StaffTaskDetail extends Fragment implements View.OnClickListener,AppConstants{
    Context context;
    AppSession appSession;
    Utilities utilities;
    Bundle bundle;
    private ImageView ivTaskImage;
    private TextView tvTaskTitle,tvStartDate,tvExpiryDate,tvPriority,tvDescription;
    private Button bStart, bCancel;
    /**
     * Id from the fragment arguments, sent when fetching the detail; taskId below is the id the
     * server returns and is the one used for status changes.
     */
    private String task_id;
    /**
     * Stay "" until getTaskDetail succeeds, so a button tap before then sends an empty status and
     * id.
     */
    String taskStatus="";
    String taskId="";
    /**
     * Null unless the caller put "read_notification" in the arguments; only its null-ness is
     * checked.
     */
    String notificationStatus="";
    String notificationId="";
    /**
     * Kept between taps: if taskStatus is neither pending nor inprocess, the value from an earlier
     * tap (or "") is sent again.
     */
    String nextTaskStatus = "";
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With no arguments, task_id stays null and is put into the detail request as is.
        bundle = getArguments();
        if (bundle != null) {
            task_id = bundle.getString("task_id");
            notificationStatus = bundle.getString("read_notification");
            notificationId = bundle.getString("notification_id");
        }
        return inflater.inflate(R.layout.staff_task_detail, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context and helpers are set here, not in onCreateView, so every method below relies
        // on onViewCreated having run first.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initToolbar();
        initView(view);
        if (utilities.isNetworkAvailable()) {
            // Without the URL set, no request is made and the screen keeps its layout defaults.
            if(appSession.getUrls()!=null && appSession.getUrls().getResult()!=null) {
                getTaskDetail(appSession.getUrls().getResult().getWebServiceDirectory()+"task-detail");
                // Opened from a notification: mark it read, as StaffRequestDetail does.
                if (notificationStatus != null) {
                    readNotification(appSession.getUrls().getResult().getWebServiceDirectory() + "staff/read-notifications", notificationId);
                }
            }
        } else {
            // Offline: only an OK dialog is shown, with no retry, so the detail is not loaded for
            // this view.
            utilities.dialogOK(context, "", context.getResources().
                    getString(R.string.network_error), "ok", false);
        }
    }

    private void initView(View view) {
        utilities.showAds(view);
        ivTaskImage = view.findViewById(R.id.iv_task_image);
        tvTaskTitle = view.findViewById(R.id.tv_tasktitle);
        tvStartDate = view.findViewById(R.id.tv_startdate);
        tvExpiryDate = view.findViewById(R.id.tv_expirydate);
        tvPriority = view.findViewById(R.id.tv_priority);
        tvDescription = view.findViewById(R.id.tv_description);
        bStart = view.findViewById(R.id.b_start);
        bCancel = view.findViewById(R.id.b_cancel);
        // Both buttons share onClick, which tells them apart by view id.
        bStart.setOnClickListener(this);
        bCancel.setOnClickListener(this);
    }
    /**
     * Only pending, inprocess and completed change the buttons; any other status leaves them as
     * the layout defines. For pending, Start sends inprocess; the same button reads Complete for
     * inprocess and sends completed.
     */
    private void setView(String task_status, String task_title, String start_date, String expiry_date, String priority, String description, String image) {
        if (task_status.equals("pending")) {
            bStart.setVisibility(View.VISIBLE);
            bCancel.setVisibility(View.VISIBLE);
            bStart.setText("Start");
            bCancel.setText("Cancel");
        } else if (task_status.equals("inprocess")) {
            bStart.setVisibility(View.VISIBLE);
            bCancel.setVisibility(View.VISIBLE);
            bStart.setText("Complete");
            bCancel.setText("Cancel");
        } else if (task_status.equals("completed")) {
            bStart.setVisibility(View.GONE);
            bCancel.setVisibility(View.GONE);
        }
        tvTaskTitle.setText(utilities.getUpperCaseFirstChar(task_title));
        tvStartDate.setText(start_date);
        tvExpiryDate.setText(expiry_date);
        tvPriority.setText(priority);
        tvDescription.setText(description);
        // The image is loaded only if a thumbnail base URL is set; the file name is appended to
        // it, cropped to 100 by 100, and the logo is used while loading and on error.
        if(appSession.getUrls().getResult().getTaskThumbnail()!=null && !appSession.getUrls().getResult().getTaskThumbnail().equals("")) {
            Picasso.with(context)
                    .load(
                            appSession.getUrls().getResult().getTaskThumbnail()
                                    + image).resize(100, 100).centerCrop()
                    .error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(ivTaskImage);
        }
    }
    /**
     * Asks before cancelling; Yes leads on to the remark dialog, so a cancel needs two
     * confirmations.
     */
    public void dialogConfirm(final String taskId, String msg) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Unlike the remark dialog, a touch outside does not dismiss this one, so the user must
        // pick Yes or No.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml("" + msg));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls()!=null && appSession.getUrls().getResult()!=null) {
                        // Uses the field taskId from the fetched detail and the fixed status
                        // "canceled".
                        dialogCustom(StaffTaskDetail.this.taskId, "canceled");
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().
                            getString(R.string.network_error), "ok", false);
                }
                // Dismissed in both branches, so even when offline the confirm dialog closes after
                // the error is shown.
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_start:
                // Pending becomes inprocess and inprocess becomes completed. Any other status
                // leaves nextTaskStatus at its previous value, which starts as "".
                if (taskStatus != null) {
                    if (taskStatus.equals("pending")) {
                        nextTaskStatus = "inprocess";
                    } else if (taskStatus.equals("inprocess")) {
                        nextTaskStatus = "completed";
                    }
                }
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        // The detail fetch sets both values; a successful change closes this
                        // screen from the response handler.
                        changeTaskStatus(nextTaskStatus, taskId);
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().
                            getString(R.string.network_error), "ok", false);
                }
                break;
            case R.id.b_cancel:
                // The taskId passed here is the id from the server response.
                dialogConfirm(taskId, "Do you want to cancel task?");
                break;
            default:
                break;
        }
    }
    private void initToolbar() {
        // Fails if the host has no support action bar, since actionBar is used without a null
        // check.
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton(getResources().getString(R.string.title_task_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }
    private void getTaskDetail(String url) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    // A response that is not JSON, or lacks any of the keys read below, throws
                    // JSONException, so the view is left unfilled.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String taskTitle = result.getString("task_name");
                        String startDate = result.getString("start_date");
                        // Splitting on whitespace and keeping element 0 shows only the part before
                        // the first space; for a value "A B", "A" is displayed.
                        String[] startDateArr = startDate.split("\\s+");
                        String expiryDate = result.getString("end_date");
                        String[] expiryDateArr = expiryDate.split("\\s+");
                        String priority = result.getString("priority");
                        String descr = result.getString("description");
                        String image = result.getString("image");
                        // These assignments must come before setView and stay in the fields,
                        // because onClick and dialogConfirm read them later.
                        taskStatus = result.getString("task_status");
                        taskId = result.getString("task_id");
                        setView(taskStatus, taskTitle, startDateArr[0], expiryDateArr[0], priority, descr, image);
                    } else {
                        // The server's own message is shown when success is anything but the
                        // string "true".
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "OK", false);
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("user_type", appSession.getUser().getUserType());
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        requestHandler.makeServerRequest(Request.Method.POST, context, url, listener, map,true);
    }
    private void readNotification(String url, String notificationId) {
        Map<String, String> input = new HashMap<>();
        input.put("notification_id", notificationId);
        input.put("user_type", appSession.getUser().getUserType());
        // The response is ignored, so a failure to mark the notification read goes unnoticed on
        // screen.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
            }
        }, input, true);
    }

    private void changeTaskStatus(String task_status, String task_id) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // The reply can arrive after the fragment has left its activity, when
                // getActivity() would be null, so the handler stops then.
                if (!isAdded()) return;
                Log.i(getClass().getName(), "task sttus api " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // On success the screen is popped, so the previous screen shows again
                        // instead of this one reloading.
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("status", task_status);
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // Only task_id and status are posted; unlike the detail request, no user_type is sent.
        requestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory()+"staff/change-task-status", listener, map,true);
    }
    /**
     * Cancels through its own endpoint with the user's remark; success and failure are handled
     * like changeTaskStatus.
     */
    private void cancelTask(String task_id, String task_status, String comment) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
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
        Map<String, String> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("status", task_status);
        map.put("comment", comment);
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // This path is built without staff/, unlike change-task-status, so it depends on how the
        // server lays out its endpoints.
        requestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory()+"cancel_task", listener, map,true);
    }
    public void dialogCustom(final String id, final String status) {
        final Dialog dialogRemark = new Dialog(context);
        Window window = dialogRemark.getWindow();
        // A touch outside closes this dialog without sending anything, so the cancel is dropped
        // silently.
        dialogRemark.setCanceledOnTouchOutside(true);
        dialogRemark.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemark.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView tv_yes = window.findViewById(R.id.tv_yes);
        tv_yes.setText("Submit");
        final EditText et_add_remark = window.findViewById(R.id.et_add_remark);
        tv_yes.setVisibility(View.VISIBLE);

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is trimmed first, so input of only spaces counts as empty and keeps
                // the dialog open with a prompt.
                if (et_add_remark.getText().toString().trim().length() > 0) {
                    cancelTask(id, status, et_add_remark.getText().toString().trim());
                    dialogRemark.dismiss();
                } else
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
            }
        });
        // The dialog was just created, so it is not yet showing and show() is always reached.
        if (!dialogRemark.isShowing()) {
            dialogRemark.show();
        }
    }
}
