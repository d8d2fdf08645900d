package com.bridara.territorymanagerfree.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.TerritoryDeletedListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.utils.SwipeDismissListViewTouchListener;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists territories whose status is 'Checked Out'. The rows load in the background, and
 * swipe-to-delete is on only when the saved preference is set.
 */
public class CheckedOutListFragment extends ListFragment {

	private TerritoryDeletedListener terDeleteListener;

	// List to hold Territory objects
	private List<TerritoryItem> territoriesList;
	// Database
	private TerritoryDataSource dataSource;
	// Adapter to be used in the listView
	private ArrayAdapter<TerritoryItem> adapter;
	// Pre-selected territory item for use in onItemSelect() in ListView
	private TerritoryItem territory;
    private ProgressDialog progress;
	// Currently selected Territory
	private int currentTerritoryId;

	private SwipeDismissListViewTouchListener touchListener;

	Toaster toaster;
	
	/**
	 * If the preference was off at view creation, touchListener is null, and true clears the
	 * listener just as false does.
	 */
	public void updateListListener(boolean useTouchListener){
		
		if(useTouchListener)
			getListView().setOnTouchListener(touchListener);
		else
			getListView().setOnTouchListener(null);	
	}
	
	/**
	 * An AsyncTask instance runs only once, so each view creation starts a new one here.
	 */
	AsyncTask<Void, Void, Void> loadTerritoriesTask;

	class LoadTerritoriesTask extends AsyncTask<Void, Void, Void>{
				//AsyncTask to load territories
		
		@Override
		protected void onPreExecute(){
			progress = new ProgressDialog(getActivity(),ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Loading");
			progress.setCancelable(false);
			progress.show();
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			dataSource = new TerritoryDataSource(getActivity());
			dataSource.open();
			// This runs off the UI thread. onPostExecute then calls refreshDisplay, which runs the
			// same query again and replaces this list.
			territoriesList = dataSource.findFiltered("status = 'Checked Out'", null);
			return null;
		}
		protected void onPostExecute(Void arg){
			if(progress.isShowing())
				progress.dismiss();
			refreshDisplay();
			
		}
		
		
	};
	@Override
	public void onAttach(Activity activity){
		// The host activity must implement TerritoryDeletedListener, or attaching throws
		// ClassCastException.
		terDeleteListener =  (TerritoryDeletedListener)activity;
		super.onAttach(activity);
		
	}
	public void onDetach(){
		// Cleared so that later swipes do not call into a detached activity. onDismiss checks for
		// null.
		terDeleteListener = null;
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
      
        // Inflate the layout
        View rootView = inflater.inflate(R.layout.main_fragment,container, false);
  
        getActivity().setTitle("Territories");

		toaster = new Toaster(getActivity());

        dataSource = new TerritoryDataSource(getActivity());
        dataSource.open();
        
        // Until this task finishes, the empty adapter below is what the list shows.
        loadTerritoriesTask = new LoadTerritoriesTask();
        loadTerritoriesTask.execute();
        
        territoriesList = new ArrayList<TerritoryItem>();
        
        adapter = new TerritoryListAdapter(getActivity(), territoriesList);
      
        setListAdapter(adapter);
        // Find the ListView
        ListView list = (ListView) rootView.findViewById(android.R.id.list);
   
        
    	// The preference is read once per view creation and defaults to false.
    	boolean useTouchListener = getActivity().getSharedPreferences(
				"com.brilalio.territorymanager", Context.MODE_PRIVATE).getBoolean(
				getResources().getString(R.string.use_slide_to_delete_key),
				false);
    	if (useTouchListener) {
			// This is the listener for the swipe to dismiss listener.
			touchListener = new SwipeDismissListViewTouchListener(list,
					new SwipeDismissListViewTouchListener.DismissCallbacks() {
						public boolean canDismiss(int position) {
							return true;
						}

						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {
							// Positions arrive highest first, so removing one never shifts the
							// indexes still to be removed.
							for (int position : reverseSortedPositions) {
								TerritoryItem item = adapter.getItem(position);

								adapter.remove(item);
								dataSource.open();
								dataSource.remove(item);

								// The listener hears only about non-null items, and only while
								// attached.
								if (terDeleteListener != null && item != null) {
									terDeleteListener.onTerritoryDeleted(item);
								}

							}
							adapter.notifyDataSetChanged();
						}
					});

			list.setOnTouchListener(touchListener);
			// Setting this scroll listener is required to ensure that during
			// ListView scrolling, we don't look for swipes.
			list.setOnScrollListener(touchListener.makeScrollListener());
		}

        setHasOptionsMenu(true);
        
        return rootView;
    }
	
    /**
     * position indexes territoriesList directly, so the list must match the adapter's order.
     */
    @Override
    // When a list item is clicked in the ListView
    public void onListItemClick(ListView l, View v, int position, long id){
    	// Get the territory of the item
    	TerritoryItem territory = territoriesList.get(position);
    	// Intent to start the territoryView Activity
    	Intent intent = new Intent(getActivity(), TerritoryViewActivity.class);
    	// Put the selected territory inside the intent
    	
    	
    	intent.putExtra(".data.TerritoryItem", territory);
    	// .data.TerritoryItem is a key to pull out the information
    	// inside the Parcelable TerritoryItem when starting the new intent
    	// Set the background color of the now clicked item
    	v.setBackgroundColor(getResources().getColor(android.R.color.background_light));
    	
    	//Start the activity for the result
    	startActivityForResult(intent, MainListFragment.VIEW_TERRITORY_REQUEST);

    }
    
	/**
	 * This rebuilds the adapter each time. Swipe deletes go through the adapter field and so
	 * follow the newest one.
	 */
	public void refreshDisplay(){
		territoriesList = dataSource.findFiltered("status = 'Checked Out'", null);
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onDestroy(){
		// A load still queued or running is dropped, so it never touches a closed screen.
		if (loadTerritoriesTask != null) {
			loadTerritoriesTask.cancel(true);
		}
		
		toaster.clearCroutons();
		dataSource.close();
		super.onDestroy();
	}
    
    
}
