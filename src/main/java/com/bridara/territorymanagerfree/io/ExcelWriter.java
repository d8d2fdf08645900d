package com.bridara.territorymanagerfree.io;

import android.util.Log;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/*This java class is responsible for writing to an excel file.*/

public class ExcelWriter {

	private WritableCellFormat times;
	private String outputFile;
	/**
	 * This is a field, so suffix numbers keep counting across calls on one writer.
	 */
	private int appender = 0;

	private List<Person> peopleToWrite;
	private List<TerritoryItem> territoriesToWrite;
	/**
	 * This must run before either write method, because they use the name it stores.
	 */
	public void setOutputFile(String outputFile) {
		
		File checkFile = new File(outputFile);
		if(checkFile.exists()){
			
			
			// If "list.xls" exists, this tries "list(0).xls", then "list(1).xls", and so on until
			// a free name is found. The suffix goes before the last dot, so a dot in a folder name
			// is passed over.
			while (checkFile.exists()) {				
				int where = outputFile.lastIndexOf(".");				
				this.outputFile = outputFile.substring(0, where)+"("+appender+")" + outputFile.substring(where,outputFile.length());
				
				//This checks if the file already exists, in which case it increments parentesis number
				checkFile = new File(this.outputFile);				
				appender++;			
				// This logs the requested name, not the chosen one.
				Log.i("CHECK",outputFile);
			}
		}else{			
			this.outputFile = outputFile;
		}
		
	}
	
	/**
	 * This writes one row per territory from row 0, with no header row.
	 */
	public void writeTerritories(List<TerritoryItem> aList) throws IOException, WriteException{
   	 	File file = new File(outputFile);
		WorkbookSettings wbSettings = new WorkbookSettings();

	    territoriesToWrite = aList;
		wbSettings.setLocale(new Locale("en", "EN"));
	    WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
		workbook.createSheet("Territory", 0);
		WritableSheet excelSheet = workbook.getSheet(0);
		
		// This must come before the content, because addLabel uses the format it sets.
		createLabel(excelSheet);
		createTerritoryContent(excelSheet,territoriesToWrite);
		
		// The file is produced by write; close comes after it.
		workbook.write();
		workbook.close();
	}
	
	public void writePublishers(List<Person> aList) throws IOException, WriteException{
   	 	File file = new File(outputFile);
		WorkbookSettings wbSettings = new WorkbookSettings();
	    peopleToWrite = aList;
		wbSettings.setLocale(new Locale("en", "EN"));
	    WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
		workbook.createSheet("Publishers", 0);
		WritableSheet excelSheet = workbook.getSheet(0);
		
		createLabel(excelSheet);
		createPublisherContent(excelSheet,peopleToWrite);
		
		workbook.write();
		workbook.close();
	}
	
	/*Sets up the cell format used for all written labels*/
	private void createLabel(WritableSheet sheet) throws WriteException {
		WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
		times = new WritableCellFormat(times10pt);
		times.setWrap(true);
	}
	
	
	private void createTerritoryContent(WritableSheet sheet, List<TerritoryItem> territories) throws WriteException, RowsExceededException {
		int size = territories.size();
		for (int i = 0; i < size; i++) {
			
			TerritoryItem territory = territories.get(i);				
			addLabel(sheet, 0, i, territory.getTerritoryNumber().toString());
			addLabel(sheet, 1, i, territory.getWhoHasIt().toString());
			// Column 2 is "out - in", which readTerritories splits back at the dash.
			addLabel(sheet, 2, i, territory.getLast_checkout_date().toString() + " - " + territory.get_last_checkin_date().toString());
		}
	}
	
	private void createPublisherContent(WritableSheet sheet, List<Person> people) throws WriteException, RowsExceededException {		
		int size = people.size();
		for (int j = 0; j < size; j++) {
			Person person = people.get(j);
			// Last name goes in column 0 and first name in column 1, as the reader expects.
			addLabel(sheet, 0, j, person.getLastName().toString());
			addLabel(sheet, 1, j, person.getFirstName().toString());
		}
	}

	private void addLabel(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
		Label label = new Label(column, row, s, times);
		sheet.addCell(label);
	}
	
}
