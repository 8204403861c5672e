/*
 * Opens FileListActivity in snapshot mode over a DCIM folder named after the app, holding two
 * .tiff files and one .txt file, then drives its list fragment. setUp fills the fields. listView()
 * must be called again after the list changes, and position() maps a file to its row by name. One
 * test taps a row and reads the path returned in the result. The other long-presses rows and picks
 * delete and send from the popup menu.
 */
package com.prirolix.irmobile.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.prirolix.irmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;

/** The snapshot list that CameraActivity opens: DCIM/<app_name>/*.tiff. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

  private File first;
  private File second;
  private FileListActivity activity;
  private ListView list;

  @Before
  public void setUp() throws IOException {
    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    // as on a device, the public folders lie in the external storage (FileProvider's root)
    ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
    File folder = new File(dcim, RuntimeEnvironment.getApplication().getString(R.string.app_name));
    // Fails if the folder already existed, since mkdirs then returns false.
    assertTrue(folder.mkdirs());
    first = new File(folder, "2024-01-02 03-04-05 16100059.tiff");
    second = new File(folder, "b.tiff");
    // Of these three files only the .txt file is expected to stay out of the list, as the count of
    // 2 below checks.
    assertTrue(first.createNewFile() && second.createNewFile()
               && new File(folder, "notes.txt").createNewFile());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
        .putExtra("snapshots", true);
    activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
    list = listView();
  }

  /**
   * Measures and lays out the list so that getChildAt returns row views for the clicks below;
   * without layout there are no child rows to pass.
   */
  private ListView listView() {
    ListFragment fragment =
        (ListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    ListView listView = fragment.getListView();
    listView.measure(0, 0);
    listView.layout(0, 0, 480, 800);
    return listView;
  }

  private int position(File file) {
    // Rows hold the file name without ".tiff", so "b.tiff" is looked up as "b". A name with no
    // matching row fails the test.
    String name = file.getName().replace(".tiff", "");
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (name.equals(list.getAdapter().getItem(i))) {
        return i;
      }
    }
    throw new AssertionError(name + " not listed");
  }

  @Test
  public void listsSnapshotsAndReturnsTheTappedPath() {
    assertEquals(2, list.getAdapter().getCount());

    int position = position(first);
    list.performItemClick(list.getChildAt(position), position, position);

    assertTrue(activity.isFinishing());
    // The tapped path comes back in the result intent's "snapshotPath" extra, while the result
    // code stays RESULT_CANCELED.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    assertEquals(Uri.fromFile(first).toString(),
                 shadowOf(activity).getResultIntent().getStringExtra("snapshotPath"));
  }

  private PopupMenu longPress(File file) {
    int position = position(file);
    list.getOnItemLongClickListener()
        .onItemLongClick(list, list.getChildAt(position), position, position);
    // The long-press listener shows a PopupMenu, and the shadow hands back the most recent one
    // shown.
    return ShadowPopupMenu.getLatestPopupMenu();
  }

  @Test
  public void popupDeletesAndSends() {
    PopupMenu popup = longPress(second);
    shadowOf(popup).getOnMenuItemClickListener()
        .onMenuItemClick(popup.getMenu().findItem(R.id.file_delete));
    // Runs the work that the delete posted to the main looper before the file and the list are
    // checked.
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(second.exists());
    // Fetches and lays out the list view anew before counting its rows after the deletion.
    list = listView();
    assertEquals(1, list.getAdapter().getCount());

    popup = longPress(first);
    shadowOf(popup).getOnMenuItemClickListener()
        .onMenuItemClick(popup.getMenu().findItem(R.id.file_send));

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The file is shared through a content URI under the provider's "snapshots" path with the
    // encoded file name, so each space in the name appears as %20.
    assertEquals("content://com.prirolix.irmobile.fileprovider/snapshots/"
                 + Uri.encode(first.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
  }
}
