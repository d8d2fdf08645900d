/*
 * Backs up every territory and publisher to an XML file on external storage and restores them from
 * it. The backup builds the whole document in a StringWriter, writes it, and stamps the file's
 * time with the finish time. The restore accepts the file only when that time is within 999 ms of
 * the stored backUpLastEdit value, or when none is stored. Pull-parser handlers fill curTer and
 * curPerson and collect them into two lists, which are then merged into the databases. Territories
 * are updated or inserted by number; publishers are inserted only when no same-named one exists.
 */
package com.bridara.territorymanagerfree.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.DataBaseBackUpListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DataBaseBackUp {

	/**
	 * Optional; it is told of each completed backup and restore with start and end times. Null is
	 * allowed and simply skips the callbacks.
	 */
	private DataBaseBackUpListener listener; 
	private Context mContext;
	/**
	 * Holds backUpLastEdit, which the restore reads; it is the same store that
	 * markLocalBackupAsLatest writes.
	 */
	private SharedPreferences prefs;
	private TerritoryDataSource tds;
	private PersonDataSource pds;
	/**
	 * True from the start of a backup until its file is written. A restore refuses to read while
	 * it is set, and the failure path uses it to tell a failed write from a good one.
	 */
	private boolean isBackUpInProcess;
	
	/**
	 * FILE_NAME matches the name at the end of localBackupFile's path.
	 */
	public static final String FILE_NAME = "terServantBackup.tsdb";
	public static final String GOOGLE_FILE_NAME = "terServantBackup.xml";

	/**
	 * Parse state shared by the three handle methods. The lists collect finished objects, curTer
	 * and curPerson hold the element being read, and null means none is open.
	 */
	private List<TerritoryItem> curTerItems;
	private TerritoryItem curTer = null;
	private List<Person> curPersons;
	private Person curPerson = null;
	
	/**
	 * Set at the start of each backup and used by the two write methods, which must only be called
	 * while a document is open.
	 */
	private XmlSerializer mXmlSerializer;
	
    /**
     * Element names of the file format. The reader matches them ignoring case, so changing a value
     * makes that field unreadable in files written with the old name.
     */
    private static final String TERRITORIES 					= "territories";		
    private static final String TERRITORY_ITEM 					= "territoryItem";
    private static final String TERRITORY_NUMBER 				= "territoryNum";	
    private static final String TERRITORY_STATUS 				= "territoryStatus";
    private static final String TERRITORY_CONVENTION_CAMP_STATUS = "terConventionCampaignStatus2014";
    private static final String TERRITORY_IMAGE 				= "territoryImage";
    private static final String TERRITORY_MEMORIAL_CAMP_STATUS 	= "terMemorialCampaignStatus2014";
    private static final String TERRITORY_NEED_WORK 			= "territoryNeedWork";
    private static final String TERRITORY_OVERDUE 				= "territoryOverdue";
    private static final String TERRITORY_WEBSITE_CAMP_STATUS 	= "terWebsiteCampStatus";
    private static final String TER_LAST_CHECKIN_DATE 			= "terLastCheckinDate";
    private static final String TER_LAST_CHECKOUT_DATE 			= "terLastCheckoutDate";
    private static final String TER_LAST_PERSON 				= "terLastPerson";
    private static final String PUBLISHERS						= "publishers";
    private static final String PUBLISHER						= "publisher";
    private static final String PUBLISHER_FIRST_NAME			= "pubFirstName";
    private static final String PUBLISHER_LAST_NAME				= "pubLastName";
    
	
	
	/**
	 * The data sources are created here but opened only when a backup or restore runs.
	 */
	public DataBaseBackUp(Context ctx){
		this.mContext = ctx;
		tds = new TerritoryDataSource(mContext);
		pds = new PersonDataSource(mContext);
		isBackUpInProcess = false;
		prefs = mContext.getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
	}
	
	/**
	 * The local backup file that backUpDataBaseToLocalStorage writes and the restore reads.
	 */
	public static File localBackupFile(){
		// Must match the directory and name that backUpDataBaseToLocalStorage builds, or the
		// restore looks in the wrong place.
		return new File(Environment.getExternalStorageDirectory().getPath()+"//JW Territory Servant//terServantBackup.tsdb");
	}
	
	/**
	 * Records the local backup file's time as the last backup, so that the restore accepts a
	 * backup file that the app has just downloaded.
	 */
	public static void markLocalBackupAsLatest(Context context){
		// Example: a file modified at 1,700,000 stores that same value, so the restore sees a gap
		// of 0, under its 999 ms limit.
		context.getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE).edit()
				.putLong("backUpLastEdit", localBackupFile().lastModified()).commit();
	}
	
	public void setDataBaseBackUpListener(DataBaseBackUpListener l){
		this.listener = l;
	}
	
	public DataBaseBackUpListener getDataBaseBackUpListener(){
		return this.listener;
	}
	
	/**
	 * Builds the whole document in memory, then writes the file in one go. The listener gets the
	 * start and end times only when the file was written; a failed write says so instead.
	 */
	public void backUpDataBaseToLocalStorage(){
		long startTime = System.currentTimeMillis();
		// Set before any work; only the successful end of the try block clears it, which is how
		// the check after the catches detects a failure.
		this.isBackUpInProcess = true;
		
		File outDirectory = new File(Environment.getExternalStorageDirectory().getPath()+"//JW Territory Servant");
		// Creates missing parent directories too, so the file open below can succeed when the
		// folder does not exist yet.
		if (!outDirectory.exists())
			outDirectory.mkdirs();
		File outFile = new File(outDirectory.getPath()+"//terServantBackup.tsdb");
		List<TerritoryItem> terItems = null;
		List<Person> persons = null;
		
		// Both sources are opened here and closed only at the end of a successful write.
		if(tds != null && pds != null){
			tds.open();
			pds.open();
			terItems = tds.findAll();
			persons  = pds.findAll();
		}

		try {
			FileOutputStream fos = new FileOutputStream(outFile);
			mXmlSerializer = Xml.newSerializer();
			// The document is built fully in memory, so the file gets all its content in a single
			// write call.
			StringWriter writer = new StringWriter();
			
			mXmlSerializer.setOutput(writer);
			mXmlSerializer.startDocument("UTF-8", true);
			
			//Start the writing
			//First start the territory tag
			mXmlSerializer.startTag(null, TERRITORIES);
			//Then write each territory item
			if (terItems.size() > 0){
				// Each writer adds one complete element and catches its own IOException, so the
				// loop goes on to the next item.
				for(TerritoryItem ter: terItems){
					writeTerritoryItem(ter);
				}
			}
			//Now end the territories tag
			mXmlSerializer.endTag(null, TERRITORIES);
			
			//Start the publishers tag
			mXmlSerializer.startTag(null, PUBLISHERS);
			//Then write each publisher
			if (persons.size() > 0){
				for(Person person: persons){
					writePublisher(person);
				}
			}
			//Now end the publishers tag
			mXmlSerializer.endTag(null, PUBLISHERS);
			
			// endDocument closes any still-open tags and flushes before the text is taken from the
			// writer.
			mXmlSerializer.endDocument();
			mXmlSerializer.flush();
			
			String dataWrite = writer.toString();
			
			// getBytes uses the platform default charset, the same one that the restore's
			// InputStreamReader decodes with.
			fos.write(dataWrite.getBytes());
			fos.close();	
			fos.flush();
			
			this.isBackUpInProcess = false;
			
			tds.close();
			pds.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The flag is still set only when the write failed: nothing is stamped or reported done.
		if (this.isBackUpInProcess) {
			// Cleared so that a later restore is not blocked by a failed backup.
			this.isBackUpInProcess = false;
			if (mContext != null) {
				new AlertDialog.Builder(mContext).setTitle("Backup Failed")
						.setMessage("The backup file could not be written.")
						.setPositiveButton("Done", null).show();
			}
			// Returning here skips both the time stamp and the listener.
			return;
		}
		long endTime = System.currentTimeMillis();
		// The file time then equals the endTime passed to the listener; the restore compares the
		// file time with backUpLastEdit within 999 ms.
		outFile.setLastModified(endTime);
		if (listener != null){
				this.listener.onBackUpDone(startTime,endTime);
		}
	}
	
	/**
	 * Restores from localBackupFile by merging into existing rows rather than replacing them, so
	 * rows absent from the file are kept. Reports through the listener only after a full parse;
	 * otherwise it shows a dialog.
	 */
	public void readTerritoryBackupFileFromLocalStorage(){
		long startTime = System.currentTimeMillis();
		long lastEditTime = 0;
		if(prefs != null){
			// Stays 0 when nothing was recorded, which the check below treats as accepting any
			// file.
			lastEditTime =  prefs.getLong("backUpLastEdit", 0);
		}
		// New lists are made on each call, so results of a previous restore never carry over.
		curTerItems = new ArrayList<TerritoryItem>();
		curPersons = new ArrayList<Person>();
		File inFile = localBackupFile();
		Log.d("TIMES", inFile.lastModified()+" Last Edit: "+ lastEditTime);
		// Only restore when the file's time matches the last recorded backup time (or none was recorded)
		if (inFile.exists() && !isBackUpInProcess && ((Math.abs(inFile.lastModified() - lastEditTime) < 999) || lastEditTime == 0)){
			String data = null;
			//Read sdcard file
			try {
				FileInputStream fis = new FileInputStream(inFile);
				InputStreamReader isr = new InputStreamReader(fis);
				// Sized by available(), the byte count for a local file; decoded chars never
				// exceed bytes for UTF-8 text, and Math.max keeps a -1 result from becoming a
				// negative length.
				char[] inputBuffer = new char[fis.available()];
				int charsRead = isr.read(inputBuffer);
				data = new String(inputBuffer, 0, Math.max(charsRead, 0));
				isr.close();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//Now begin to parse the XML data file
			XmlPullParserFactory factory = null;
			try {
				factory = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			factory.setNamespaceAware(true);
			XmlPullParser parser = null;
			try {
				parser = factory.newPullParser();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			try {
				// When data is null, the StringReader constructor throws NullPointerException,
				// which is caught here; the loop below then does not run.
				parser.setInput(new StringReader(data));
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			}
			// 0 is XmlPullParser.START_DOCUMENT, so if getEventType fails the loop still starts at
			// the top of the document.
			int eventType = 0;
			try {
				eventType = parser.getEventType();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
			
			// Cleared so that state left over from an earlier call cannot attach to this file's
			// first item.
			curTer = null;
			curPerson = null; 
			String curTag = "";
			// curTag is cleared on every end tag, so whitespace between elements arrives with an
			// empty name and matches no field. An empty element produces no text event and leaves
			// the object's default value.
			// A file that could not be read, or stops parsing, leaves data null and ends the loop.
			while (data != null && eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT){
						
					} else if (eventType == XmlPullParser.START_TAG){
						// Remembered so that the text events that follow are routed to the
						// matching field.
						curTag = parser.getName();
						 handleStartTag(parser.getName());
					} else if (eventType == XmlPullParser.END_TAG){
						 curTag = "";
						 handleEndTag(parser.getName());
					} else if (eventType == XmlPullParser.TEXT){
						 handleText(curTag, parser.getText());
					}
				try {
					eventType = parser.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					data = null;
				} catch (IOException e) {
					e.printStackTrace();
					data = null;
				}
			}
			// Such a file restores nothing, as a corrupted one.
			if (data == null) {
				if (mContext != null) {
					new AlertDialog.Builder(mContext).setTitle("Backup File Error")
							.setMessage("This file is corrupted. Database cannot be restored.")
							.setPositiveButton("Done", null).show();
				}
				// Partly parsed items are dropped, so a broken file writes nothing to the
				// databases.
				curTerItems.clear();
				curPersons.clear();
				return;
			}
			if (pds == null){
				pds = new PersonDataSource(mContext);
			}
			if(tds == null){
				tds = new TerritoryDataSource(mContext);
			}
			pds.open();
			tds.open();
			Log.d("DATABACKUP", "Territories list size: "+ curTerItems.size() +" Pub list size: " + curPersons.size());
			// Example: a file item numbered 12A updates the existing row 12a, while 14 with no
			// match is inserted.
			for(TerritoryItem ter: curTerItems){
				if(doesTerritoryExist(ter)){
					Log.d("DATABACKUP", "Territory exists");
					tds.updateTerritory(ter);
				} else {
					tds.create(ter);
				}
			}
			// Publishers are never updated: a same-named one is left as it is, and any others are
			// inserted.
			for (Person per: curPersons){
				if(!doesPersonExist(per)){
					pds.create(per);
				}
			}
			tds.close();
			pds.close();
			// Clearing the parse state leaves the object ready for another restore.
			curTer = null;
			curPerson = null;
			curPersons.clear();
			curTerItems.clear();
			
			long endTime = System.currentTimeMillis();
			if (listener != null){
				this.listener.onRestoreDone(startTime, endTime);
			}
		} else if(mContext != null){
			// A gap over 999 ms is reported as corruption; every other case falls through to the
			// offer to create a backup.
			if(Math.abs(inFile.lastModified() - lastEditTime) > 999){
				if(mContext != null){
					AlertDialog.Builder dialog  = new AlertDialog.Builder(mContext);
					dialog.setTitle("Backup File Error");
					dialog.setMessage("This file is corrupted. Database cannot be restored.");
					dialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {}
					});
					
					dialog.create().show();
				}
			}else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("No Backup Available");
				dialog.setMessage("There is no backup file to read from. Create one now?");
				dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Runs the whole backup synchronously inside the click handler.
						backUpDataBaseToLocalStorage();
					}
				});
				dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
				dialog.create().show();
			}
		} 
	}
	
	/**
	 * Loads every stored publisher on each call. A match needs one stored person whose first and
	 * last names both equal per's, ignoring case; a null name on either side never matches.
	 */
	private boolean doesPersonExist(Person per){
		boolean doesExist = false;
		if(pds != null){
			pds.open();
		} else{
			pds = new PersonDataSource(mContext);
			pds.open();
		}
		List<Person> persons = pds.findAll();
		boolean firstNameMatch = false;
		boolean lastNameMatch = false;
		for (Person thisPerson: persons){
			if(thisPerson.getFirstName() != null && per.getFirstName() != null)
				if(thisPerson.getFirstName().equalsIgnoreCase(per.getFirstName())){
					firstNameMatch = true;
				}
			if(thisPerson.getLastName() != null && per.getLastName() != null)
				if(thisPerson.getLastName().equalsIgnoreCase(per.getLastName())){
					lastNameMatch = true;
				}
			if(firstNameMatch && lastNameMatch){
				doesExist = true;
				break;
			} else {
				// The flags are reset for each person, so a first name from one record and a last
				// name from another never combine: stored Ann Lee and Bob Ray do not match ann
				// ray.
				doesExist = false;
				firstNameMatch = false;
				lastNameMatch = false;
			}
		}
		persons.clear();
		
		return doesExist;
	}
	
	/**
	 * Loads all stored territories on each call and compares numbers ignoring case, so 12a and 12A
	 * count as the same territory.
	 */
	private boolean doesTerritoryExist(TerritoryItem ter){
		boolean doesItExist = false;
		if (tds != null){
			tds.open();
		} else {
			tds = new TerritoryDataSource(mContext);
			tds.open();
		}
		List<TerritoryItem> items = tds.findAll();
		for(TerritoryItem thisTer: items){
			if(thisTer.getTerritoryNumber().equalsIgnoreCase(ter.getTerritoryNumber())){
				Log.d("DATABACKUP", thisTer.getTerritoryNumber()+" Other ter: "+ ter.getTerritoryNumber());
				doesItExist = true;
				break;
			}
		}
		items.clear();
		
		return doesItExist;
	}
	
	/**
	 * Routes one text event to a field by the name of the enclosing element. Text outside an open
	 * territoryItem or publisher is dropped because curTer or curPerson is null, and every value
	 * is stored as the raw string from the file.
	 */
	private void handleText(String name, String text) {
		Log.d("DATABACKUP", "Tag: "+ name + " Text: " + text); 
		if(name.equalsIgnoreCase(TERRITORY_NUMBER)){
			if(curTer != null)
				curTer.setTerritoryNumber(text);
		} else if(name.equalsIgnoreCase(TERRITORY_CONVENTION_CAMP_STATUS)){
			if(curTer != null)
				curTer.setConvenCampDone(text);
		} else if(name.equalsIgnoreCase(TERRITORY_IMAGE)){
			if(curTer != null)
				curTer.setImage(text);
		} else if(name.equalsIgnoreCase(TERRITORY_MEMORIAL_CAMP_STATUS)){
			if(curTer != null)
				curTer.setCampaignDone(text);
		} else if(name.equalsIgnoreCase(TERRITORY_WEBSITE_CAMP_STATUS)){
			if(curTer != null)
				curTer.setWebCampDone(text);
		} else if(name.equalsIgnoreCase(TERRITORY_STATUS)){
			if(curTer != null)
				curTer.setStatus(text);
		} else if(name.equalsIgnoreCase(TERRITORY_NEED_WORK)){
			if(curTer != null)
				curTer.setNeedwork(text);
		} else if(name.equalsIgnoreCase(TERRITORY_OVERDUE)){
			if(curTer != null)
				curTer.setOverdue(text);
		} else if(name.equalsIgnoreCase(TER_LAST_PERSON)){
			if(curTer != null)
				curTer.setWhoHasIt(text);
		} else if(name.equalsIgnoreCase(TER_LAST_CHECKIN_DATE)){
			if(curTer != null)
				curTer.set_last_checkin_date(text);
		} else if(name.equalsIgnoreCase(TER_LAST_CHECKOUT_DATE)){
			if(curTer != null)
				curTer.setLast_checkout_date(text);
		} else if (name.equalsIgnoreCase(PUBLISHER_FIRST_NAME)){
			if(curPerson != null)
				curPerson.setFirstName(text);
		} else if (name.equalsIgnoreCase(PUBLISHER_LAST_NAME)){
			if(curPerson != null)
				curPerson.setLastName(text);
		}
	}

	private void handleEndTag(String name) {
		// Adds the finished object and clears the slot, so the next start tag creates a new one.
		if (name.equalsIgnoreCase(TERRITORY_ITEM)){
			if(curTerItems != null){
				curTerItems.add(curTer);
				curTer = null;
			}
		} else if (name.equalsIgnoreCase(PUBLISHER)){
			if(curPersons != null){
				curPersons.add(curPerson);
				curPerson = null;
			}
		}
	}

	private void handleStartTag(String name) {
		if (name.equalsIgnoreCase(TERRITORY_ITEM)){
			// If the previous item was never closed, its object is reused and its fields
			// overwritten instead of a new one being made.
			if(curTer == null){
				curTer = new TerritoryItem();
			}
		} else if (name.equalsIgnoreCase(PUBLISHER)){
			if(curPerson == null)
				curPerson = new Person();
		}
	}
	
	/**
	 * This function writes publisher's data to the xml file using Android's xml serializer.
	 * 
	 * @param person The Person object to write
	 */
	private void writePublisher(Person person) {
		try {
			mXmlSerializer.startTag(null, PUBLISHER);
				mXmlSerializer.startTag(null, PUBLISHER_FIRST_NAME);
				// Null names are written as empty elements, so both child tags are always present.
				if (person.getFirstName() != null)
					mXmlSerializer.text(person.getFirstName());
				else
					mXmlSerializer.text("");
				mXmlSerializer.endTag(null, PUBLISHER_FIRST_NAME);
				
				mXmlSerializer.startTag(null, PUBLISHER_LAST_NAME);
				if (person.getLastName() != null)
					mXmlSerializer.text(person.getLastName());
				else
					mXmlSerializer.text("");
				mXmlSerializer.endTag(null, PUBLISHER_LAST_NAME);
			mXmlSerializer.endTag(null, PUBLISHER);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * This function writes territory data to the xml file using Android's xml serializer.
	 * 
	 * @param territoryItem The TerritoryItem object to write
	 */
	private void writeTerritoryItem(TerritoryItem territoryItem){
		try {
			// Writes eleven child elements in a fixed order; the reader matches them by name, so
			// the order does not matter for a restore.
			mXmlSerializer.startTag(null, TERRITORY_ITEM);
				mXmlSerializer.startTag(null, TERRITORY_NUMBER);
				// The number, dates, last person and image are left as empty elements when null.
				if (territoryItem.getTerritoryNumber() != null)
					mXmlSerializer.text(territoryItem.getTerritoryNumber());
				mXmlSerializer.endTag(null, TERRITORY_NUMBER);
				
				mXmlSerializer.startTag(null, TERRITORY_STATUS);
				// A null status is saved as Checked In, and the null flags below as NO, so a
				// restore fills these fields even when the database held none.
				if (territoryItem.getStatus() != null)
					mXmlSerializer.text(territoryItem.getStatus());
				else
					mXmlSerializer.text("Checked In");
				mXmlSerializer.endTag(null, TERRITORY_STATUS);
				
				mXmlSerializer.startTag(null, TER_LAST_CHECKOUT_DATE);
				if (territoryItem.getLast_checkout_date() != null)
					mXmlSerializer.text(territoryItem.getLast_checkout_date());
				mXmlSerializer.endTag(null, TER_LAST_CHECKOUT_DATE);
				
				mXmlSerializer.startTag(null, TER_LAST_CHECKIN_DATE);
				if (territoryItem.get_last_checkin_date() != null)
					mXmlSerializer.text(territoryItem.get_last_checkin_date());
				mXmlSerializer.endTag(null, TER_LAST_CHECKIN_DATE);
				
				mXmlSerializer.startTag(null, TERRITORY_OVERDUE);
				if (territoryItem.getOverdue() != null)
					mXmlSerializer.text(territoryItem.getOverdue());
				else
					mXmlSerializer.text("NO");
				mXmlSerializer.endTag(null, TERRITORY_OVERDUE);
				
				mXmlSerializer.startTag(null, TERRITORY_NEED_WORK);
				if (territoryItem.getNeedwork() != null)
					mXmlSerializer.text(territoryItem.getNeedwork());
				else
					mXmlSerializer.text("NO");
				mXmlSerializer.endTag(null, TERRITORY_NEED_WORK);
				
				mXmlSerializer.startTag(null, TER_LAST_PERSON);
				if (territoryItem.getWhoHasIt() != null)
					mXmlSerializer.text(territoryItem.getWhoHasIt());
				mXmlSerializer.endTag(null, TER_LAST_PERSON);
				
				mXmlSerializer.startTag(null, TERRITORY_IMAGE);
				if (territoryItem.getImage() != null)
					mXmlSerializer.text(territoryItem.getImage());
				mXmlSerializer.endTag(null, TERRITORY_IMAGE);
				
				mXmlSerializer.startTag(null, TERRITORY_MEMORIAL_CAMP_STATUS);
				if (territoryItem.getCampaignDone() != null)
					mXmlSerializer.text(territoryItem.getCampaignDone());
				else
					mXmlSerializer.text("NO");
				mXmlSerializer.endTag(null, TERRITORY_MEMORIAL_CAMP_STATUS);
				
				mXmlSerializer.startTag(null, TERRITORY_CONVENTION_CAMP_STATUS);
				if (territoryItem.getConvenCampDone() != null)
					mXmlSerializer.text(territoryItem.getConvenCampDone());
				else
					mXmlSerializer.text("NO");
				mXmlSerializer.endTag(null, TERRITORY_CONVENTION_CAMP_STATUS);
				
				mXmlSerializer.startTag(null, TERRITORY_WEBSITE_CAMP_STATUS);
				if (territoryItem.getWebCampDone() != null)
					mXmlSerializer.text(territoryItem.getWebCampDone());
				else
					mXmlSerializer.text("NO");
				mXmlSerializer.endTag(null, TERRITORY_WEBSITE_CAMP_STATUS);
			mXmlSerializer.endTag(null, TERRITORY_ITEM);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	} 
	
}
