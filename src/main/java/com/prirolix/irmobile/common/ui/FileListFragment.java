/*
 * Lists saved files from one of three sources and lets the user open, delete or share them.
 * onActivityCreated reads the mode flags, fills two parallel arrays through getFileArray and binds
 * the names to the list. A tap either returns a snapshot path to the calling activity or hands the
 * file's URI to PyrometerActivity, while a long press opens a delete/send popup. fileArray and
 * fileNameArray share indexes, so a list position selects the file shown at that row, and any
 * change to the files must rebuild both arrays and the adapter together.
 */
package com.prirolix.irmobile.common.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.pyrometer.backup.PyrometerConfigBackup;
import com.prirolix.irmobile.pyrometer.backup.TemperatureGraphBackup;

import java.io.File;

public class FileListFragment extends ListFragment {

    public static final String TAG = "FileListFragment";

    public static final String ARGUMENT_SNAPSHOTS = "snapshots";
    public static final String ARGUMENT_GRAPHS = "graphs";

    private static final String[] EMPTY_FILE_NAME_ARRAY = new String[0];

    /**
     * Stays true when the fragment has no arguments, so graph backups are the default listing.
     */
    private boolean graphs = true;
    /**
     * Read from the host activity's intent rather than the fragment arguments; when true it takes
     * precedence over graphs in both getFileArray and onListItemClick.
     */
    private boolean snapshots;
    private File[] fileArray;
    private String[] fileNameArray;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflates without a parent, so the root's layout parameters are not resolved against the
        // container.
        return layoutInflater.inflate(R.layout.file_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            graphs = arguments.getBoolean(ARGUMENT_GRAPHS);
        }
        snapshots = getActivity().getIntent().getBooleanExtra(ARGUMENT_SNAPSHOTS, false);

        getFileArray();

        ListAdapter listAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, fileNameArray);
        setListAdapter(listAdapter);

        getListView().setOnItemLongClickListener((parent, view, position, id) -> {

            Context contextThemeWrapper = new ContextThemeWrapper(this.getContext(), R.style.PopupMenu);
            PopupMenu popup = new PopupMenu(contextThemeWrapper, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.file_popup_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(menuItem -> {
                // position comes from the long-pressed row and indexes fileArray, which lines up
                // with the adapter's names because both come from the same getFileArray call.
                File file = fileArray[position];
                switch (menuItem.getItemId()) {
                    case R.id.file_delete -> {
                        file.delete();
                        // The adapter still holds the old name array, so a fresh adapter is set.
                        getFileArray();
                        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, fileNameArray));
                    }
                    case R.id.file_send -> {
                        // A content URI through the app's FileProvider authority lets the
                        // receiving app read the file; the type is left open as any.
                        Uri uri = FileProvider.getUriForFile(getContext(), "com.prirolix.irmobile.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri);
                        Intent chooserIntent = Intent.createChooser(intent, null);
                        getContext().startActivity(chooserIntent);
                    }
                    // Any item in file_popup_menu without a case here throws instead of being
                    // ignored.
                    default -> throw new IllegalArgumentException("Unknown menuItem " + menuItem.getItemId());
                }
                return true;
            });
            popup.show();

            return true;
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Uri uri = Uri.fromFile(fileArray[position]);
        if (snapshots) {
            Intent data = new Intent();
            data.putExtra("snapshotPath", uri.toString());
            Activity activity = getActivity();
            // The chosen snapshot's file URI string travels back under the snapshotPath extra
            // before the activity closes.
            activity.setResult(Activity.RESULT_CANCELED, data);
            activity.finish();
        } else {
            // Outside snapshot mode the host must be a PyrometerActivity, or this cast throws.
            PyrometerActivity activity = (PyrometerActivity) getActivity();
            if (graphs) {
                activity.loadGraphFromFile(uri);
            } else {
                activity.loadPyrometerConfigFromFile(uri);
            }
        }
    }

    private void getFileArray() {
        if (snapshots) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File directory = new File(pictures, getString(R.string.app_name));
            // Only names ending in .tiff in any letter case are listed; listFiles gives null for a
            // missing or unreadable folder, which the check below turns into an empty list.
            fileArray = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".tiff"));
        } else if (graphs) {
            fileArray = TemperatureGraphBackup.getFileArray(getContext());
        } else {
            fileArray = PyrometerConfigBackup.getFileArray(getContext());
        }

        if (fileArray == null || fileArray.length == 0) {
            fileNameArray = EMPTY_FILE_NAME_ARRAY;
            return;
        }

        fileNameArray = new String[fileArray.length];
        for (int i = 0; i < fileNameArray.length; i++) {
            File file = fileArray[i];
            String fileName = file.getName();
            // Strips the last extension only, e.g. run.2.dat shows as run.2; a name whose only dot
            // is at index 0 is kept whole.
            int index = fileName.lastIndexOf('.');
            if (index > 0) {
                fileName = fileName.substring(0, index);
            }
            fileNameArray[i] = fileName;
        }
    }
}
