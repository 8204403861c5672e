/*
 * Tests IxveVioManager against a Host activity that supplies preferences and formatting and keeps
 * the chart surface. Each test builds a manager with autoscale off and PROCESS and HEAD displayed,
 * then feeds it Temperature samples through add(). The tests check one series per displayed type,
 * X values in seconds since the start time, tracking of the newest point, autoscale margins, the
 * Fahrenheit switch, and clearing. A second manager on the same host takes over the stored surface
 * together with its series.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import static com.prirolix.irmobile.pyrometer.models.Temperature.Type.ATTENUATION;
import static com.prirolix.irmobile.pyrometer.models.Temperature.Type.HEAD;
import static com.prirolix.irmobile.pyrometer.models.Temperature.Type.PROCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.data.model.IRange;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IxveVioManagerTest {

    // Hands the manager its providers and keeps the surface, as the activity does.
    public static class Host extends PyrometerActivity {
        /**
         * Filled by setUp right after the activity is built, and returned by the overriding
         * getters.
         */
        PreferencesProvider preferencesProvider;
        FormatProvider formatProvider;
        IxveVioSurface surface;

        @Override
        public PreferencesProvider getPreferencesProvider() {
            return preferencesProvider;
        }

        @Override
        public FormatProvider getFormatProvider() {
            return formatProvider;
        }

        @Override
        public IxveVioSurface getIxveVioSurface() {
            return surface;
        }

        /**
         * The manager stores the surface here and reads it back through getIxveVioSurface. This is
         * how a newly built manager finds the surface of the previous one.
         */
        @Override
        public void setIxveVioSurface(IxveVioSurface surface) {
            this.surface = surface;
        }
    }

    private Host host;
    private IxveVioManager manager;
    /**
     * Returned to every manager through the listener's getAutoscaleMode, and left at OFF.
     */
    private AutoScale autoScale = new AutoScale(AutoScale.Mode.OFF);

    @Before
    public void setUp() {
        // The activity is built without running its lifecycle, and its provider fields are filled
        // in by hand.
        host = Robolectric.buildActivity(Host.class).get();
        host.preferencesProvider = new PreferencesProvider(host);
        host.formatProvider = new FormatProvider(host, host.preferencesProvider);
        host.preferencesProvider.setDisplayedTemperatures(new Temperature.Type[]{PROCESS, HEAD});
        manager = newManager();
    }

    private IxveVioManager newManager() {
        // Each call builds a new manager into a fresh layout, sharing the host. The listener
        // ignores gesture starts and reports the autoscale field.
        return new IxveVioManager(new LinearLayout(host), host, 0, true, new GraphManagerListener() {
            @Override
            public void onStartGraphGesture() {
            }

            @Override
            public AutoScale getAutoscaleMode() {
                return autoScale;
            }
        });
    }

    // Values at a time in ms, given as type, value pairs.
    private void add(long time, Object... typesAndValues) {
        final Map<Temperature.Type, Float> values = new EnumMap<>(Temperature.Type.class);
        // Arguments are read as type, value pairs. Each value goes through floatValue, so 23.3 is
        // stored as a float.
        for (int i = 0; i < typesAndValues.length; i += 2)
            values.put((Temperature.Type) typesAndValues[i], ((Number) typesAndValues[i + 1]).floatValue());
        manager.addTemperatures(new Temperature(values, time));
    }

    private Bitmap render() {
        // Measures, lays out and draws the surface at 600x400 into a new bitmap, which pixel
        // checks can then read.
        host.surface.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        host.surface.layout(0, 0, 600, 400);
        final Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        host.surface.draw(new Canvas(bitmap));
        return bitmap;
    }

    private IAxis axis(String id) {
        return host.surface.getYAxes().getAxisById(id);
    }

    private IRange xRange() {
        return host.surface.getXAxes().get(0).getVisibleRange();
    }

    private static void assertRange(double min, double max, IRange range) {
        assertEquals(min, range.getMinAsDouble(), 1e-6);
        assertEquals(max, range.getMaxAsDouble(), 1e-6);
    }

    @Test
    public void oneSeriesPerDisplayedTypeWithAttenuationOnAPercentAxis() {
        assertEquals(EnumSet.of(PROCESS, HEAD), manager.getTemperatureSeriesMap().keySet());
        assertEquals(2, host.surface.getRenderableSeries().size());
        assertNull(axis("Percent"));
        assertTrue("the licence key is refused and logged", ShadowLog.getLogsForTag("IxveVioManager").get(0).msg.contains("refused"));

        host.preferencesProvider.setDisplayedTemperatures(new Temperature.Type[]{PROCESS, ATTENUATION});
        // The series list follows the changed preference only after this call.
        manager.updateTemperatureSeriesList();
        assertEquals(EnumSet.of(PROCESS, ATTENUATION), manager.getTemperatureSeriesMap().keySet());
        assertEquals(2, host.surface.getRenderableSeries().size());
        // Attenuation gets its own Percent axis, fixed at 0..100 on the right, and it is the only
        // series plotted on that axis. The axis disappears again once attenuation is no longer
        // displayed.
        assertRange(0, 100, axis("Percent").getVisibleRange());
        assertEquals(AxisAlignment.Right, axis("Percent").getAxisAlignment());
        for (IRenderableSeries series : host.surface.getRenderableSeries()) {
            final boolean attenuation = series.getDataSeries() == manager.getTemperatureSeriesMap().get(ATTENUATION);
            assertEquals(attenuation ? "Percent" : "Temperature", series.getYAxisId());
        }

        host.preferencesProvider.setDisplayedTemperatures(new Temperature.Type[]{PROCESS});
        manager.updateTemperatureSeriesList();
        assertEquals(1, host.surface.getRenderableSeries().size());
        assertNull(axis("Percent"));

        // A recreated screen reuses the surface with its series.
        final IxveVioSurface surface = host.surface;
        // The new manager must reuse the host's surface and rebuild its map from the single
        // remaining series.
        manager = newManager();
        assertSame(surface, host.surface);
        assertEquals(EnumSet.of(PROCESS), manager.getTemperatureSeriesMap().keySet());
        assertEquals(1, host.surface.getRenderableSeries().size());
    }

    @Test
    public void temperaturesLandInTheirSeriesAtSecondsSinceStart() {
        // Start time is 1000 ms and the sample is at 3500 ms, so X is (3500 - 1000) / 1000 = 2.5
        // s.
        manager.setStartTime(1000);
        add(3500, PROCESS, 25);

        final IXyDataSeries<Double, Double> process = manager.getTemperatureSeriesMap().get(PROCESS);
        assertEquals(2.5, process.getXValues().get(0), 0);
        assertEquals(25, process.getYValues().get(0), 0);
        // HEAD is displayed, but the sample has no HEAD value, so its series stays empty.
        assertFalse(manager.getTemperatureSeriesMap().get(HEAD).getHasValues());
        assertFalse(manager.isEmpty());
    }

    @Test
    public void trackingKeepsTheNewestPointInViewWhileTheLimitsGrow() {
        for (int s = 1; s <= 12; s++)
            add(s * 1000L, PROCESS, 20 + s);
        // With samples at 1..12 s, the 10 s window follows the newest point, giving 2..12. Both
        // limits extend 1000 beyond the data: the X maximum is 12 + 1000, and Y runs from 21 -
        // 1000 to 32 + 1000.
        assertRange(2, 12, xRange());
        assertEquals(1012, host.surface.getXAxes().get(0).getVisibleRangeLimit().getMaxAsDouble(), 0);
        assertRange(21 - 1000, 32 + 1000, axis("Temperature").getVisibleRangeLimit());

        manager.setTracking(false);
        // With tracking off, a sample at 13 s leaves the window at 2..12. Switching tracking back
        // on moves it to 3..13.
        add(13000, PROCESS, 33);
        assertRange(2, 12, xRange());
        manager.setTracking(true);
        assertRange(3, 13, xRange());
    }

    @Test
    public void autoScaleFitsAllSeriesOneSeriesOrNothing() {
        add(1000, PROCESS, 20, HEAD, 30);
        add(2000, PROCESS, 24, HEAD, 40);
        final IRange yRange = axis("Temperature").getVisibleRange();

        manager.autoScale(new AutoScale(AutoScale.Mode.ALL_TEMPERATURES));
        render();
        // All temperatures span 20..40, and the fit adds 10 % of the 20-degree span on each side,
        // giving 18..42.
        assertRange(18, 42, yRange);

        manager.autoScale(new AutoScale(HEAD));
        // HEAD alone spans 30..40, and the same 10 % margin gives 29..41.
        assertRange(29, 41, yRange);

        manager.autoScale(new AutoScale(AutoScale.Mode.OFF));
        add(3000, PROCESS, 90);
        render();
        // With autoscale off, a sample at 90 leaves the range unchanged.
        assertRange(29, 41, yRange);
    }

    @Test
    public void aFlatSeriesAutoScaledToAZeroHeightRangeIsDrawnAsALevelLineWithItsLabel() {
        add(1000, PROCESS, 20, HEAD, 23.3);
        add(2000, PROCESS, 20, HEAD, 23.3);
        manager.autoScale(new AutoScale(HEAD));
        // A flat series has zero span, so the 10 % margin is also zero and the range collapses to
        // 23.3..23.3.
        assertRange(23.3, 23.3, axis("Temperature").getVisibleRange());

        final Bitmap bitmap = render();
        final int[] pixels = new int[600 * 400];
        bitmap.getPixels(pixels, 0, 600, 0, 0, 600, 400);
        int drawn = 0;
        // the head series is green on a grey background with white labels
        for (int pixel : pixels)
            if (Color.green(pixel) > Color.red(pixel) + 16 && Color.green(pixel) > Color.blue(pixel) + 16) drawn++;
        assertTrue("the level line is drawn", drawn > 10);
        // The collapsed range gets exactly one major tick, placed at the flat value.
        assertEquals(1, axis("Temperature").getTickProvider().getTicks().getMajorTicks().size());
        assertEquals(23.3, axis("Temperature").getTickProvider().getTicks().getMajorTicks().getItemsArray()[0], 1e-6);
    }

    @Test
    public void fahrenheitScaleConvertsTheStoredValues() {
        add(1000, PROCESS, 100);

        manager.updateTemperatureScale(true);

        // 100 °C becomes 100 * 9 / 5 + 32 = 212 °F in the stored Y value, and the axis title
        // switches to the Fahrenheit sign.
        assertEquals(212, manager.getTemperatureSeriesMap().get(PROCESS).getYValues().get(0), 1e-9);
        assertEquals(host.formatProvider.getScaleSign(true), axis("Temperature").getAxisTitle());
    }

    @Test
    public void attenuationStaysInPercentWhenTheScaleSwitches() {
        host.preferencesProvider.setDisplayedTemperatures(new Temperature.Type[]{PROCESS, ATTENUATION});
        manager.updateTemperatureSeriesList();
        add(1000, PROCESS, 100, ATTENUATION, 40);

        manager.updateTemperatureScale(true);

        // The attenuation value stays at 40 and is not converted.
        assertEquals(40, manager.getTemperatureSeriesMap().get(ATTENUATION).getYValues().get(0), 1e-9);
    }

    @Test
    public void aFahrenheitSampleKeepsAttenuationInPercentAndOutOfTheTemperatureLimits() {
        // The asserts below expect a "temp_scale" of "1" to make samples arrive in Fahrenheit.
        // commit() writes synchronously, so the value is stored before the first sample is added.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("temp_scale", "1").commit();
        host.preferencesProvider.setDisplayedTemperatures(new Temperature.Type[]{PROCESS, ATTENUATION});
        manager.updateTemperatureSeriesList();

        add(1000, PROCESS, 100, ATTENUATION, 40);

        assertEquals(40, manager.getTemperatureSeriesMap().get(ATTENUATION).getYValues().get(0), 1e-9);
        // The Temperature limit is built from the converted 212 alone, and attenuation's 40 is
        // left out of it.
        assertRange(212 - 1000, 212 + 1000, axis("Temperature").getVisibleRangeLimit());
    }

    @Test
    public void clearEmptiesTheSeriesAndKeepsTheWindowWidthFromZero() {
        for (int s = 1; s <= 12; s++)
            add(s * 1000L, PROCESS, 20 + s);

        manager.clearGraph();

        assertTrue(manager.isEmpty());
        // Clearing resets the window to 0..10, and both limits to 0..10 as well.
        assertRange(0, 10, xRange());
        assertRange(0, 10, host.surface.getXAxes().get(0).getVisibleRangeLimit());
        assertRange(0, 10, axis("Temperature").getVisibleRangeLimit());
    }
}
