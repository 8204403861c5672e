/*
 * Checks ConfigSectionAdapter on a real RecyclerView under Robolectric. A single General section
 * with a numeric Emissivity row and a boolean Difference mode row is laid out, and the tests read
 * the child views back. The header is child 0 and the rows follow in order. A row inserted into
 * the section model is checked only after the adapter is notified and the list is laid out again.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A configuration section shown in a RecyclerView through ConfigSectionAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigSectionAdapterTest {

    private SectionModel section;
    private ConfigSectionAdapter adapter;
    private RecyclerView list;
    /**
     * Holds the row model that the adapter's click listener reports, and stays null until a row is
     * tapped.
     */
    private final AtomicReference<TreeLabelValueModel> tapped = new AtomicReference<>();

    @Before
    public void showSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The boolean value makes the second row show as a checked checkbox, and its display text
        // is empty.
        section = new SectionModel(new SectionHeaderModel(ParameterGroupId.GENERAL, "General"), Arrays.asList(
                new TreeLabelValueModel("Emissivity", "0.950", ParamId.EMISSIVITY_OLD, 0.95),
                new TreeLabelValueModel("Difference mode", "", ParamId.ALARM_LED_DIFFERENCE_MODE, true)));
        // The one-element parent list is copied into an ArrayList, so the list is mutable.
        adapter = new ConfigSectionAdapter(activity, new ArrayList<>(Collections.singletonList(section)));
        adapter.setOnItemClickListener(tapped::set);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layOut();
    }

    private void layOut() {
        // An exact 1080x1920 measure and layout makes the RecyclerView create its children. Before
        // a layout pass, getChildAt has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private String text(int row, int viewId) {
        return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    @Test
    public void showsTheHeaderAndItsRows() {
        // Three children: the header and the two rows.
        assertEquals(3, list.getChildCount());
        assertEquals("General", text(0, R.id.textview_header_config));
        assertEquals("Emissivity", text(1, R.id.textview_config_key));
        assertEquals("0.950", text(1, R.id.textview_config_value));
        assertEquals("Difference mode", text(2, R.id.textview_config_key));
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox_config_value)).isChecked());
    }

    @Test
    public void showsARowInsertedIntoTheSection() {
        section.insertChildBelow(ParamId.EMISSIVITY_OLD, new TreeLabelValueModel("Transmission", "1.000", ParamId.TRANSMISSION_OLD, 1.0));
        // After changing the model, the test notifies the adapter and lays out again before
        // reading any children.
        adapter.notifyParentDataSetChanged(true);
        layOut();

        assertEquals(4, list.getChildCount());
        // insertChildBelow places the new row right after Emissivity, which moves Difference mode
        // to child 3.
        assertEquals("Transmission", text(2, R.id.textview_config_key));
        assertEquals("Difference mode", text(3, R.id.textview_config_key));
    }

    @Test
    public void tappingARowHandsItsModelToTheListener() {
        // Child 1 is the Emissivity row, and the listener must receive the very model instance
        // held by the section.
        list.getChildAt(1).performClick();

        assertSame(section.getRowModel(ParamId.EMISSIVITY_OLD), tapped.get());
    }
}
