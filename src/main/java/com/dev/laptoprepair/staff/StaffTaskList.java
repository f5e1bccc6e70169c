/*
 * Shows the signed-in staff member's tasks as a paged list that can be filtered by status and by a
 * from/to date range, and lets the user open, advance or cancel a task. Every load goes through
 * RequestPost, which posts the page number, status and dates and either replaces the list on page
 * 1 or appends to it on later pages. The shared counters page and isLoading coordinate the
 * spinner, the date pickers, the scroll listener and the "Task_assign" broadcast, each of which
 * can start a load. Row callbacks call separate endpoints that change or cancel one task and then
 * update only the local row.
 */
package com.dev.laptoprepair.staff;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CustomSpinnerForAll;
import com.dev.laptoprepair.Adaptor.TaskAdapterStaff;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.BaseUrlTask;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.TaskDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by StaffHome, because initToolbar casts the activity to that class.
 */
public class StaffTaskList extends BaseFragment implements AppConstants {

    /**
     * Set in onViewCreated. onResume and onPause use it to register and unregister the receiver,
     * and that works because the fragment lifecycle runs onViewCreated before onResume.
     */
    Context context;
    private ProgressDialog pdialog;
    Utilities utilities;
    RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Kept as one instance that is cleared and refilled. A new adapter is built from it only on a
     * page 1 answer. Every other change here is followed by notifyDataSetChanged.
     */
    List<TaskDTO> taskDTOList = new ArrayList<>();
    /**
     * True means a scroll may ask for the next page. The scroll listener clears it when it starts
     * a request, and a "success" answer other than "true" also clears it. Only a successful answer
     * sets it back to true.
     */
    boolean isLoading = true;
    /**
     * Next page to ask the server for. The value 1 means the answer replaces the list rather than
     * extending it.
     */
    private int page = 1;
    AppSession appSession;
    private ImageView ivLogoHome;
    private TextView tvTBtitle;
    TaskAdapterStaff taskAdapterStaff;
    /**
     * Range chosen in the date dialog. onViewCreated fills both with today's date as an unpadded
     * "year-month-day" string, and a picker later overwrites them with zero-padded "yyyy-MM-dd".
     */
    private String strFromdate = "", strToDate = "";
    /**
     * The date range the shown list was loaded with, which later pages ask for again.
     */
    private String listFromDate = "", listToDate = "";
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    Dialog dialogDatePicker;
    private RelativeLayout rl_drop_down;
    private Spinner sp_status;
    /**
     * The "name" of the selected spinner entry, sent as task_status. It stays empty until the
     * spinner reports its first selection.
     */
    private String statusFilter = "";
    List<HashMap<String, String>> statusList = new ArrayList<>();
    private TextView tv_no_record;
    private BroadcastReceiver mReceiver;

