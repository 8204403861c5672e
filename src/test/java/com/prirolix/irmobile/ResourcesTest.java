/*
 * Checks the app's resources against what its code expects, by inflating or parsing them in a
 * themed Robolectric context. The layout test walks a table of layouts, each followed by view ids
 * and the classes the code casts those views to. The other tests read `android:onClick` and
 * `android:key` attributes straight from the compiled XML, load two popup menus, and run format
 * strings through `String.format`. A string or attribute that is renamed or dropped in the
 * resources fails here rather than at run time.
 */
package com.prirolix.irmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.prirolix.irmobile.common.ProgressView;

import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputView;
import com.prirolix.irmobile.pyrometer.ui.view.DialogTemperatureBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Wrapping the application in `AppTheme` lets layouts that use theme attributes inflate the
     * same way they do inside the app's activities.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Each layout with the ids the code looks up in it and the types its casts need. */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_main, R.id.message_text_view, TextView.class, R.id.textView1, TextView.class},
            {R.layout.view_progress, R.id.progress_bar, ProgressBar.class, R.id.progress_text_view, TextView.class},
            {R.layout.activity_video_player, R.id.videoView1, VideoView.class, R.id.progress_view_videoplayer, ProgressView.class},
            {R.layout.file_list_fragment, android.R.id.list, ListView.class},
            {R.layout.temperature_graph_fragment, R.id.spinner_graph_autoscale, Spinner.class,
                    R.id.button_graph_play, ImageButton.class, R.id.graph_container, LinearLayout.class,
                    R.id.pageLoading, ProgressBar.class},
            {R.layout.spinner_entry, View.NO_ID, TextView.class},
            {R.layout.spinner_dropdown_item, View.NO_ID, TextView.class},
            {R.layout.header_list_view_config, R.id.textview_header_config, TextView.class},
            {R.layout.cell_list_view_config, R.id.textview_config_key, TextView.class, R.id.textview_config_value, TextView.class},
            {R.layout.cell_list_view_config_checkbox, R.id.textview_config_key, TextView.class, R.id.checkbox_config_value, CheckBox.class},
            {R.layout.recyclerview_temperature_graph_item, R.id.textview_graph_temperature_label, TextView.class,
                    R.id.textview_graph_temperature, TextView.class, R.id.textview_graph_temperature_color, View.class},
            {R.layout.recyclerview_temperature_mini, R.id.textview_graph_temperature_label, TextView.class,
                    R.id.textview_graph_temperature, TextView.class},
            {R.layout.view_number_input, R.id.container_number, LinearLayout.class, R.id.textview_range, TextView.class},
            {R.layout.view_config_number_input, R.id.view_config_number_input, NumberInputView.class,
                    R.id.view_config_temperature_bar, DialogTemperatureBar.class},
    };

    /**
     * Each row of LAYOUTS is a layout id followed by (view id, class) pairs; `View.NO_ID` in place
     * of an id means the class check applies to the inflated root itself.
     */
    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] layout : LAYOUTS) {
            // The entry name is used in failure messages and to pick out `view_progress`.
            String name = context.getResources().getResourceEntryName((Integer) layout[0]);
            // view_progress is a <merge>, inflated into its ProgressView
            ViewGroup parent = new FrameLayout(context);
            // Only `view_progress` is attached, since a `<merge>` root cannot be inflated without
            // a parent; `inflate` then returns the FrameLayout holding the merged views. For every
            // other layout the parent supplies layout params only, and the layout's own root is
            // returned.
            View root = inflater.inflate((Integer) layout[0], parent, name.equals("view_progress"));
            // Stepping by two visits each (id, class) pair; `i / 2` in the message is the
            // zero-based pair index, so `i = 3` reports "lacks view 1", the second pair.
            for (int i = 1; i < layout.length; i += 2) {
                int id = (Integer) layout[i];
                View view = id == View.NO_ID ? root : root.findViewById(id);
                assertNotNull(name + " lacks view " + i / 2, view);
                // `isInstance` also accepts subclasses; on a mismatch the message names the class
                // that was actually inflated.
                assertTrue(name + ": " + view.getClass().getSimpleName(), ((Class<?>) layout[i + 1]).isInstance(view));
            }
        }
        // ProgressView inflates view_progress into itself and finds its views there
        new ProgressView(context).show("text", true);
    }

    @Test
    public void activityMainButtonsCallTheDeclaredHandlers() throws Exception {
        View root = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        Set<String> handlers = new HashSet<>();
        // The parser reads the layout's raw XML, so `onClick` names can be checked even though
        // inflation does not report them.
        XmlResourceParser parser = context.getResources().getLayout(R.layout.activity_main);
        // The loop runs from the parser's current event until END_DOCUMENT and looks only at start
        // tags, which are the only events that carry attributes.
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            String onClick = e == XmlPullParser.START_TAG
                    ? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "onClick") : null;
            if (onClick != null) handlers.add(onClick);
        }
        // The comparison is between sets, so the layout must declare exactly these three handlers;
        // a button repeating a handler passes, but any extra handler fails.
        assertEquals(new HashSet<>(Arrays.asList("onSimulatePyrometerButtonClick", "onSimulateCameraButtonClick",
                "onSimulateCSvisionButtonClick")), handlers);
        assertTrue(((Button) root.findViewById(R.id.simulate_camera_button)).getText().length() > 0);
    }

    @Test
    public void menusHoldTheItemsTheCodeHandles() {
        // A PopupMenu needs an anchor view; the bare View serves only as that anchor and is never
        // laid out.
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(context, R.style.PopupMenu), new View(context));
        popup.getMenuInflater().inflate(R.menu.file_popup_menu, popup.getMenu());
        Menu menu = popup.getMenu();
        // The count is exact, so adding a third item to `file_popup_menu` fails this check.
        assertEquals(2, menu.size());
        assertNotNull(menu.findItem(R.id.file_delete).getTitle());
        assertNotNull(menu.findItem(R.id.file_send).getTitle());
        // Clearing the menu first makes `camera_menu`'s first item land at index 0 instead of
        // after the two file items.
        popup.getMenu().clear();
        popup.getMenuInflater().inflate(R.menu.camera_menu, popup.getMenu());
        assertTrue(popup.getMenu().getItem(0).getTitle().length() > 0);
    }

    @Test
    public void preferenceScreensHoldTheKeysTheCodeReads() throws Exception {
        // `containsAll` lets a screen hold extra keys. Two of the expected keys come from string
        // resources, so renaming those strings changes the key looked for.
        assertTrue(keys(R.xml.camera_settings_fragment).containsAll(Arrays.asList("video_format", "optics",
                "temp_range", "palette", context.getString(R.string.settings_show_visible), "measure_areas",
                context.getString(R.string.settings_reload_cali_files), "load_snapshot", "camera_info",
                "temp_scale", "language", "app_version")));
        assertTrue(keys(R.xml.pyrometer_settings_fragment).containsAll(Arrays.asList("displayedTemperatureList",
                "temp_scale", "language", "app_version")));
        // Both the values and their order are fixed, so the stored temperature-scale value is "0"
        // or "1".
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(context.getResources().getStringArray(R.array.temp_scale_values)));
        assertEquals(3, context.getResources().getStringArray(R.array.measure_areas).length);
    }

    /**
     * Collects `android:key` from every start tag at any depth; tags without the attribute are
     * skipped, and a key that appears twice is kept once.
     */
    private Set<String> keys(int xml) throws Exception {
        Set<String> keys = new HashSet<>();
        XmlResourceParser parser = context.getResources().getXml(xml);
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key") != null) {
                keys.add(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key"));
            }
        }
        return keys;
    }

    @Test
    public void formatStringsTakeTheirArguments() {
        assertEquals("Output channel 2", String.format(context.getString(R.string.config_output_channel), 2));
        assertEquals("Position 3", String.format(context.getString(R.string.config_material_table_position), 3));
        assertEquals("Alarm on (mA)", String.format(context.getString(R.string.config_output_alarm_on), "mA"));
        assertEquals("Alarm off (mV)", String.format(context.getString(R.string.config_output_alarm_off), "mV"));
        assertEquals("Valid range: -5 to 10", String.format(context.getString(R.string.number_valid_range), "-5", "10"));
        assertEquals("Loading calibration files… 40%", String.format(context.getString(R.string.message_loading_calibration_files), 40));
    }
}
