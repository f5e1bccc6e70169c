package com.dev.laptoprepair.staff;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.StandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The tasks the admin gives the engineer: list, start / complete, cancel, detail.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StaffTestTasks {
    private StaffHome home;
    private String token;

    @Before
    public void setUp() {
        StandIn.reset();
        token = StandIn.signIn("staff_member", "engineer@example.com", "engineer123").getToken();
        home = Robolectric.buildActivity(StaffHome.class).setup().get();
        StandIn.waitFor("the request list", () -> ((RecyclerView) home.findViewById(R.id.recyclerView_myrequest)).getChildCount() > 0);
        ListView menu = home.findViewById(R.id.lv_menu_list);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        waitRows("my tasks", "Replace hard disk at Baner branch|In process", "Install antivirus on office laptops|Pending", "Monthly service report|Completed");
    }

    @Test
    public void listShowsMyTasksAndReloadsOnBroadcast() {
        assertEquals("TASK", StaffHome.mTitle.getText().toString());
        assertEquals("08 May,2024", ((TextView) row(0).findViewById(R.id.tv_date)).getText().toString().trim());
        call("staff/change-task-status", "task_id=2&status=completed");
        home.sendBroadcast(new Intent("Task_assign"));
        waitRows("the reload", "Replace hard disk at Baner branch|Completed", "Install antivirus on office laptops|Pending", "Monthly service report|Completed");
    }

    @Test
    public void startFromRowThenCompleteFromDetail() {
        row(1).findViewById(R.id.tv_start).performClick();
        waitRows("task 1 started", "Replace hard disk at Baner branch|In process", "Install antivirus on office laptops|In process", "Monthly service report|Completed");
        row(1).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the Complete button", () -> ((TextView) home.findViewById(R.id.b_start)).getText().toString().equals("Complete"));
        home.findViewById(R.id.b_start).performClick();
        waitRows("task 1 completed", "Replace hard disk at Baner branch|In process", "Install antivirus on office laptops|Completed", "Monthly service report|Completed");
        assertEquals("completed", call("task-detail", "task_id=1&user_type=staff_member").getAsJsonObject("result").get("task_status").getAsString());
        assertEquals("A completed task can't be set to inprocess", call("staff/change-task-status", "task_id=1&status=inprocess").get("message").getAsString());
    }

    @Test
    public void cancelFromDetailAsksForARemark() {
        row(0).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> ((TextView) home.findViewById(R.id.b_start)).getText().toString().equals("Complete"));
        home.findViewById(R.id.b_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        assertEquals("Please add remark.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("Disk not delivered yet");
        remark.findViewById(R.id.tv_yes).performClick();
        waitRows("task 2 gone", "Install antivirus on office laptops|Pending", "Monthly service report|Completed");
        JsonObject detail = call("task-detail", "task_id=2&user_type=staff_member").getAsJsonObject("result");
        assertEquals("canceled", detail.get("task_status").getAsString());
        row(0).findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitRows("task 1 gone", "Monthly service report|Completed");
    }

    @Test
    public void detailShowsTheTask() {
        row(1).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> text(R.id.tv_tasktitle).equals("Install antivirus on office laptops"));
        assertEquals(Arrays.asList("2024-05-04", "2024-05-05", "high", "Install and update the antivirus on the 12 laptops of the Kothrud office.", "Start", "Cancel"),
                Arrays.asList(text(R.id.tv_startdate), text(R.id.tv_expirydate), text(R.id.tv_priority), text(R.id.tv_description), text(R.id.b_start), text(R.id.b_cancel)));
        assertEquals("This task is not yours", call("task-detail", "task_id=4&user_type=staff_member").get("message").getAsString());
    }

    private View row(int position) {
        return ((RecyclerView) home.findViewById(R.id.recyclerView_myrequest)).getChildAt(position);
    }

    private List<String> rows() {
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_task)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getText());
        }
        return rows;
    }

    private void waitRows(String what, String... expected) {
        StandIn.waitFor(what + " " + Arrays.asList(expected), () -> rows().equals(Arrays.asList(expected)));
    }

    private String text(int id) {
        View view = home.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    // The stand-in's answer to a call made with this engineer's token.
    private JsonObject call(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/api/" + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }
}
