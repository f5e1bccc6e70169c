/*
 * Shows a staff member's repair requests as a paged RecyclerView that can be narrowed by status
 * and date range, and lets staff advance or cancel each request on the server. RequestPost is the
 * single loader: the status spinner, the date pickers and the "request_cancel" broadcast each
 * reset page to 1 and clear myRequestDto before calling it, while the scroll listener calls it for
 * the following pages. The fields page, isLoading, myRequestDto and myRequestAdapterStaff carry
 * the paging state between a request and its asynchronous response. Row taps reach three callbacks
 * handed to the adapter: open the detail screen, step the status through changeRequestStatus, or
 * confirm, ask for a remark and then call cancelRequest.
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
import android.support.v4.app.Fragment;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CustomSpinnerForAll;
import com.dev.laptoprepair.Adaptor.MyRequestAdapterStaff;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.BaseUrlTask;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffRequestList extends BaseFragment implements AppConstants {
    List<MyRequestDto> myRequestList;
    RecyclerView recyclerView;
    /**
     * Rows from every page loaded so far, in page order; cleared whenever a new filter or range
     * starts again from page 1, and indexed by adapter position in the tap callbacks.
     */
    List<MyRequestDto> myRequestDto = new ArrayList<>();
    MyRequestAdapterStaff myRequestAdapterStaff;
    /**
     * True while another page may be fetched. The scroll listener sets it false before requesting,
     * a successful reply sets it true again, and an unsuccessful reply leaves it false, which
     * stops paging until the next reload.
     */
    boolean isLoading = true;
    /**
     * Next page number to send; it starts at 1 and is incremented only after a successful reply,
     * so a failed or unsent request asks for the same page again.
     */
    private int page = 1;
    private TextView tvTBtitle, tv_no_record;
    private ImageView ivLogoHome;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private ProgressDialog pdialog;
    /**
     * Range last picked in the date dialog, shown in its two fields and sent by the pickers;
     * unlike listFromDate, these survive reloads from the spinner or the broadcast, which send no
     * dates.
     */
    private String strFromdate = "", strToDate = "";
    /**
     * The date range the shown list was loaded with, which later pages ask for again.
     */
    private String listFromDate = "", listToDate = "";
    Dialog dialogDatePicker;
    /**
     * "name" of the selected spinner entry, sent as request_status on every load; "all" for the
     * first entry.
     */
    private String statusFilter = "";
    /**
     * Spinner entries in spinner order, each a map whose "name" is the value sent to the server
     * and whose "value" holds the capitalised form.
     */
    List<HashMap<String, String>> statusList = new ArrayList<>();
    private Spinner sp_status;
    private RelativeLayout rl_drop_down;
    Context context;
    Utilities utilities;
    AppSession appSession;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set by the onComplete tap handler just before changeRequestStatus reads it.
     */
    String status, request_id;
    /**
     * Recreated and registered in each onResume and unregistered in onPause, so broadcast reloads
     * happen only while the fragment is resumed.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("request_cancel");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.i(getClass().getName(), "broad cast receiver");
                    // A cancel made elsewhere can change the list, so it is reloaded from page 1
                    // with the current status and no date range.
                    page = 1;
                    myRequestDto.clear();
                    RequestPost(statusFilter, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Uses the activity context stored in onViewCreated, which runs before onResume; onPause
        // must unregister through the same context.
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Kept for callbacks, dialogs and the receiver; initToolbar later casts it to StaffHome,
        // so the host activity must be one.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        Calendar c = Calendar.getInstance();

        // Today's date as year-month-day. Calendar months start at 0, hence the +1, and month and
        // day are not zero-padded, unlike the yyyy-MM-dd strings the pickers write. These values
        // only prefill the date dialog; nothing is sent with them from here.
        strFromdate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        strToDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);

        initToolbar();
        initrecyclerView();
        // The first load comes from the spinner, which reports its initial selection once laid
        // out; resetting page here makes that load ask for page 1.
        page = 1;

    }

    private void initView(View view) {
        utilities.showAds(view);
        tv_no_record = view.findViewById(R.id.tv_no_record);
        rl_drop_down = view.findViewById(R.id.rl_drop_down);
        rl_drop_down.setVisibility(View.VISIBLE);
        ivLogoHome = view.findViewById(R.id.iv_logohome);
        sp_status = view.findViewById(R.id.sp_status_filter);
        // Rebuilt each time the view is created, so a spinner position maps directly to the entry
        // at the same index.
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

        CustomSpinnerForAll customSpinner = new CustomSpinnerForAll(getContext(), R.layout.spinner_textview, statusList, Color.BLACK);
        sp_status.setAdapter(customSpinner);
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection, including the initial one, restarts the list from page 1 with
                // this status and drops any date range.
                statusFilter = statusList.get(position).get("name");
                page = 1;
                myRequestDto.clear();
                RequestPost(statusFilter, "", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Must be found before initrecyclerView, which onViewCreated calls after initView.
        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
    }

    private void initToolbar() {
        // Both casts require StaffHome as the host activity; any other activity would throw
        // ClassCastException.
        final ActionBar supportActionBar = ((StaffHome) context).getSupportActionBar();
        supportActionBar.show();
        ((StaffHome) getActivity()).createMenuButton(getResources().getString(R.string.title_myrequest));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        supportActionBar.setBackgroundDrawable(colorDrawable);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        supportActionBar.setDisplayShowTitleEnabled(false);
    }

    public void dialogDate(Context context) {
        // Each call builds a new dialog and new picker dialogs, overwriting the fields, so the
        // pickers write into this dialog's text views and close the dialog now held in
        // dialogDatePicker.
        dialogDatePicker = new Dialog(context);
        Window window = dialogDatePicker.getWindow();
        dialogDatePicker.setCanceledOnTouchOutside(true);
        dialogDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDatePicker.setContentView(R.layout.dialog_date_picker);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvFromDate = window.findViewById(R.id.tv_from_date);
        TextView tvToDate = window.findViewById(R.id.tv_to_date);

        // Shows the last chosen range; the picker dialogs themselves open on today's date, not on
        // these values.
        tvFromDate.setText("" + strFromdate);
        tvToDate.setText("" + strToDate);

        setFromDateField(tvFromDate);
        setToDateField(tvToDate);

        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });
        tvToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePickerDialog.show();
            }
        });
        if (dialogDatePicker != null && !dialogDatePicker.isShowing()) {
            dialogDatePicker.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add_req menu item acts as the date-range button; onCreateOptionsMenu swaps its icon
        // for a calendar.
        if (item.getItemId() == R.id.add_req) {
            dialogDate(context);
        }
        return super.onOptionsItemSelected(item);
    }

    //This is used for create menu in toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer_request, menu);
        MenuItem menuItem = menu.findItem(R.id.add_req);
        menuItem.setIcon(R.drawable.calender);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Turns on the options menu so onCreateOptionsMenu runs and the calendar item appears.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    private void initrecyclerView() {
        myRequestList = new ArrayList<>();
        // Kept in a field because the scroll listener reads its child and item counts to detect
        // the end of the list.
        mLayoutManager = new LinearLayoutManager((getActivity()));
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // No adapter is set here; the first successful page in RequestPost creates and attaches
        // it.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    public void RequestPost(String status,String from_date,String to_date) {
        // Stored so the scroll listener can repeat this range for later pages; a call with empty
        // dates, from the spinner or the broadcast, clears it.
        listFromDate = from_date;
        listToDate = to_date;
        // Page 1 follows an emptied list, so the adapter must drop its rows now.
        if (page == 1 && myRequestAdapterStaff != null) myRequestAdapterStaff.notifyDataSetChanged();
        Map<String, String> map = new HashMap<>();
        // POST body; with no range, from_date and to_date go out as empty strings.
        map.put("page", "" + page);
        map.put("request_status",  status);
        map.put("from_date", from_date);
        map.put("to_date", to_date);

        OnTaskCompleted requestListener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    // "success" is compared as the string "true"; any other value, including a
                    // page past the end of the data, is treated as no more rows.
                    if (jObj.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);
                        // The "result" array is mapped to MyRequestDto rows with Gson.
                        List<MyRequestDto> items = new Gson().fromJson(jObj.getJSONArray("result").toString(), new TypeToken<ArrayList<MyRequestDto>>() {
                        }.getType());
                        if (items != null) {
                            // Page 1 builds a fresh adapter over the list and attaches it; later
                            // pages only append and notify, which needs that adapter to exist
                            // already.
                            if (page == 1) {
                                if (!myRequestDto.isEmpty())
                                    myRequestDto.clear();
                                myRequestDto.addAll(items);
                                myRequestAdapterStaff = new MyRequestAdapterStaff(myRequestDto, context, onItemClickCallback, onComplete, onCancelClick);
                                recyclerView.setAdapter(myRequestAdapterStaff);
                                isLoading = true;
                                // For example, after page 1 succeeds, page becomes 2, the next
                                // scroll request sends page=2, and its success moves page to 3.
                                page = page + 1;
                            } else {
                                page = page + 1;
                                isLoading = true;
                                myRequestDto.addAll(items);
                                myRequestAdapterStaff.notifyDataSetChanged();
                            }

                        }
                    } else {
                        // The empty message appears only when nothing is loaded, so an
                        // unsuccessful later page keeps the rows already shown.
                        if (myRequestDto.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                        }
                        // Stops the scroll listener from asking for more until a reload resets
                        // page to 1 and a success sets this true again.
                        isLoading = false;
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged only; page is unchanged and isLoading stays as
                    // the caller left it.
                    e.printStackTrace();
                }
            }

        };
        // Checked after the range is stored and the adapter is told to redraw, so with no network
        // a reload still shows the emptied list and page stays where it was.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            return;
        }
        // Without a stored web service directory the list request is not sent; BaseUrlTask is
        // started instead and the user is told to check the connection.
        if (appSession.getUrls() == null || appSession.getUrls().getResult() == null || appSession.getUrls().getResult().getWebServiceDirectory().isEmpty()) {

            new BaseUrlTask(getActivity(), false).execute(new String[]{"https://api.example/service/base_url", "", appSession.getLanguage()});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
        } else {

            // The endpoint is the stored service directory plus "staff/requests"; the reply
            // arrives in requestListener.
            new HttpRequestHandler().makeServerRequest(Request.Method.POST, context,
                    appSession.getUrls().getResult().getWebServiceDirectory() + "staff/requests", requestListener, map, true);


        }
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener
            = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // First visible position plus the number of laid-out rows reaching the total means the
            // last row is on screen. For example, with 10 rows, first visible 4 and 6 laid out, 10
            // >= 10 and the next page is requested; with 9 rows in total, no request is made.
            // pastVisibleItems >= 0 rules out the -1 returned when nothing is shown.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
            if (isLoading) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= 10) {
                    // Cleared before the call so further scroll events while it is in flight do
                    // not request the same page again.
                    isLoading = false;
                    // Later pages are requested with the date range of the shown list.
                    RequestPost(statusFilter, listFromDate, listToDate);
                }
            }
        }
    };

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, Object item) {

        }

        @Override
        public void onItemClicked(View view, int position) {
            // Rows without an id do nothing; otherwise the id goes as a string under "request_id"
            // to StaffRequestDetail, which replaces this screen in R.id.container through
            // replaceFragmentWithBack.
            if (myRequestDto.get(position).getId() != null) {
                Bundle args = new Bundle();
                args.putString("request_id", myRequestDto.get(position).getId().toString());
                Fragment fragment = new StaffRequestDetail();
                fragment.setArguments(args);
                replaceFragmentWithBack(R.id.container, fragment, "StaffRequestDetail", "StaffRequestList");
            }
        }
    };

    private void setFromDateField(final TextView tv) {
        // dd/MM/yyyy is the text shown in the dialog and yyyy-MM-dd is the value sent; for
        // example, month index 2 and day 5 become 05/03/yyyy on screen and yyyy-03-05 in the
        // request.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final SimpleDateFormat requestDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar newCalendar = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's monthOfYear is 0-based like Calendar's, so it is set without
                // adjustment.
                newDate.set(year, monthOfYear, dayOfMonth);
                tv.setText(dateFormatter.format(newDate.getTime()));
                strFromdate = requestDateFormatter.format(newDate.getTime());
                // Picking a date reloads at once from page 1 with both stored dates, so the other
                // end of the range is whatever was last picked, or today from onViewCreated.
                page = 1;
                myRequestDto.clear();
                RequestPost(statusFilter, strFromdate, strToDate);
                // Dismisses the dialog from the most recent dialogDate call, held in the
                // dialogDatePicker field.
                dialogDatePicker.dismiss();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void setToDateField(final TextView tv) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final SimpleDateFormat requestDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar newCalendar = Calendar.getInstance();

        // Same flow as the from picker, but it stores strToDate; picking a date also reloads and
        // closes the range dialog.
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tv.setText(dateFormatter.format(newDate.getTime()));
                strToDate = requestDateFormatter.format(newDate.getTime());
                page = 1;
                myRequestDto.clear();
                RequestPost(statusFilter, strFromdate, strToDate);
                dialogDatePicker.dismiss();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Yes/No prompt shown before a cancel; the message is parsed as HTML and scrolls if long, and
     * Yes leads to the remark dialog rather than cancelling straight away.
     */
    public void dialogConfirm(final int position, String msg) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml("" + msg));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        final Button btnYes = window.findViewById(R.id.btn_yes);

        final Button btnNo = window
                .findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remark dialog opens with status "canceled" only when the network is up and
                // the URLs are loaded; the confirm dialog closes in every case, so with URLs
                // missing the tap does nothing more.
                if (utilities.isNetworkAvailable()) {

                    if ((appSession.getUrls() != null && appSession.getUrls().getResult() != null)) {
                        dialogCustom("" + myRequestDto.get(position).getId(), "canceled", position);

                    }

                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }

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

    private OnItemClickListener.OnItemClickCallback onComplete = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, Object item) {

        }

        @Override
        public void onItemClicked(View view, int position) {

            Log.i(getClass().getName(), "item click onComplete " + position);
            // request_id keeps its previous value when this row has no id.
            if (myRequestDto.get(position).getId() != null) {
                request_id = myRequestDto.get(position).getId().toString();
            }
            status = myRequestDto.get(position).getRequestStatus();
            if (myRequestDto.get(position).getRequestStatus() != null) {
                // Staff move a request one step each tap: pending to inprocess, inprocess to
                // completed_by_staff. Any other status is sent as it is.
                if (myRequestDto.get(position).getRequestStatus().equals("pending")) {
                    status = "inprocess";
                } else if (myRequestDto.get(position).getRequestStatus().equals("inprocess")) {
                    status = "completed_by_staff";
                } else if (myRequestDto.get(position).getRequestStatus().equals("completed")) {
                    status = "completed";
                }
            }
            if (utilities.isNetworkAvailable()) {

                // Without loaded URLs the tap is dropped with no message.
                if ((appSession.getUrls() != null && appSession.getUrls().getResult() != null)) {

                    changeRequestStatus(status, "" + myRequestDto.get(position).getId(), position);
                }

            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    };
    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, Object item) {

        }

        @Override
        public void onItemClicked(View view, int position) {
// for cancel request
            dialogConfirm(position, "Do you want to cancel reqeust?");
        }
    };

    private void changeRequestStatus(final String statusChange, String requestId, final int position) {

        OnTaskCompleted listener = new OnTaskCompleted() {
            public void onTaskCompleted(String response) {
                // A reply that arrives after the fragment is detached is dropped, because
                // getActivity, used for the Toast, returns null once detached.
                if (!isAdded()) return;

                Log.i("staffRequest", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "refresh adapter");
                        {
                            // The row is updated locally to the status just sent, with no reload;
                            // other status values leave the row unchanged but still redraw the
                            // list.
                            if (statusChange.equals("inprocess")) {
                                myRequestDto.get(position).setRequestStatus("inprocess");
                            } else if (statusChange.equals("completed_by_staff")) {
                                myRequestDto.get(position).setRequestStatus("completed_by_staff");
                            } else if (statusChange.equals("completed")) {
                                myRequestDto.get(position).setRequestStatus("completed");
                            }
                            myRequestAdapterStaff.notifyDataSetChanged();

                        }

                    } else {
                        // On failure the server's "message" is shown and the row keeps its old
                        // status.
                        Toast.makeText(getActivity(), jObj.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        HashMap<String, String> params = new HashMap<>();
        params.put("request_id", requestId);
        // The posted status is read from the status field, which onComplete sets to the same value
        // it passes as statusChange.
        params.put("status", status);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context,
                appSession.getUrls().getResult().getWebServiceDirectory() + "staff/change-request-status", listener, params, true);

    }

    private void cancelRequest(String requestId, String status, final int position, String comment) {

        OnTaskCompleted listener = new OnTaskCompleted() {
            public void onTaskCompleted(String response) {
                // Same guard as in changeRequestStatus: late replies for a detached fragment are
                // ignored.
                if (!isAdded()) return;

                Log.i("staffRequest", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "refresh adapter");
                        {
                            // On success the row at the position captured when cancel was tapped
                            // is removed and the list redrawn; nothing is reloaded, so page is not
                            // adjusted.
                            myRequestDto.remove(position);
                            myRequestAdapterStaff.notifyDataSetChanged();

                        }

                    } else {
                        Toast.makeText(getActivity(), jObj.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };

        // Sent to staff/accept_cancel_request with the remark as comment; status is "canceled"
        // when the call comes through dialogConfirm.
        HashMap<String, String> params = new HashMap<>();
        params.put("request_id", requestId);
        params.put("status", status);
        params.put("comment", comment);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context,
                appSession.getUrls().getResult().getWebServiceDirectory() + "staff/accept_cancel_request", listener, params, true);

    }

    public void dialogCustom(final String requestId, final String status, final int position) {
        // This local dialog is separate from the dialogDatePicker field, so the date-range dialog reference is
        // left untouched.
        final Dialog dialogRemark = new Dialog(context);
        Window window = dialogRemark.getWindow();
        dialogRemark.setCanceledOnTouchOutside(true);
        dialogRemark.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemark.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView tv_yes = window.findViewById(R.id.tv_yes);
        tv_yes.setText("Submit");
        final EditText et_add_remark = window.findViewById(R.id.et_add_remark);
        tv_yes.setVisibility(View.VISIBLE);

        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A remark is required: empty or whitespace-only text shows a prompt and keeps the
                // dialog open; otherwise the trimmed text is sent and the dialog closes before the
                // reply arrives.
                if (et_add_remark.getText().toString().trim().length() > 0) {
                    cancelRequest(requestId, status, position, et_add_remark.getText().toString().trim());
                    dialogRemark.dismiss();
                } else {
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);

                }
            }
        });

        if (!dialogRemark.isShowing()) {
            dialogRemark.show();

        }
    }

}
