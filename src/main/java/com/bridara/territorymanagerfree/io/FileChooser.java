package com.bridara.territorymanagerfree.io;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.MainActivity;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the storage for an Excel file. Its intent action says what to do: "pub import" and "ter
 * import" read the file tapped, "pub export" and "ter export" write a workbook into the folder shown
 * when Save is chosen. It ends with RESULT_OK and the action once the work is done.
 */
public class FileChooser extends ListActivity {

	private File currentDir;
	private FileArrayAdapter adapter;
	private String action;
	private Toaster toaster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		action = getIntent().getAction();
		toaster = new Toaster(this);
		fill(Environment.getExternalStorageDirectory());
	}

	private boolean isExport() {
		return MainActivity.EXPORT_PUBLISHERS_REQUEST.equals(action)
				|| MainActivity.EXPORT_TERRITORIES_REQUEST.equals(action);
	}

	private void fill(File dir) {
		currentDir = dir;
		setTitle(dir.getName());
		List<Option> folders = new ArrayList<Option>();
		List<Option> files = new ArrayList<Option>();
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (File entry : entries) {
				if (entry.isDirectory()) {
					folders.add(new Option(entry.getName(), Option.FOLDER, entry.getAbsolutePath()));
				} else {
					files.add(new Option(entry.getName(), "File Size: " + entry.length(), entry.getAbsolutePath()));
				}
			}
		}
		Collections.sort(folders);
		Collections.sort(files);
		folders.addAll(files);
		if (dir.getParentFile() != null) {
			folders.add(0, new Option("..", Option.PARENT, dir.getParent()));
		}
		adapter = new FileArrayAdapter(this, R.layout.file_view, folders);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Option option = adapter.getItem(position);
		if (option.isFolder()) {
			fill(new File(option.getPath()));
		} else if (isExport()) {
			toaster.makeInfoCrouton(this, "Choose Save to export into this folder.");
		} else {
			importFile(option.getPath());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isExport()) {
			getMenuInflater().inflate(R.menu.file_chooser_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.file_chooser_save) {
			exportHere();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void exportHere() {
		ExcelWriter writer = new ExcelWriter();
		try {
			if (MainActivity.EXPORT_PUBLISHERS_REQUEST.equals(action)) {
				writer.setOutputFile(new File(currentDir, "publishers.xls").getPath());
				PersonDataSource pds = new PersonDataSource(this);
				pds.open();
				writer.writePublishers(pds.findAll());
				pds.close();
			} else {
				writer.setOutputFile(new File(currentDir, "territories.xls").getPath());
				TerritoryDataSource tds = new TerritoryDataSource(this);
				tds.open();
				writer.writeTerritories(tds.findAll());
				tds.close();
			}
		} catch (Exception e) {
			toaster.makeErrorCrouton(this, "Couldn't export: " + e.getMessage());
			return;
		}
		finishWith("Exported");
	}

	/** Rows whose publisher name or territory number is already stored are skipped. */
	private void importFile(String path) {
		ExcelReader reader = new ExcelReader();
		reader.setInputFile(path);
		int added = 0;
		try {
			if (MainActivity.IMPORT_PUBLISHERS_REQUEST.equals(action)) {
				PersonDataSource pds = new PersonDataSource(this);
				pds.open();
				List<Person> stored = pds.findAll();
				for (Person person : reader.read()) {
					if (!containsPerson(stored, person)) {
						stored.add(pds.create(person));
						added++;
					}
				}
				pds.close();
			} else {
				TerritoryDataSource tds = new TerritoryDataSource(this);
				tds.open();
				List<TerritoryItem> stored = tds.findAll();
				for (TerritoryItem territory : reader.readTerritories()) {
					if (territory.getTerritoryNumber() != null && !containsTerritory(stored, territory)) {
						stored.add(tds.create(territory));
						added++;
					}
				}
				tds.close();
			}
		} catch (Exception e) {
			toaster.makeErrorCrouton(this, "Couldn't read " + new File(path).getName());
			return;
		}
		if (added == 0) {
			toaster.makeErrorCrouton(this, "Nothing new to import in " + new File(path).getName());
			return;
		}
		finishWith(added + " imported");
	}

	private static boolean containsPerson(List<Person> people, Person person) {
		for (Person stored : people) {
			if (stored.getFirstName().equalsIgnoreCase(person.getFirstName())
					&& stored.getLastName().equalsIgnoreCase(person.getLastName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsTerritory(List<TerritoryItem> territories, TerritoryItem territory) {
		for (TerritoryItem stored : territories) {
			if (stored.getTerritoryNumber().equalsIgnoreCase(territory.getTerritoryNumber())) {
				return true;
			}
		}
		return false;
	}

	private void finishWith(String message) {
		toaster.popToast(this, message);
		setResult(RESULT_OK, new Intent(action));
		finish();
	}
}
