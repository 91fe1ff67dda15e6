/*
 * Replacement for MaterialFilePicker's picker screen: lists the folders and files of external
 * storage, opens a folder on tap, and returns a tapped file as "result_file_path".
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts in external storage and keeps current as the open folder. entries holds the shown files
 * in sorted order, matching the adapter rows by position. Back opens the parent folder until it
 * reaches that root or a folder with no parent, then closes the screen.
 */
public class FilePickerActivity extends Activity {

    public static final String ARG_HIDDEN_FILES = "arg_hidden_files";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = entries.get(position);
                if (picked.isDirectory()) {
                    open(picked);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, picked.getPath()));
                    finish();
                }
            }
        });
        setContentView(list);
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        current = folder;
        setTitle(folder.getPath());
        File[] files = folder.listFiles();
        entries.clear();
        if (files != null) {
            Arrays.sort(files);
            boolean hidden = getIntent().getBooleanExtra(ARG_HIDDEN_FILES, false);
            for (File file : files) {
                if (hidden || !file.getName().startsWith(".")) {
                    entries.add(file);
                }
            }
        }
        adapter.clear();
        for (File file : entries) {
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }

    @Override
    public void onBackPressed() {
        File parent = current.getParentFile();
        if (current.equals(Environment.getExternalStorageDirectory()) || parent == null) {
            super.onBackPressed();
        } else {
            open(parent);
        }
    }
}
