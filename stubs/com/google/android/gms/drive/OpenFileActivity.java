package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Drive's file picker: lists the titles of the files of the wanted types in the
 * account's Drive and answers with the DriveId of the one tapped.
 */
public class OpenFileActivity extends ListActivity {

	private final List<DriveId> ids = new ArrayList<DriveId>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		List<String> types = Arrays.asList(getIntent().getStringArrayExtra(OpenFileActivityBuilder.EXTRA_MIME_TYPES));
		List<String> titles = new ArrayList<String>();
		File[] files = new File(getIntent().getStringExtra(OpenFileActivityBuilder.EXTRA_FOLDER)).listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().endsWith(".meta")) {
					continue;
				}
				DriveId id = new DriveId("root/" + file.getName().replace(".meta", ""));
				try {
					Metadata meta = Metadata.read(file, id);
					if (types.isEmpty() || types.contains(meta.mimeType)) {
						titles.add(meta.getTitle());
						ids.add(id);
					}
				} catch (IOException e) {
					// a file without readable metadata is not offered
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, ids.get(position)));
		finish();
	}
}
