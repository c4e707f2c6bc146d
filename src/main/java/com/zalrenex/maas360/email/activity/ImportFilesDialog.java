/*
 * Lets the user browse the file system from a start directory, tick files and return the ticked
 * file URIs to the caller as an ArrayList under Intent.EXTRA_STREAM with RESULT_OK. onCreate picks
 * the start path from the intent extra, falls back to the external storage root, lets saved state
 * override both, and then calls populateList, which builds the adapter from listEntries. The
 * adapter and the activity share startPath and selectedUris. Tapping a directory row changes
 * startPath and swaps the adapter's array, while checkboxes add or remove URIs, so selections
 * survive navigation. Back and Cancel both return RESULT_CANCELED.
 */
package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BaseActivity;
import unnamed.DrawableIds2;
import unnamed.FileIcons;
import unnamed.ResourceIds3;

public class ImportFilesDialog extends BaseActivity {
    
    private ListView listView;
    private String startPath;
    private Button importButton, cancelButton;
    /**
     * Default start directory when the launching intent has no START_PATH extra; it is computed
     * once, when the class loads.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    public class FileListAdapter extends ArrayAdapter<File> {
        private final Context context;
        /**
         * Holds the current directory listing. Navigation replaces this field in place instead of
         * building a new adapter.
         */
        private File[] files;
        
        public FileListAdapter(Context context, File[] files) {
            super(context, R.layout.import_file_dialog_row, files);
            this.context = context;
            this.files = files;
        }
        
        @Override
        public int getCount() {
            // Counts the current array, so the row count follows navigation even though only this
            // field, not the superclass's item list, is replaced.
            return files.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(R.layout.import_file_dialog_row, parent, false);
            }
            
            TextView textView = (TextView) row.findViewById(ResourceIds3.navigationDialogItemName);
            textView.setLines(1);
            ImageView icon = (ImageView) row.findViewById(ResourceIds3.navigationDialogItemIcon);
            CheckBox checkbox = (CheckBox) row.findViewById(ResourceIds3.navigationDialogCheckbox);
            checkbox.setVisibility(View.VISIBLE);
            // Clears the listener before setChecked, so restoring a recycled row's state doesn't
            // fire the previous row's listener and add or remove the wrong URI.
            checkbox.setOnCheckedChangeListener(null);
            
            // Selection is keyed by file URI, so a file stays checked when the user navigates away
            // and comes back.
            final Uri uri = Uri.fromFile(files[position]);
            
            checkbox.setChecked(selectedUris.contains(uri));
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedUris.add(uri);
                    } else {
                        selectedUris.remove(uri);
                    }
                    importButton.setEnabled(!selectedUris.isEmpty());
                }
            });
            
            // Outside "/", index 0 is the parent directory that listEntries puts first; it shows
            // as an unnamed up-arrow row.
            if (position == 0 && !"/".equals(startPath)) {
                textView.setText("");
            } else {                
                textView.setText(files[position].getName());
            }
    
            if (position == 0 && !"/".equals(startPath)) {
                icon.setImageResource(DrawableIds2.ic_navigate_up);
                checkbox.setEnabled(false);
                checkbox.setVisibility(View.GONE );
            } else if (files[position].isDirectory()) {
                icon.setImageResource(DrawableIds2.ic_folder);
                checkbox.setEnabled(false);
                checkbox.setVisibility(View.GONE);
            } else {
                icon.setImageResource(FileIcons.getIconResource(files[position].getName()));
                checkbox.setEnabled(true);
                checkbox.setVisibility(View.VISIBLE);
            }
            
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the adapter's current array at click time. The index 0 parent entry is
                    // a directory too, so tapping it goes up one level.
                    File file = files[position];
                    if (file.isDirectory()) {
                        String previousPath = ImportFilesDialog.this.startPath;
                        ImportFilesDialog.this.startPath = file.getAbsolutePath();
                        // listEntries reads startPath, so the field must be set before this call.
                        // On a null result the old path is restored and the current list stays
                        // shown.
                        File[] children = listEntries();
                        if (children == null) {
                            ImportFilesDialog.this.startPath = previousPath;
                        }
                        if (children != null) {
                            FileListAdapter.this.files = children;
                            importButton.setEnabled(!selectedUris.isEmpty());
                            FileListAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });

            return row;
        }
    }
    
    /**
     * URIs ticked across every directory visited; a set, so ticking the same file again adds
     * nothing. The rows, the import button and the saved state all share it.
     */
    private final Set<Uri> selectedUris = new HashSet<>();
    
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Finishes directly with RESULT_CANCELED and an empty intent instead of calling super.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Defaults the result to cancel, so any exit other than Import reports RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
        
        setContentView(R.layout.import_file_dialog);

        listView = (ListView)findViewById(android.R.id.list);
        
        importButton = (Button) findViewById(ResourceIds3.importButton);
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                
                // Result order follows HashSet iteration, not the order in which files were
                // ticked.
                ArrayList<Uri> results = new ArrayList<>(selectedUris);
                
                // return a list of uris
                data.putExtra(Intent.EXTRA_STREAM, results);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        
        cancelButton = (Button) findViewById(ResourceIds3.importCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        startPath = intent.getStringExtra("START_PATH");
        startPath = (startPath != null) ? startPath : storageRoot;
        
        // Saved state overrides the intent's start path. This runs after importButton is found
        // because restoreState may enable it.
        if ( savedInstanceState != null ) {
            restoreState(savedInstanceState);
        }
        
        populateList();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that restoreState reads back.
        outState.putString("START_PATH", startPath);
        outState.putParcelableArrayList(Intent.EXTRA_STREAM, new ArrayList<Uri>(selectedUris));
    }
    
    /**
     * Returns null when listFiles fails, such as for a non-directory, so callers can keep the old
     * path. Otherwise it returns the parent first (except at "/"), then the readable children in
     * listFiles order, unsorted. Example: "/sdcard/Docs" holding readable a.txt and unreadable b
     * gives [/sdcard, a.txt].
     */
    private File[] listEntries() {
        File startFile = new File(startPath);
        File[] list = startFile.listFiles();
        if (list == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        
        // return list containing parent directory plus other entries if not rooting dir
        if (!"/".equals(startPath)) {
            // getView and the click handler treat index 0 as this parent entry whenever startPath
            // isn't "/".
            files.add(startFile.getParentFile());
        }
        
        // add rest of directory contents
        for (File f : list) {
            if (f.canRead()) {
                files.add(f);
            }
        }
        File[] rval = new File[files.size()];
        files.toArray(rval);
        return rval;
    }
    
    public void restoreState(Bundle savedInstanceState) {
        if ( savedInstanceState.getString("START_PATH") != null ) {
            this.startPath = savedInstanceState.getString("START_PATH");
        }
        
        ArrayList<Uri> saveUri = savedInstanceState.getParcelableArrayList(Intent.EXTRA_STREAM);
        if ( saveUri != null ) {
            for (Uri u : saveUri) {
                selectedUris.add(u);
            }
            // Import is enabled only when at least one URI was restored.
            if (!selectedUris.isEmpty()) {
                importButton.setEnabled(true);
            }
        }
    }
    
    public final void populateList() {
        File[] files = listEntries();
        // If the start path can't be listed, no adapter is set and the list stays empty; Cancel
        // and Back still work.
        if (files == null) {
            return;
        }
        FileListAdapter imageAdapter = new FileListAdapter(this, files);
        listView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }
    
}
