/*
 * Starts PlanModelSetActivity straight from Robolectric and checks its two inputs. A click on a
 * day cell toggles that cell's "select" entry, a "true" or "false" string in the adapter's map,
 * and colours the cell. A tap on an hour or minute field opens a popup list, and the row picked
 * becomes the field's text.
 */
package com.lansaTro.camera.settings;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.PlanModelSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PlanModelSetActivity, registered but started by no screen: days are picked on the grid, hours from drop-downs. */
@RunWith(RobolectricTestRunner.class)
public class PlanModelSetTest {

    @Test
    public void planModelSetActivityPicksDaysAndHours() {
        Activity plan = Robolectric.buildActivity(PlanModelSetActivity.class).setup().get();
        GridView days = plan.findViewById(R.id.day_grid);
        // Comes before getChildAt, which gives null while the grid has no child at that index.
        Phone.wait(100);
        days.performItemClick(days.getChildAt(2), 2, 2);
        assertEquals("true", ((Map<?, ?>) days.getAdapter().getItem(2)).get("select"));
        assertEquals(plan.getColor(R.color.app_title), ((android.graphics.drawable.ColorDrawable)
                days.getChildAt(2).findViewById(R.id.day_layout).getBackground()).getColor());
        days.performItemClick(days.getChildAt(2), 2, 2);
        assertEquals("false", ((Map<?, ?>) days.getAdapter().getItem(2)).get("select"));
        int[] fields = {R.id.tv_fromhour1, R.id.tv_tominute1};
        // The expected texts are two-digit: hour row 8 reads 08, and minute row 3 reads 45.
        int[] rows = {8, 3};
        String[] want = {"08", "45"};
        for (int i = 0; i < fields.length; i++) {
            Phone.tap(plan.findViewById(fields[i]));
            // The drop-down is a popup window, not a dialog, so its list is found through the
            // application shadow's latest popup rather than through ShadowDialog.
            ListView list = shadowOf(plan.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_filter);
            CameraSettingsTest.pick(list, rows[i]);
            assertEquals(want[i], ((TextView) plan.findViewById(fields[i])).getText().toString());
        }
    }
}
