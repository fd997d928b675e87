/*
 * Scans the external storage root on a background task, shows each file it finds with its size,
 * and deletes all of them when the button is pressed. initViews builds the list and leaves the
 * button disabled. initData shows memory use and starts ScanTask, whose results fill junkFiles on
 * the UI thread. clean deletes those files, reports the bytes freed and empties the list, and the
 * task is cancelled when the screen is destroyed.
 */
package com.bralarix.fastcharging.junkcleaner.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarix.fastcharging.junkcleaner.ui.view.ListHeaderView;
import com.bralarix.fastcharging.junkcleaner.util.MemStat;
import com.bralarix.fastcharging.view.base.BaseActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds junk on external storage (files in cache folders under Android/data, *.tmp, *.log and
 * leftover *.apk) and deletes it on request.
 */
public class JunkCleanActivity extends BaseActivity {
    private ListHeaderView headerView;
    private Button cleanButton;
    /**
     * Backing list of the adapter: changes appear only after notifyDataSetChanged, and it is
     * touched only on the UI thread.
     */
    private final ArrayList<File> junkFiles = new ArrayList<>();
    private ArrayAdapter<File> adapter;
    /**
     * Held so that onDestroy can cancel it.
     */
    private ScanTask scanTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_junk_clean;
    }

    @Override
    public int getTitleId() {
        return R.string.junk_clean;
    }

    @Override
    public void initViews() {
        ListView junkList = (ListView) findViewById(R.id.lv_junk_files);
        headerView = new ListHeaderView(this, junkList);
        // The header has to be added before setAdapter, which older Android versions require.
        junkList.addHeaderView(headerView);
        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_2, android.R.id.text1, junkFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass inflates the two-line row and writes the file's toString into
                // text1, which the next lines overwrite with the name.
                View row = super.getView(position, convertView, parent);
                File file = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(file.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(formatSize(file.length()));
                return row;
            }
        };
        junkList.setAdapter(adapter);
        cleanButton = (Button) findViewById(R.id.bt_junk_clean);
        // Stays off until a scan finds at least one file.
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
    }

    @Override
    public void initData() {
        MemStat memStat = new MemStat(this);
        ((TextView) findViewById(R.id.tv_junk_memory)).setText(getString(R.string.junk_memory,
                formatSize(memStat.getUsedMemory()), formatSize(memStat.getTotalMemory())));
        scanTask = new ScanTask();
        // Only the first argument is used; doInBackground reads just roots[0].
        scanTask.execute(Environment.getExternalStorageDirectory());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled task does not run onPostExecute, so no results reach a destroyed screen.
        scanTask.cancel(true);
    }

    private String formatSize(long bytes) {
        return Formatter.formatShortFileSize(this, bytes);
    }

    private void clean() {
        long freed = 0;
        for (File file : junkFiles) {
            // The length is read before deleting, since a deleted file reports 0. Example: files
            // of 300 and 700 bytes where only the first is deleted give freed = 300.
            long length = file.length();
            if (file.delete()) {
                freed += length;
            }
        }
        // Cleared even when a delete failed, so a second press does not retry those files.
        junkFiles.clear();
        adapter.notifyDataSetChanged();
        headerView.mSize.setText(getString(R.string.junk_freed, formatSize(freed)));
        cleanButton.setEnabled(false);
    }

    /**
     * Walks the storage off the UI thread; progress is the top-level folder being scanned and the
     * share of top-level entries done.
     */
    private class ScanTask extends AsyncTask<File, Object, List<File>> {

        @Override
        protected List<File> doInBackground(File... roots) {
            List<File> found = new ArrayList<>();
            // Null when the root is missing or unreadable, and the scan then finds nothing.
            File[] entries = roots[0].listFiles();
            if (entries == null) {
                return found;
            }
            // Cancellation is checked only between top-level entries, so a deep folder is walked
            // to its end first.
            for (int i = 0; i < entries.length && !isCancelled(); i++) {
                // The percent is taken before each entry: with 4 entries the bar shows 0, 25, 50
                // and 75, and onPostExecute sets 100.
                publishProgress(entries[i].getPath(), i * 100 / entries.length);
                collect(entries[i], false, found);
            }
            return found;
        }

        /**
         * Anything for which listFiles gives no array counts as a leaf, an unreadable folder
         * included.
         */
        private void collect(File file, boolean inCache, List<File> found) {
            File[] children = file.listFiles();
            if (children == null) {
                String name = file.getName();
                // Inside a cache folder every leaf counts; elsewhere only these three endings do.
                if (inCache || name.endsWith(".tmp") || name.endsWith(".log") || name.endsWith(".apk")) {
                    found.add(file);
                }
                return;
            }
            // Example: for a folder .../Android/data/some.app/cache the flag turns on, and every
            // file below it, in any subfolder, is taken. A folder named cache elsewhere does not
            // count.
            boolean cache = inCache || (file.getName().equals("cache") && file.getPath().contains("/Android/data/"));
            for (File child : children) {
                collect(child, cache, found);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            headerView.mProgressScanningText.setText(getString(R.string.junk_scanning, values[0]));
            // The int given to publishProgress arrives here boxed as an Integer.
            headerView.mProgressBar.setProgress((Integer) values[1]);
        }

        @Override
        protected void onPostExecute(List<File> found) {
            long total = 0;
            for (File file : found) {
                // Sizes are read now, after the whole walk has finished.
                total += file.length();
            }
            junkFiles.addAll(found);
            adapter.notifyDataSetChanged();
            headerView.mSize.setText(formatSize(total));
            headerView.mProgressScanningText.setText(R.string.junk_found);
            headerView.mProgressBar.setProgress(100);
            cleanButton.setEnabled(!found.isEmpty());
        }
    }
}
