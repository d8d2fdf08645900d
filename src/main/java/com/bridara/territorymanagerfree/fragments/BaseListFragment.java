package com.bridara.territorymanagerfree.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import at.markushi.ui.CircleButton;

import com.brilalio.territorymanager.R;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;

/**
 * Base list fragment that owns a floating "new" button. The button slides in once a subclass
 * reports its content is set, and slides out when the fragment pauses.
 */
public class BaseListFragment extends ListFragment {
	private TerritoryListAdapter mAdapter;
	private CircleButton newContentButton;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private boolean isButtonShowing;
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.base_list_fragment_layout, container, false);
		
		// Find the list view & button
		this.listView = (ListView)v.findViewById(android.R.id.list);
		this.newContentButton = (CircleButton)v.findViewById(R.id.base_list_fragment_new_button);
		// The button starts hidden to match isButtonShowing being false; showButton only animates
		// when that flag is false.
		this.newContentButton.setVisibility(View.INVISIBLE);
		
		// Create the animations
		 this.slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		 this.slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
		 
		 // Button isn't showing right now
		 isButtonShowing = false;
		
		return v;
	}
	
	/**
	 * Notifies the fragment that whatever fragment that extends it is finished
	 * putting in it's content and that the button with the content can show.
	 */
	public void notifyContentSet(){
		// Must come after onCreateView, since showButton uses the button without a null check.
		// Does nothing if the button is already showing.
		showButton();
	}
	
	@Override
	public void onPause(){
		// Hiding here resets isButtonShowing, so the next notifyContentSet call animates the
		// button in again.
		hideButton();
		super.onPause();
	}
	
	
	/**
	 * Sets the on click listener for the button from the fragment 
	 * that extends this fragment. 
	 */
	public void setNewButtonClickListener(View.OnClickListener clickListener){
		// The button only exists after onCreateView; a listener set before then is dropped.
		if(this.newContentButton != null){
			this.newContentButton.setOnClickListener(clickListener);
		}
	}
	
	@Override
	public ListView getListView(){
		return this.listView;
	}
	
	/*
	 * ###################################################
	 * 			Floating Button Animation Methods
	 * ###################################################
	 */
	private void showButton(){
		if(!isButtonShowing){
			// Clearing first stops a half-finished slide-out before the slide-in starts.
			this.newContentButton.clearAnimation();
			this.newContentButton.startAnimation(slideInAnimation);
			this.newContentButton.setVisibility(View.VISIBLE);
			this.isButtonShowing = true;
		}
	}
	
	private void hideButton(){
		if (isButtonShowing){
			// Clearing first stops a half-finished slide-in before the slide-out starts.
			this.newContentButton.clearAnimation();
			this.newContentButton.startAnimation(slideOutAnimation);
			this.newContentButton.setVisibility(View.INVISIBLE);
			this.isButtonShowing = false;
		}
	}
}
