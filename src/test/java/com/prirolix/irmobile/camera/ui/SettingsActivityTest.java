/*
 * Opens SettingsActivity with the intent extras the camera screen supplies and checks what it
 * returns. Choosing a palette, or clicking the reload preference, finishes the activity with a
 * result code and an intent carrying the preference key. For a choice, that intent also carries
 * the chosen index as an int. A single back press finishes the screen at once.
 */
package com.prirolix.irmobile.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The camera settings screen with the extras CameraActivity gives it, returning one setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private SettingsActivity activity;

  private PreferenceFragment open() {
    // Six palette names put Iron at index 5, and the camera info string is shown unchanged as a
    // summary.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
        .putExtra("videoFormats", new String[]{"160 x 120 @ 27Hz"})
        .putExtra("allOptics", new String[]{"29°"})
        .putExtra("tempRanges", new String[]{"-20 .. 100 °C"})
        .putExtra("palettes", new String[]{"Grey", "Grey inverted", "Blue-Red", "Rainbow",
                                           "Hot metal", "Iron"})
        .putExtra("supportVisibleChannel", false)
        .putExtra("cameraInfo", "PI400 #16100059 HW 400 FW 2439");
    activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    // The preference fragment is hosted in android.R.id.content, so it is looked up there.
    return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
  }

  @Test
  public void aChosenPaletteIsReturnedAsKeyAndIndex() {
    PreferenceFragment fragment = open();
    ListPreference palette = (ListPreference) fragment.findPreference("palette");
    // The summary resolves to the sixth name, Iron.
    assertEquals("Iron", palette.getSummary());
    assertEquals("PI400 #16100059 HW 400 FW 2439",
                 fragment.findPreference("camera_info").getSummary());

    // Setting the value alone, with no click, is enough to finish the activity with a result.
    palette.setValue("2");

    ShadowActivity shadow = shadowOf(activity);
    assertTrue(activity.isFinishing());
    assertEquals(SettingsFragment.RESULT_SETTING_CHANGED, shadow.getResultCode());
    assertEquals("palette", shadow.getResultIntent().getStringExtra("key"));
    assertEquals(2, shadow.getResultIntent().getIntExtra("value", -1));
  }

  @Test
  public void reloadCalibrationIsReturnedAsAClick() {
    Preference reload = open().findPreference("reload_cali_files");

    // The click listener is called directly, as a tap would call it.
    reload.getOnPreferenceClickListener().onPreferenceClick(reload);

    ShadowActivity shadow = shadowOf(activity);
    assertTrue(activity.isFinishing());
    assertEquals(SettingsFragment.RESULT_SETTING_CLICKED, shadow.getResultCode());
    assertEquals("reload_cali_files", shadow.getResultIntent().getStringExtra("key"));
  }

  @Test
  public void oneBackPressReturnsWithoutTheExitHint() {
    open();

    // Unlike the start screen, this screen needs no second press and no hint.
    activity.onBackPressed();

    assertTrue(activity.isFinishing());
  }
}