    @Override
    public void onResume() {
        super.onResume();

        ////// broad cast receiver////////

        IntentFilter filter = new IntentFilter("Task_assign");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.i(getClass().getName(), "broad cast receiver");

                    page = 1;
                    RequestPost(statusFilter, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A new receiver is made and registered on every resume. onPause unregisters that same
        // instance, so the two calls must stay paired.
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        context.unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();

        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initView(view);

        final Calendar c = Calendar.getInstance();

        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1. No field is zero-padded, so month 3, day
        // 5 gives "-3-5" rather than "-03-05".
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        strFromdate = mYear + "-" + mMonth + "-" + mDay;
        strToDate = mYear + "-" + mMonth + "-" + mDay;
        initToolbar();
        initrecyclerView();
        // Nothing in onViewCreated requests data. The first load comes from the spinner's
        // selection callback for its initial position 0, "all".
        page = 1;
    }

    private void initView(View view) {
        utilities.showAds(view);
        tv_no_record = view.findViewById(R.id.tv_no_record);
        rl_drop_down = view.findViewById(R.id.rl_drop_down);
        rl_drop_down.setVisibility(View.VISIBLE);
        ivLogoHome = view.findViewById(R.id.iv_logohome);

        sp_status = view.findViewById(R.id.sp_status_filter);

        // Entry order matters, because the listener looks up statusList by the spinner position.
        // "name" is what the server receives, and "value" is the text passed to the adapter with
        // it.
        statusList = new ArrayList<>();
        HashMap<String, String> allStatus = new HashMap<>();
        allStatus.put("name", "all");
        allStatus.put("value", "All");
        statusList.add(allStatus);
        HashMap<String, String> pendingStatus = new HashMap<>();
        pendingStatus.put("name", "pending");
        pendingStatus.put("value", "Pending");
        statusList.add(pendingStatus);
        HashMap<String, String> inprocessStatus = new HashMap<>();
        inprocessStatus.put("name", "inprocess");
        inprocessStatus.put("value", "In process");
        statusList.add(inprocessStatus);
        HashMap<String, String> completedStatus = new HashMap<>();
        completedStatus.put("name", "completed");
        completedStatus.put("value", "Completed");
        statusList.add(completedStatus);


        CustomSpinnerForAll adapter = new CustomSpinnerForAll(getContext(), R.layout.spinner_textview, statusList, Color.BLACK);
        sp_status.setAdapter(adapter);
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changing the status resets paging and clears the rows before reloading. Dates
                // are sent empty here, and the pages that follow keep them empty.
                statusFilter = statusList.get(position).get("name");
                page = 1;
                taskDTOList.clear();
                RequestPost(statusFilter, "", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The layout manager and scroll listener for this view are set up later, in
        // initrecyclerView, which onViewCreated calls after initView.
        recyclerView = view.findViewById(R.id.recyclerView_myrequest);

    }

    private void initToolbar() {

        // Throws ClassCastException if the host activity is not a StaffHome.
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createMenuButton("TASK");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        // The title is hidden because createMenuButton receives the "TASK" label instead.
        actionBar.setDisplayShowTitleEnabled(false);

    }

    /**
     * Opened from the calendar menu item. A new Dialog is built on each call, and it shows the
     * current strFromdate and strToDate as they are stored, so the first time that is the unpadded
     * default for today.
     */
    public void dialogDate(Context context) {
        dialogDatePicker = new Dialog(context);
        final Window window = dialogDatePicker.getWindow();
        dialogDatePicker.setCanceledOnTouchOutside(true);
        dialogDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDatePicker.setContentView(R.layout.dialog_date_picker);

        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tv_from_date = window.findViewById(R.id.tv_from_date);
        final TextView tv_to_date = window.findViewById(R.id.tv_to_date);

        tv_from_date.setText("" + strFromdate);
        tv_to_date.setText("" + strToDate);

        // These calls rebuild both picker dialogs and bind them to this dialog's text views. They
        // must run before the click listeners below can show the pickers.
        setFromDateField(tv_from_date);
        setToDateField(tv_to_date);

        tv_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        tv_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();

            }
        });

        // A dialog that has just been built is never already showing, so in practice this always
        // calls show().
        if (dialogDatePicker != null && !dialogDatePicker.isShowing()) {
            dialogDatePicker.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Only the calendar item is handled here. Other items go straight to the superclass.
            case R.id.add_req:
                dialogDate(context);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.my_drawer, menu);

