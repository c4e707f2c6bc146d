package com.zalrenex.maas360.android.pim;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stands in for the device's file picker (its documents screen, which answers ACTION_GET_CONTENT), which the host
 * lacks: it lists the files of the device's Download folder; those the user ticks go back on Select as content URIs
 * of its provider (Files: each file's name, size, type and bytes), in the result's clip data.
 */
public class FilePicker extends Activity {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    public ListView list;
    public Button select;

    /** The device's Download folder, whose files the picker offers. */
    public static File folder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] found = folder().list();
        String[] names = found == null ? new String[0] : found;
        Arrays.sort(names);
        list = new ListView(this);
        // Offers multiple choice whatever the intent asks, and lists every file in the folder. The
        // system picker allows several picks only with EXTRA_ALLOW_MULTIPLE and filters by the
        // requested MIME type; this stub ignores both.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            ClipData picked = null;
            for (int i = 0; i < names.length; i++) {
                if (list.isItemChecked(i)) {
                    ClipData.Item item = new ClipData.Item(new Uri.Builder().scheme("content").authority(AUTHORITY)
                            .appendPath(names[i]).build());
                    if (picked == null) {
                        picked = new ClipData(null, new String[] {"*/*"}, item);
                    } else {
                        picked.addItem(item);
                    }
                }
            }
            Intent result = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A single pick also comes back only as clip data, with no data URI, whereas the
            // system picker sets the data URI when one file is chosen.
            result.setClipData(picked);
            setResult(picked == null ? RESULT_CANCELED : RESULT_OK, result);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(select);
        setContentView(layout);
    }

    /** The picker's provider of the files it hands out. */
    public static class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(OpenableColumns.DISPLAY_NAME, uri.getLastPathSegment());
            row.add(OpenableColumns.SIZE, new File(folder(), uri.getLastPathSegment()).length());
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment()));
            return type == null ? "application/octet-stream" : type;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only whatever mode is asked, where the system's external storage
            // provider opens writable documents in the requested mode.
            return ParcelFileDescriptor.open(new File(folder(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
