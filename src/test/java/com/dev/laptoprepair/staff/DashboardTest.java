package com.dev.laptoprepair.staff;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void menuRowsShowTheirBadges() {
        StandIn.signIn("staff_member", "engineer@example.com", "engineer123");
        StaffHome home = Robolectric.buildActivity(StaffHome.class).setup().get();
        ListView menu = home.findViewById(R.id.lv_menu_list);
        ListAdapter rows = menu.getAdapter();
        String[] names = {"My Requests", "Notifications", "Tasks", "Log out"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) rows.getView(i, null, menu).findViewById(R.id.tv_menu_item_name)).getText().toString());
        }
        // What the count answers do: 3 open requests, no unread notification.
        home.al.get(0).setRequest("3");
        home.al.get(1).setMenuNotification("0");
        View first = rows.getView(0, null, menu);
        assertEquals(View.VISIBLE, badge(first).getVisibility());
        assertEquals("3", badge(first).getText().toString());
        assertEquals(View.GONE, badge(rows.getView(1, null, menu)).getVisibility());
        assertEquals(View.GONE, badge(rows.getView(2, first, menu)).getVisibility());
    }

    private static TextView badge(View row) {
        return row.findViewById(R.id.tv_menu_notification);
    }
}
