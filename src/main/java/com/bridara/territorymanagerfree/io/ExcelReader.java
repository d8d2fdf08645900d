package com.bridara.territorymanagerfree.io;

import android.util.Log;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/*This is the class that is going to convert some input file to a list of people or territories.*/

public class ExcelReader {

	//This is the path to the input file
	private String inputFile;
	/**
	 * These lists are fields, so rows from repeated reads on one instance pile up in the same
	 * list.
	 */
	private List<Person> people =  new ArrayList<Person>();
	private List<TerritoryItem> territories = new ArrayList<TerritoryItem>();
	private Person person;
	private TerritoryItem territory;
	
	public void setInputFile(String inputFile){
		this.inputFile = inputFile;
	}
	
	/**
	 * Only the first sheet is read. A workbook the library cannot parse returns the names found so
	 * far, possibly none.
	 */
	public List<Person> read() throws IOException{
		File inputWorkbook = new File(inputFile);
		
		try {
			Workbook w = Workbook.getWorkbook(inputWorkbook);
			
			Sheet sheet = w.getSheet(0);
			for(int i = 0; i<sheet.getRows();i++){
				// Column 1 holds the first name and column 0 the last name.
				Cell cellFirstname = sheet.getCell(1, i);
				Cell cellLastname  = sheet.getCell(0, i);
				
				CellType firstnameType = cellFirstname.getType();
				CellType lastnameType = cellLastname.getType();
				
				// A row is imported only when both name cells are text.
				if( firstnameType == CellType.LABEL && lastnameType == CellType.LABEL ){
					
					String firstname = cellFirstname.getContents().trim();
					String lastname = cellLastname.getContents().trim();
					
					Log.i("READ",firstname + " " + lastname);
					
					person = new Person();
					person.setFirstName(firstname);
					person.setLastName(lastname);
					people.add(person);
				}
				if( firstnameType  == CellType.NUMBER && lastnameType  == CellType.NUMBER){
					/*You should print to some apace that we only import publisher 
					*in the form of text. for example "Name Lastanem" and NOT "1,2" as per spreadsheet
					*/
				}
			}
			w.close();
			
		} catch (BiffException e) {
			e.printStackTrace();
		}
		
		return people;
		
	}
	/**
	 * Expects column 0 to hold the number, column 1 the holder, and column 2 "out - in".
	 */
	public List<TerritoryItem> readTerritories() throws IOException{
		File inputWorkbook = new File(inputFile);
		try {
			Workbook w = Workbook.getWorkbook(inputWorkbook);
			Sheet sheet = w.getSheet(0);
			for(int i = 0; i<sheet.getRows();i++){
				Cell cellTerritoryNumber = sheet.getCell(0, i);
				Cell cellWhoHasIt = sheet.getCell(1, i);
				Cell cellDates = sheet.getCell(2, i);
				CellType numberType = cellTerritoryNumber.getType();
				CellType whoHasItType = cellWhoHasIt.getType();
				CellType datesType = cellDates.getType();
				// A new item is built for every row, but only rows whose holder and date cells are
				// text, with a dash after the first date character, are kept. A header row is not.
				territory = new TerritoryItem();
			
				if( whoHasItType == CellType.LABEL  && datesType == CellType.LABEL && cellDates.getContents().indexOf("-") > 0){
					
					String whoHasIt = cellWhoHasIt.getContents();
					String dates = cellDates.getContents();
					
					// The text must contain a dash. For "A - B", where is 2, outdate is "A" and
					// indate is " B".
					int where = dates.indexOf("-");
					String outdate = dates.substring(0, where -1);
					String indate = dates.substring(where +1 ,dates.length());
					
					territory.setWhoHasIt(whoHasIt);
					territory.set_last_checkin_date(indate);
					territory.setLast_checkout_date(outdate);
					// "A - " leaves indate as " ", so the territory counts as checked out.
					if(indate.isEmpty() || indate.equalsIgnoreCase(null) || indate.equalsIgnoreCase(" ")){
						territory.setStatus("Checked Out");
					}else{
						territory.setStatus("Checked In");
					}
					// Any other cell type leaves the territory number unset.
					if( numberType  == CellType.NUMBER){
						String terNumber = cellTerritoryNumber.getContents();
						territory.setTerritoryNumber(terNumber);
					}else if ( numberType  == CellType.LABEL){
						String terNumber = cellTerritoryNumber.getContents();
						territory.setTerritoryNumber(terNumber);
					}
					
					territory.setNeedwork("NO");
					territory.setCampaignDone("NO");
					territory.setImage("");
					territory.setConvenCampDone("NO");
					territory.setWebCampDone("NO");
					territories.add(territory);
				}
			}
			w.close();
		} catch (BiffException e) {
			e.printStackTrace();
		}
		
		return territories;
		
	}

	
}