        MenuItem item = menu.findItem(R.id.add_req);
        // The add_req item is reused as the date filter button, with a calendar icon. The cart and
        // profile items from the shared menu are hidden.
        item.setIcon(R.drawable.calender);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call the fragment would never get onCreateOptionsMenu, and so would have no
        // calendar button.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    private void initrecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The listener reads mLayoutManager, which is set just above this line, so it must never
        // fire before initrecyclerView has run.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);

    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // For example, with 10 rows, 7 on screen and the first visible at position 3, the
            // check 7 + 3 >= 10 passes. Because 10 >= 10, page 2 is requested.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
            if (isLoading) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // Lists shorter than 10 rows never page. A negative first position means there
                    // are no rows laid out yet.
                    if (pastVisibleItems >= 0 && totalItemCount >= 10) {
                        // Cleared before the request so that further scroll events cannot send the
                        // same page again while this one is in flight.
                        isLoading = false;

                        // Paging sends the date range of the shown list with the current status
                        // filter.
                        RequestPost(statusFilter, listFromDate, listToDate);
                    }
                }
            }
        }
    };

    /**
     * Callers decide between a reload and a next page by setting page first: page 1 replaces the
     * rows, and any higher value appends. The dates passed in are stored so that later pages can
     * repeat them.
     */
    public void RequestPost(final String taskStatus, String fromDate, String toDate) {
        listFromDate = fromDate;
        listToDate = toDate;
        // Page 1 may follow an emptied list, so the adapter must drop its rows now.
        if (page == 1 && taskAdapterStaff != null) taskAdapterStaff.notifyDataSetChanged();

        Map<String, String> params = new HashMap<String, String>();
        // All values are sent as strings, and empty dates are sent as empty strings rather than
        // being left out.
        params.put("page", "" + page);
        params.put("task_status", taskStatus);
        params.put("from_date", fromDate);
        params.put("to_date", toDate);


        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Android's JSONObject.getString turns a JSON boolean into text, so this
                    // accepts either true or "true".
                    if (jsonObject.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);

                        Gson gson = new Gson();

                        // Throws JSONException if "result" is missing or is not an array. That
                        // skips all the updates below, and isLoading stays false.
                        String strResult = "" + jsonObject.getJSONArray("result");
                        Type type = new TypeToken<ArrayList<TaskDTO>>() {
                        }.getType();
                        List<TaskDTO> items = gson.fromJson(strResult, type);
                        if (items != null) {
                            // Both branches advance page. After page 1 the next request asks for
                            // 2, then 3, and so on.
                            if (page == 1) {
                                if (!taskDTOList.isEmpty()) {
                                    taskDTOList.clear();
                                }
                                taskDTOList.addAll(items);

                                // A fresh adapter is built from the refilled list and attached.
                                // Later pages and the row callbacks only notify this adapter.
                                taskAdapterStaff = new TaskAdapterStaff(taskDTOList, context, onItemClickCallback, onArrowClick, onStartClick, onCancelClick);
                                recyclerView.setAdapter(taskAdapterStaff);
                                isLoading = true;
                                page++;
                            } else {
                                page++;
                                isLoading = true;
                                // The new items are appended in the order the server sent them,
                                // after the rows already shown.
                                taskDTOList.addAll(items);
                                taskAdapterStaff.notifyDataSetChanged();

                            }
                        }

                    } else {

                        // The "no record" message appears only when nothing is shown. A failed
                        // later page leaves the loaded rows visible.
                        if (taskDTOList.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                        }

                        // With isLoading false, scrolling asks for no more pages until a later
                        // successful answer sets it true again.
                        isLoading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // In this branch and the next, no request is sent and the listener never runs.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        } else if (appSession.getUrls() == null || appSession.getUrls().getResult() == null
                || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            // base url not loaded yet: fetch it and ask the user to retry
            BaseUrlTask baseUrlTask = new BaseUrlTask(getActivity(), false);
            baseUrlTask.execute(new String[]{"https://api.example/service/base_url", "", appSession.getLanguage()});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);

        } else {
            HttpRequestHandler httpRequest = new HttpRequestHandler();
            // The endpoint path is added to the stored web-service directory. The response goes to
            // the listener above.
            httpRequest.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/tasks", listener, params, true);
        }
    }


    /**
     * Builds the "from" picker, opened at today's date. Picking a date shows it as dd/MM/yyyy and
     * stores it as yyyy-MM-dd for the server.
     */
    private void setFromDateField(final TextView tv_from_date) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final SimpleDateFormat requestDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months count from zero, as Calendar does, so they can be passed
                // straight to set.
                newDate.set(year, monthOfYear, dayOfMonth);
                tv_from_date.setText(dateFormatter.format(newDate.getTime()));

                strFromdate = requestDateFormatter.format(newDate.getTime());
                page = 1;
                taskDTOList.clear();
                // The range goes out with the current strToDate, which is still the unpadded
                // default for today if the "to" date was never picked.
                RequestPost(statusFilter, strFromdate, strToDate);
                // Closes the range dialog after every pick, so each pick reloads the list on its
                // own.
                dialogDatePicker.dismiss();

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Works the same as setFromDateField, but sets the "to" date and keeps the current
     * strFromdate.
     */
    private void setToDateField(final TextView tv_to_date) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final SimpleDateFormat requestDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tv_to_date.setText(dateFormatter.format(newDate.getTime()));

                strToDate = requestDateFormatter.format(newDate.getTime());
                page = 1;
                taskDTOList.clear();
                RequestPost(statusFilter, strFromdate, strToDate);
                dialogDatePicker.dismiss();

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens the task detail for the tapped row. The position is used as an index into taskDTOList.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // Rows without a task id ignore the tap.
            if (taskDTOList.get(position).getTaskId() != null) {
                Log.i(getClass().getName(), "item click " + taskDTOList.get(position).getTaskId().toString());

                Bundle bundle = new Bundle();
                bundle.putString("task_id", taskDTOList.get(position).getTaskId().toString());
                StaffTaskDetail staffTaskDetail = new StaffTaskDetail();
                staffTaskDetail.setArguments(bundle);


                // The tags name the new fragment and this one, and are passed so the detail can be
                // added with a way back to this list.
                replaceFragmentWithBack(R.id.container, staffTaskDetail, "StaffTaskDetail", "StaffTaskList");
            }
        }

        @Override
        public void onItemClicked(View view, Object item) {

        }
    };

    /**
     * Only logs the position, and starts no action.
     */
    private OnItemClickListener.OnItemClickCallback onArrowClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "item click onArrowClick " + position);
        }

        @Override
        public void onItemClicked(View view, Object item) {

        }
    };
    /**
     * Scratch values written by onStartClick on each click. The request itself reads its own
     * copies.
     */
    String taskId = "", status = "";
    private OnItemClickListener.OnItemClickCallback onStartClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            if (taskDTOList.get(position).getTaskId() != null) {
                taskId = taskDTOList.get(position).getTaskId().toString();
            }

            // Starts as the row's current status, and stays null if the row has none.
            status = taskDTOList.get(position).getStatus();
            if (taskDTOList.get(position).getStatus() != null) {
                // A start click advances one step: pending to inprocess, inprocess to completed.
                // Any other status is sent as it is.
                if (taskDTOList.get(position).getStatus().equals("pending")) {
                    status = "inprocess";
                } else if (taskDTOList.get(position).getStatus().equals("inprocess")) {
                    status = "completed";
                }
            }

            if (utilities.isNetworkAvailable()) {
                // If the base URL is not loaded yet, the click does nothing, with no message and
                // no base URL fetch.
                if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    changeTaskStatus(status, "" + taskDTOList.get(position).getTaskId(), position);

                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }

        @Override
        public void onItemClicked(View view, Object item) {

        }
    };


    /**
     * Asks for confirmation first. The cancel request is sent only from the dialog's Yes button.
     */
    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            dialogConfirm(position, "Do you want to cancel task?");
        }

        @Override
        public void onItemClicked(View view, Object item) {

        }
    };


    /**
     * The message passes through Html.fromHtml, so any markup in it is rendered. Scrolling keeps
     * long text readable inside the fixed dialog.
     */
    public void dialogConfirm(final int pos, final String message) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // A touch outside does not close it. Only Yes or No does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);

        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = window.findViewById(R.id.tv_message);
        tv_message.setText(Html.fromHtml("" + message));

        tv_message.setMovementMethod(new ScrollingMovementMethod());

        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        // pos was captured when the row was tapped, and the server receives
                        // "canceled" as the status.
                        cancelTask("" + taskDTOList.get(pos).getTaskId(), "canceled", pos);

                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                // The dialog closes whether or not a request was sent.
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


    /**
     * Posts the new status for one task. On success it updates only the matching local row,
     * without reloading the list.
     */
    private void changeTaskStatus(final String statuschange, String taskId, final int pos) {
        Log.i(getClass().getName(), "task sttus api pos " + pos);
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // Drops answers that arrive after the fragment has been detached, so getActivity()
                // and the adapter are not used then.
                if (!isAdded()) return;
                Log.i(getClass().getName(), "task sttus api " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "task sttus api " + "status and status 2" + statuschange + " sec ");
                        // Only the two states that a start click produces are mirrored locally.
                        // Any other sent status leaves the row as it was.
                        if (statuschange.equals("inprocess")) {
                            taskDTOList.get(pos).setStatus("inprocess");
                        } else if (statuschange.equals("completed")) {
                            taskDTOList.get(pos).setStatus("completed");
                        }
                    } else {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, after failure and after a parse error, so the row is redrawn
                // in every case.
                taskAdapterStaff.notifyDataSetChanged();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);
        params.put("status", statuschange);

        HttpRequestHandler httpRequest = new HttpRequestHandler();
        httpRequest.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/change-task-status", listener, params, true);

    }

    /**
     * Asks the server to cancel one task. On success it removes that row locally rather than
     * reloading.
     */
    private void cancelTask(String taskId, String status, final int pos) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // Same guard as in changeTaskStatus: answers for a detached fragment are ignored.
                if (!isAdded()) return;
                Log.i("cancel task", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "cancel status " + pos);

                        // Removing the row moves every later row up by one position, and the full
                        // notify redraws them with their new positions.
                        taskDTOList.remove(pos);
                        taskAdapterStaff.notifyDataSetChanged();


                    } else {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };


        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);
        params.put("status", status);

        HttpRequestHandler httpRequest = new HttpRequestHandler();
        // Unlike changeTaskStatus, this endpoint has no "staff/" prefix on the web-service
        // directory.
        httpRequest.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "cancel_task", listener, params, true);
    }


}
