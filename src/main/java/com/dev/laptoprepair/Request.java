/*
 * Shows the signed-in user's repair requests as a paged list loaded from the server, and lets the
 * user open a request's details or cancel a request with a remark. onViewCreated sets up the
 * views, toolbar and list, then asks for page 1. Each successful reply advances `page`; page 1
 * replaces the shared `myRequestDto` list and binds a new adapter, while later pages are appended
 * to it. The scroll listener asks for the next page when the end of the list is visible, gated by
 * `isLoading`. While the fragment is resumed, an "accepted_completed" broadcast resets to page 1
 * and reloads. Cancelling runs through a yes/no dialog, then a remark dialog, then
 * `cancelRequest`, which removes the row on success.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.laptoprepair.Adaptor.MyRequestAdapter;
import com.dev.laptoprepair.dto.MyRequestDto;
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

public class Request extends BaseFragment implements AppConstants {
    /**
     * Assigned in onViewCreated and used by onResume and onPause, which run after the view is
     * created.
     */
    Context context;
    AppSession appSession;
    private ProgressDialog pdialog;
    List<MyRequestDto> myRequestList;
    MyRequestAdapter myRequestAdapter;
    private ImageView ivLogoHome;
    RecyclerView recyclerView;
    Utilities utilities;
    String UsrId;
    private TextView tvTBtitle;
    private LinearLayoutManager mLayoutManager;
    private TextView tv_no_record;
    private BroadcastReceiver mReceiver;
    /**
     * Next page to ask the server for; when it is 1 the reply replaces the list, otherwise it is
     * appended. Each successful reply increments it.
     */
    private int page=1;
    /**
     * Backing list handed to the adapter; it is changed in place so notifyDataSetChanged shows the
     * changes, and positions from the adapter's callbacks index into it.
     */
    List<MyRequestDto> myRequestDto = new ArrayList<>();
    /**
     * True means another page may be fetched on scroll. The scroll listener clears it before a
     * request, a successful reply sets it again, and a "success" other than "true" leaves it
     * false, so scroll paging stops until a page-1 reload succeeds.
     */
    boolean isLoading = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("accepted_completed");
        // A new receiver is made on each resume and unregistered in onPause, so only one is
        // registered at a time.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(getClass().getName(),"request_accept_completed");
                try {
                    // Going back to page 1 makes the reply replace the whole list instead of
                    // appending to it.
                    page=1;
                    RequestPost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE).getString("userid", "") != null) {
            UsrId = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE).getString("userid", "");
        }
        return inflater.inflate(R.layout.request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view can be recreated while the fragment is kept, so the old items may still be in
        // `myRequestDto`; starting again from page 1 makes the first reply clear them.
        page=1;
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        initrecyclerView();
        dispRequestList();
    }

    private void initView(View view) {
        utilities.showAds(view);
        tv_no_record = view.findViewById(R.id.tv_no_record);
        ivLogoHome=getActivity().findViewById(R.id.iv_logohome);
        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
    }

    private void initToolbar() {
        // Both casts require the host activity to be a DashboardActivity.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_myrequest));
        ColorDrawable colorDrawable
                = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));

        // Set BackgroundDrawable
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initrecyclerView() {
        myRequestList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The scroll listener reads `mLayoutManager`, which is set just above.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * RequestPost reads `appSession.getUrls().getResult()` without checks, so this first load only
     * starts when the network is up and that chain is non-null.
     */
    private void dispRequestList() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    RequestPost();
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Posts the user id and current page. The response handler decides whether to replace or
     * append based on that page, and drops the answer if the page has moved on (a refresh set it
     * back to 1) while it was on its way.
     */
    public void RequestPost() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", appSession.getUser().getId() + "");
        params.put("page", page + "");
        // Captured when the request is sent. For example, if a page-3 request is in flight when a
        // broadcast sets page to 1, the late reply has 3 != 1 and is ignored.
        int requestedPage = page;
        OnTaskCompleted onTaskCompleted = response -> {
            if (requestedPage != page) return;
            try {
                JSONObject jObject = new JSONObject(response);
                if (jObject.getString("success").equals("true")) {
                    Gson gson = new Gson();
                    List<MyRequestDto> myReqDto = gson.fromJson(jObject.getJSONArray("result").toString(),
                            new TypeToken<ArrayList<MyRequestDto>>() {
                            }.getType());
                    if (myReqDto != null) {
                        // First page: clear, refill, and bind a fresh adapter with the item and
                        // cancel callbacks. Page then becomes 2.
                        if(page==1){
                            if (!myRequestDto.isEmpty())
                                myRequestDto.clear();
                            myRequestDto.addAll(myReqDto);
                            myRequestAdapter = new MyRequestAdapter(myRequestDto, getActivity(),onItemClickCallback,onCancelClick);
                            recyclerView.setAdapter(myRequestAdapter);
                            isLoading = true;
                            page++;
                        }else{
                            // Later page: the items are appended to the list the adapter already
                            // holds, so a notify is enough.
                            page++;
                        isLoading = true;
                        myRequestDto.addAll(myReqDto);
                        myRequestAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // The server's message is shown only when nothing is listed yet, so a failure
                    // on a later page stays silent. Clearing `isLoading` stops further scroll
                    // loads.
                    if(myRequestDto.size() < 1)
                        utilities.dialogOK(context, "", jObject.getString("message"), "Ok", false);
                    isLoading = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        // The endpoint is the configured web service directory plus "requests".
        new HttpRequestHandler().makeServerRequest(com.android.volley.Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "requests", onTaskCompleted, params, true);
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // Only requests whose status is not "pending" and that have an id open the detail
            // screen. The id is passed as a string under "request_id".
            if(!myRequestDto.get(position).getRequestStatus().equals("pending") && myRequestDto.get(position).getRequestId()!=null){
                Bundle bundle = new Bundle();
                bundle.putString("request_id",myRequestDto.get(position).getRequestId().toString());
                Fragment fragment = new RequestDetail();
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.containerdashboard,fragment,"RequestDetail","Request");
            }
        }
        @Override
        public void onItemClicked(View view, Object obj) {}
    };

    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view,int position) {
            // First step of a cancel: confirm, then ask for a remark in dialogCustom, then post it
            // in cancelRequest.
            dialogConfirm(position,"Do you want to cancel reqeust?");
        }
        @Override
        public void onItemClicked(View view, Object obj) {}
    };

    // Loads the next page when the list is scrolled to its end
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener =new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                    // Loads when the last loaded item is in view. For example, with 10 items and 5
                    // visible from position 5, 5 + 5 >= 10, so page 2 is requested. With fewer
                    // than 10 items in total, no paging happens.
                    if (isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= 10) {
                        // Cleared before the request so that further scroll events during the call
                        // do not send duplicate requests for the same page.
                        isLoading = false;
                        RequestPost();
                    }
                }
            };

    /**
     * `pos` is the list position captured when the cancel button was tapped. Yes goes on to the
     * remark dialog only with network and configured URLs; the dialog is dismissed whichever
     * button is pressed.
     */
    public void dialogConfirm(int pos,String message) {
        Dialog dialogYesNo = new Dialog(context);
        Window window = dialogYesNo.getWindow();
        dialogYesNo.setCanceledOnTouchOutside(false);
        dialogYesNo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogYesNo.setContentView(R.layout.dialog_box_yes_no);
        // The window is given the application-panel type and is sized to its content, with a
        // transparent background so the layout's own shape shows.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tvMessage = window.findViewById(R.id.tv_message);
        // The message goes through Html.fromHtml, so it may carry HTML markup; scrolling lets long
        // text fit in the wrapped dialog.
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null) {
                        if (appSession.getUrls().getResult() != null) {
                            dialogCustom(""+myRequestDto.get(pos).getRequestId(),"canceled",pos);
                        }
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                dialogYesNo.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogYesNo.dismiss();
            }
        });
        dialogYesNo.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add button opens Home. The call still falls through to super, whose result is
        // returned for every item.
        switch (item.getItemId()){
            case R.id.add_req :
                showFragment(new Home(),"Home");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the drawer menu: the add item gets a plus icon, and the cart and edit-profile
        // items are hidden on this screen.
        inflater.inflate(R.menu.my_drawer,menu);
        menu.findItem(R.id.add_req ).setIcon(R.drawable.pluss);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Posts the id, status and remark to "cancel_request". On success the row at `pos` is removed
     * from the shared list and the adapter is refreshed. The server's message is toasted in both
     * cases.
     */
    private void cancelRequest(String request_id,String status,int pos,String comment) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("staffRequest",response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(),"refresh ordertItemAdapter");
                        Toast.makeText(getActivity(), jObject.getString("message"), Toast.LENGTH_LONG).show();
                        myRequestDto.remove(pos);
                        myRequestAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getActivity(), jObject.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("comment", comment);
        new HttpRequestHandler().makeServerRequest(com.android.volley.Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "cancel_request", onTaskCompleted, params, true);
    }

    /**
     * Asks for a remark before cancelling. Submit sends only when the trimmed text is non-empty,
     * otherwise it shows a prompt and keeps the dialog open. Touching outside the dialog closes it
     * without sending.
     */
    public void dialogCustom(String id, String status,int pos){
        Dialog dialogRemark = new Dialog(context);
        Window window = dialogRemark.getWindow();
        dialogRemark.setCanceledOnTouchOutside(true);
        dialogRemark.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemark.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tvYes = window.findViewById(R.id.tv_yes);
        tvYes.setText("Submit");
        EditText et_add_remark=window.findViewById(R.id.et_add_remark);
        tvYes.setVisibility(View.VISIBLE);
        tvYes.setOnClickListener(view -> {
            // The trimmed text is what gets sent, so input made only of spaces counts as empty.
            if(et_add_remark.getText().toString().trim().length()>0){
                cancelRequest(id,status,pos,et_add_remark.getText().toString().trim());
                dialogRemark.dismiss();
            }else{
                utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
            }
        });
        if (!dialogRemark.isShowing())
            dialogRemark.show();
    }
}
