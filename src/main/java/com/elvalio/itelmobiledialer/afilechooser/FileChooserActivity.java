/*
 * Lets the user browse the external storage folder tree and hands back the file they pick.
 * onCreate shows the storage root. show() rebuilds the shared files list and the adapter's names
 * from one listing, so a row position points to the same entry in both. onListItemClick either
 * goes into the tapped folder through show() or finishes with the file's Uri. onBackPressed climbs
 * through show(parent) until folder equals root.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and files of the external storage to pick one: a folder opens, a file is
 * returned as a file Uri (RESULT_OK). Back goes up a folder, and from the top cancels.
 */
public class FileChooserActivity extends ListActivity {

    private File root;
    /**
     * root is set once in onCreate. folder is the directory show() last displayed, and back
     * compares the two.
     */
    private File folder;
    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        folder = dir;
        setTitle(dir.getAbsolutePath());
        // Cleared before listing, so a folder whose listFiles returns null shows as empty instead
        // of keeping the previous rows.
        files.clear();
        File[] listed = dir.listFiles();
        if (listed != null) {
            // One sort, then two passes, puts all folders before all files, each in File order.
            // For example .cache, Music, a.jpg and b.txt become the rows Music/, a.jpg, b.txt: the
            // hidden entry is dropped, and the uppercase name sorts first.
            Arrays.sort(listed);
            for (File f : listed)
                if (f.isDirectory() && !f.isHidden())
                    files.add(f);
            for (File f : listed)
                if (f.isFile() && !f.isHidden())
                    files.add(f);
        }
        List<String> names = new ArrayList<String>();
        for (File f : files)
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // files and names were filled in the same order, so the list position indexes files
        // directly.
        File picked = files.get(position);
        if (picked.isDirectory()) {
            show(picked);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Folders are only entered from the folder shown before, so each parent step leads back
        // toward root and ends there.
        if (!folder.equals(root))
            show(folder.getParentFile());
        else
            super.onBackPressed();
    }
}
