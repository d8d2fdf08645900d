/*
 * Binds TerritoryItem values to better_list_item_layout rows that show number, holder, in/out
 * status and last check-in and check-out dates, with a coloured line chosen by a preference. The
 * row and its overflow button carry the territory as a tag, and the button's listener reads it
 * back. In campaign view the popup marks the territory done or not done for campType, saves it and
 * notifies a CampaignMovementListener. Otherwise it offers check out, check in, attach photo,
 * share, delete and edit, and launches activities for result or shows dialogs. The context must be
 * an Activity implementing FragmentListener.
 */
package com.bridara.territorymanagerfree.list.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.CheckInActivity;
import com.brilalio.territorymanagerfree.CheckOutActivity;
import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.ShareActivity;
import com.bridara.territorymanagerfree.dialogs.AttachMapChooserDialog;
import com.bridara.territorymanagerfree.dialogs.EditTerritoryDialog;
import com.bridara.territorymanagerfree.dialogs.error.NotCheckedInErrorDialog;
import com.bridara.territorymanagerfree.dialogs.error.NotCheckedOutErrorDialog;
import com.bridara.territorymanagerfree.fragments.MainListFragment;
import com.bridara.territorymanagerfree.interfaces.CampaignMovementListener;
import com.bridara.territorymanagerfree.interfaces.FragmentListener;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TerritoryListAdapter extends ArrayAdapter<TerritoryItem> {

	private Context context;
	private List<TerritoryItem> territories;
	private Activity activity;
	private TerritoryDataSource tds;
	private FragmentListener listener;
	/**
	 * Decides which overflow listener getView attaches. The two-argument constructor leaves it
	 * false, so only the five-argument constructor gives the campaign popup.
	 */
	private boolean isCampaign;
	private SharedPreferences prefs;
	/**
	 * Read once at construction; when true, the main popup hides its delete entry.
	 */
	private boolean useSwipe;
	private CampaignMovementListener campListener;
	private int campFragType;
	/**
	 * CAMPDONE and CAMPNOTDONE are passed as campFragType to pick the campaign popup menu. Any
	 * other value inflates no menu, so the popup shows empty.
	 */
	public static final int CAMPDONE = 0xB5;
	public static final int CAMPNOTDONE = 0xB6;
	/**
	 * Position drawn by the previous getView call, starting at 0. The next position is compared
	 * with it to pick the animation direction.
	 */
	private int lastPosition;
	/**
	 * Selects which done flag the campaign popup writes: 0 calls setConvenCampDone, 1
	 * setWebCampDone and 2 setCampaignDone.
	 */
	private int campType;
	
	public TerritoryListAdapter(Context context, List<TerritoryItem> territories) {
		
		super(context,android.R.id.content,territories);
		this.context = context;
		this.territories = territories;
		// Both casts throw ClassCastException unless the context is an Activity that implements
		// FragmentListener.
		this.activity = (Activity) context;
		tds = new TerritoryDataSource(context);
		listener = (FragmentListener)activity;
		isCampaign = false;
		prefs = context.getSharedPreferences("com.brilalio.territorymanager",Context.MODE_PRIVATE);
		// Slide to delete is read from the preference keyed by the resource string and defaults to
		// false when unset.
		useSwipe = prefs.getBoolean(context.getResources().getString(R.string.use_slide_to_delete_key), false);
	}

	public TerritoryListAdapter(Context context, List<TerritoryItem> territories, boolean isCampaignView, int campFragType, int campType) {
		
		super(context,android.R.id.content,territories);
		this.context = context;
		this.territories = territories;
		this.activity = (Activity) context;
		tds = new TerritoryDataSource(context);
		listener = (FragmentListener)activity;
		// Unlike the FragmentListener cast, a failed CampaignMovementListener cast is only logged,
		// which leaves campListener null; the campaign menu checks for null before notifying.
		try {
			campListener = (CampaignMovementListener)activity;
		} catch (ClassCastException cce) {
			Log.d("TERLISTADAPTER",cce.getMessage());
		}
		isCampaign = isCampaignView;
		this.campFragType = campFragType;
		this.campType = campType;
		prefs = context.getSharedPreferences("com.brilalio.territorymanager",Context.MODE_PRIVATE);
		useSwipe = prefs.getBoolean(context.getResources().getString(R.string.use_slide_to_delete_key), false);
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
//================================================================================================================================
//=========================GETS THE PREFERENCES====================================================================================
		
		String color = prefs.getString("color","");
		Log.i("TERADAPTER","Color is: " + color);
		// An unset date format defaults to american, which getDateFormat maps to MM/dd/yy.
		String dateType = prefs.getString("dateformat", "american");
		
//================================================================================================================================
//=========================SET UP SIMPLE DATE FORMAT, LAYOUT INFLATER, VIEW, VIEW LAYOUT, AND TERRITORY ITEM OBJECT================
		SimpleDateFormat df = getDateFormat(dateType);
		SimpleDateFormat time = new SimpleDateFormat("MM/dd/yy");
		
//setup for inflation and view..
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every call inflates a new row rather than reusing convertView, so each row gets its own
		// tag and listener.
		View v = li.inflate(R.layout.better_list_item_layout,null);
		View line = v.findViewById(R.id.better_list_item_line);
		
//setup the current territory item...		
		TerritoryItem territory = territories.get(position);
//================================================================================================================================
//=========================SETUP LAYOUT====================================================================
		
//setup textviews on layout..
		TextView tvTerrnumber = (TextView)v.findViewById(R.id.better_list_terrnumber);
		TextView tvName = (TextView)v.findViewById(R.id.better_list_name);
		TextView tvStatus = (TextView)v.findViewById(R.id.better_list_status);
		TextView tvDate = (TextView)v.findViewById(R.id.better_list_date);
		TextView tvLastCheckOut = (TextView)v.findViewById(R.id.better_list_last_checkout_date);
		ImageButton overflow = (ImageButton)v.findViewById(R.id.list_item_overflow_button);
		// Keeping the button unfocusable lets the ListView still take clicks on the row while the
		// button handles its own.
		overflow.setFocusable(false);
		overflow.setFocusableInTouchMode(false);
		// Both tags hold the territory, so the click listeners recover it with getTag without
		// needing the position.
		overflow.setTag(territory);
		v.setTag(territory);
		if(isCampaign)
			overflow.setOnClickListener(overflowListenerCampVersion);
		else
			overflow.setOnClickListener(overflowListener);
		tvTerrnumber.setText("Territory "+territory.getTerritoryNumber());
		tvName.setText(territory.getWhoHasIt());
				
		
		// Only a status equal to Checked Out, ignoring case, shows Out; every other status shows
		// In.
		if(territory.getStatus().equalsIgnoreCase("Checked Out")) {
			tvStatus.setText("Out");
			// setBackground exists only from API 16, so older devices keep the layout's default
			// status background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				tvStatus.setBackground(context.getResources().getDrawable(R.drawable.out_indicator_rectangle));
			}
		} else {
			tvStatus.setText("In");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				tvStatus.setBackground(context.getResources().getDrawable(R.drawable.in_indicator_rectangle));
			}
		}
		tvDate.setText("In " + territory.get_last_checkin_date());
		tvLastCheckOut.setText("Out " + territory.getLast_checkout_date());
		
	//==========================================================================================================================================
	//=========================SET LINE===========================================================================================================	
		if(color.equalsIgnoreCase("blue") || color.equalsIgnoreCase("") || color.equals(null) || color.isEmpty()) {
			line.setBackgroundColor(v.getResources().getColor(R.color.app_theme_blue));
		} else if(color.equalsIgnoreCase("orange")) {
			line.setBackgroundColor(v.getResources().getColor(R.color.orange));
		} else if (color.equalsIgnoreCase("red")) {
			line.setBackgroundColor(v.getResources().getColor(R.color.red));
		} else if (color.equalsIgnoreCase("gold")) {
			line.setBackgroundColor(v.getResources().getColor(R.color.gold));
		} else if (color.equalsIgnoreCase("purple")) {
			line.setBackgroundColor(v.getResources().getColor(R.color.purple));
		}
		
		// Moving down picks up_from_bottom, and moving up or staying picks down_from_top. After
		// position 3, drawing 4 slides up and drawing 2 slides down. The first row, position 0,
		// compares equal to the initial 0 and slides down.
		Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
		v.startAnimation(animation);
		lastPosition = position;
		return v;
	}
	
	private OnClickListener mainListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// On tablets the hosting activity handles the selection. Elsewhere
			// TerritoryViewActivity opens with VIEW_TERRITORY_REQUEST.
			if(isTablet(context)) {
	
				if(listener != null)
					listener.onTerritorySelected((TerritoryItem)v.getTag());
				
			} else {
				
				Intent i = new Intent(activity, TerritoryViewActivity.class);
				i.putExtra(".data.TerritoryItem", (TerritoryItem)v.getTag());
				// On phones the clicked view is given the light background before
				// TerritoryViewActivity starts.
				v.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
				activity.startActivityForResult(i, MainListFragment.VIEW_TERRITORY_REQUEST);
				
			}
			
		}
		
	};
	
	private OnClickListener overflowListenerCampVersion = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Opened on each click so the updateTerritory calls in the menu handler can write.
			tds.open();

			final TerritoryItem currentTer = (TerritoryItem) v.getTag();
			PopupMenu popup = new PopupMenu(getContext(), v);
			
			switch(campFragType) {
			
			case CAMPDONE:
				popup.getMenuInflater().inflate(R.menu.context_campaign_completed, popup.getMenu());
				break;
				
			case CAMPNOTDONE:
				popup.getMenuInflater().inflate(R.menu.context_campaign_incomplete, popup.getMenu());
				break;
			
			}
			
			popup.show();
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public boolean onMenuItemClick(MenuItem item) {
					// Items from both campaign menus are handled by id in one switch; an unmatched
					// id does nothing and still returns true.
					switch(item.getItemId()) {
					
					case R.id.context_campaign_completed_move_to_not_completed:
						
						// If campType matches no case, no flag is set, yet the territory is still
						// saved and the listener is still told to move it.
						switch (campType) {
						case 0:
							currentTer.setConvenCampDone("NO");
							break;
						case 1:
							currentTer.setWebCampDone("NO");
							break;
						case 2:
							currentTer.setCampaignDone("NO");
						}
						
						tds.updateTerritory(currentTer);
						
						// campListener is null when the activity does not implement
						// CampaignMovementListener, and then only the database changes.
						if(campListener != null)
							campListener.onMoveToNotDone(currentTer);
						
						break;
					case R.id.context_campaign_incomplete_mark_as_complete:
						
						switch (campType) {
						case 0:
							currentTer.setConvenCampDone("YES");
							break;
						case 1:
							currentTer.setWebCampDone("YES");
							break;
						case 2:
							currentTer.setCampaignDone("YES");
						}
						
						tds.updateTerritory(currentTer);
						
						if(campListener != null)
							campListener.onMoveToDone(currentTer);
						
						break;
					
					}
					
					return true;
				}
				
			});
			
		}
		
	};
	
	private OnClickListener overflowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			final TerritoryItem currentTer = (TerritoryItem) v.getTag();
			PopupMenu popup = new PopupMenu(getContext(), v);
			
			popup.getMenuInflater().inflate(R.menu.context_main, popup.getMenu());
			
			// The third entry of context_main is hidden only if its id is MENU_DELETE, so delete
			// disappears while slide to delete is on.
			MenuItem item = popup.getMenu().getItem(2);
			
			//GET A REFERENCE TO THE DELETE MENU ITEM AND HIDE IT WHEN SWIPE TO DELETE IS ON
			if (useSwipe) {
				if(item.getItemId() == R.id.MENU_DELETE) {
					item.setVisible(false);
				}
			}
			
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public boolean onMenuItemClick(MenuItem item) {
					switch(item.getItemId())
					{
						case R.id.MENU_CHECK_OUT_ID:
							
							// An already checked-out territory shows an error dialog instead.
							// The check-out and check-in request codes identify the result in
							// onActivityResult.
							if (currentTer.getStatus().equalsIgnoreCase("Checked Out")) {
								// territory is already checked out
								FragmentManager fm = activity.getFragmentManager();
								NotCheckedInErrorDialog ncid = NotCheckedInErrorDialog.newInstance();
								ncid.show(fm,"TAG");
							} else {
								
								Intent intent = new Intent(activity, CheckOutActivity.class);
								intent.putExtra(".data.TerritoryItem", currentTer);
								intent.setAction("share territory");
								activity.startActivityForResult(intent, MainListFragment.CHECK_TERRITORY_OUT_REQUEST);
							}
							break;
							
						case R.id.MENU_CHECK_IN_ID:
							
							// A status of Checked In, ignoring case, shows an error dialog; any
							// other status opens CheckInActivity with the check-in request code.
							if (currentTer.getStatus().equalsIgnoreCase("Checked In")) {
								// territory is already checked in
								FragmentManager fm = activity.getFragmentManager();
								NotCheckedOutErrorDialog nced = NotCheckedOutErrorDialog.newInstance();
								nced.show(fm,"TAG");
							} else {
								Intent checkinIntent = new Intent(activity,CheckInActivity.class);
								checkinIntent.putExtra(".data.TerritoryItem", currentTer);
								activity.startActivityForResult(checkinIntent, MainListFragment.CHECK_TERRITORY_IN_REQUEST);
							}
							break;
						case R.id.MENU_ATTACH_PHOTO:
							// The listener is told first, then AttachMapChooserDialog is shown
							// anyway with the territory under data.TerritoryItem, a key without
							// the leading dot used in intents.
							if(listener != null) 
								listener.onAttachPhoto(currentTer);
							Bundle args = new Bundle();
							args.putParcelable("data.TerritoryItem", currentTer);
							FragmentManager fm = activity.getFragmentManager();
							AttachMapChooserDialog amcd = AttachMapChooserDialog.newInstance();
							amcd.setArguments(args);
							amcd.show(fm, "ATTACH MAP DIALOG");
							break;
						case R.id.MENU_SHARE_TERRITORY:
							
							Intent shareIntent = new Intent(activity, ShareActivity.class);
							shareIntent.putExtra(".data.TerritoryItem", currentTer);
							shareIntent.setAction("share territory");
							// Started without a result, so no request code reaches
							// onActivityResult.
							activity.startActivity(shareIntent);
							break;
							
						case R.id.MENU_DELETE:
							// The database row is removed first. Then the same object is removed
							// from the backing list, matched by equals, and notifyDataSetChanged
							// redraws without it.
							tds.open();
							tds.remove(currentTer);
							tds.close();
							territories.remove(currentTer);
							notifyDataSetChanged();
							break;
						case R.id.MENU_EDIT_ID:
							
							// The territory is passed under the same data.TerritoryItem argument
							// key as the attach dialog.
							FragmentManager editFm = activity.getFragmentManager();
							Bundle editArgs = new Bundle();
							editArgs.putParcelable("data.TerritoryItem", currentTer);
							EditTerritoryDialog etd = EditTerritoryDialog.newInstance();
							etd.setArguments(editArgs);
							etd.show(editFm, "TAG");
							break;
					}
					// Returning true marks every menu click as handled, including ids the switch
					// does not match.
					return true;
				}
				
			});
		
		}

		
		
	};

	/**
	 * Treats large and xlarge screens as tablets.
	 */
	public boolean isTablet(Context context) {
		// Masking screenLayout isolates the size class before comparing, so small and normal
		// screens return false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE); 
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		== Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	/**
	 * Maps the dateformat preference to a pattern, ignoring case. american, amerFull and any
	 * unknown value give MM/dd/yy, european gives dd/MM/yy, and euroFull gives day, full month
	 * name and four-digit year.
	 */
	private SimpleDateFormat getDateFormat(String dateType) {
		
		SimpleDateFormat sdf;
		
		if (dateType.equalsIgnoreCase("amerFull")) {
			sdf = new SimpleDateFormat("MM/dd/yy");
		} else if (dateType.equalsIgnoreCase("american")) {
			sdf = new SimpleDateFormat("MM/dd/yy");
		} else if (dateType.equalsIgnoreCase("euroFull")) {
			sdf = new SimpleDateFormat("dd MMMM yyyy");
		} else if (dateType.equalsIgnoreCase("european")) {
			sdf = new SimpleDateFormat("dd/MM/yy");
		} else {
			sdf = new SimpleDateFormat("MM/dd/yy");
		}
		
		return sdf;
		
		
	}
}
