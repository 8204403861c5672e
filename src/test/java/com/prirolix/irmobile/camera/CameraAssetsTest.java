/*
 * Checks that the packaged format definitions and palettes load through FormatsDef, FrameData and
 * Palette under Robolectric. One test queries the loaded definitions with the simulator's hardware
 * revision, firmware revision and offered raw formats, then reads the frame description and
 * metadata byte positions of the single match. The other test reads every palette by index, checks
 * each size, and checks the ends of the default gradient.
 */
package com.prirolix.irmobile.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.prirolix.uvccamera.FrameDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped assets Formats.def and palettes/ as FormatsDef, FrameData and Palette read them. */
@RunWith(RobolectricTestRunner.class)
public class CameraAssetsTest {

  /**
   * These are the width, raw height and rate the simulator offers. The raw height of 121 is one
   * row more than the 120 IR rows, and the same list with 120 rows matches nothing further down.
   */
  private static final int[] SIMULATOR_FORMATS = {160, 121, 27};

  @Test
  public void formatsDefPicksTheSimulatorFormat() {
    FormatsDef formatsDef = new FormatsDef();
    assertTrue(formatsDef.load(RuntimeEnvironment.getApplication()));

    VideoFormat[] formats = formatsDef.getVideoFormats(400, 2439, SIMULATOR_FORMATS, false);
    assertEquals(1, formats.length);
    int[] description = FrameData.getFrameDescription(formats[0]);
    assertEquals(160, description[FrameDescription.IR_WIDTH.ordinal()]);
    assertEquals(120, description[FrameDescription.IR_HEIGHT.ordinal()]);
    assertEquals(0, description[FrameDescription.IR_START_POS.ordinal()]);
    // A visible width of 0 means this format carries no visible channel.
    assertEquals(0, description[FrameDescription.VIS_WIDTH.ordinal()]);
    // the 4 metadata words after the 120 IR rows, as byte offsets
    assertArrayEquals(new int[]{38400, 38401, 38402, 38403, 38404, 38405, 38406, 38407},
                      FrameData.GetMetadataPositions(formats[0].Def).get(0));

    // another model, or a raw size the camera does not offer, finds nothing
    assertEquals(0, formatsDef.getVideoFormats(3400, 3400, SIMULATOR_FORMATS, false).length);
    assertEquals(0, formatsDef.getVideoFormats(400, 2439, new int[]{160, 120, 27}, false).length);
  }

  @Test
  public void palettesLoadWithTheDefaultAtIndexFive() {
    Context context = RuntimeEnvironment.getApplication();
    String[] names = Palette.getNames(context);
    assertTrue(names.length >= 6);
    for (int i = 0; i < names.length; i++) {
      int[] palette = Palette.get(i, context);
      // Each palette holds 240 RGB triples, so 720 ints. The name is passed as the failure
      // message.
      assertEquals(names[i], 240 * 3, palette.length);
    }
    assertEquals("Iron", names[5]);
    // Turns the flat triples into one colour per entry, so index 239 is the palette's last entry.
    int[] gradient = Palette.getGradientColors(Palette.get(5, context));
    assertEquals(Color.BLACK, gradient[0]);
    assertEquals(Color.rgb(255, 255, 160), gradient[239]);
    // Index names.length is one past the last palette, so get returns null rather than throwing.
    assertNull(Palette.get(names.length, context));
  }
}
