/*
 * Shows one territory passed in through the launching intent, with its number, holder, status,
 * check-in and check-out dates and map image. onCreate builds the animations and views, reads the
 * TerritoryItem extra and fills the screen through refreshDisplay. The two info buttons toggle a
 * slide-in info pane, and both share one pair of animations. The action bar can go back, open the
 * Google Drive upload screen with the image path and territory number, or print the map image.
 * Feedback is shown as croutons through Toaster, and any still queued are cancelled when the
 * activity is destroyed.
 */
package com.brilalio.territorymanagerfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.googledrive.UploadImageActivity;
import com.bridara.territorymanagerfree.utils.Toaster;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class TerritoryViewActivity extends Activity {

	/**
	 * Set once in onCreate from the intent extra; refreshDisplay, the upload item and printImage
	 * all read it without a null check.
	 */
	TerritoryItem territory;
	private OvershootInterpolator interpolator;
	private Animation showAnimation;
	private Animation hideAnimation;
	private ImageButton showInfoButton;
	private RelativeLayout infoPane;
	private ImageButton hideInfoButton;
	private Toaster toaster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tension of 10 makes the button and pane animations overshoot their end state well
		// beyond the default before settling.
		interpolator = new OvershootInterpolator(10);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_menu);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_menu);
		showAnimation.setInterpolator(interpolator);
		hideAnimation.setInterpolator(interpolator);
		this.toaster = new Toaster(this);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.view_territory);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		showInfoButton = (ImageButton) findViewById(R.id.show_info_button);
		showInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfoPane();
			}
		});
		// The info pane starts visible, so only the hide button is shown at first.
		showInfoButton.setVisibility(View.INVISIBLE);
		hideInfoButton = (ImageButton) findViewById(R.id.hide_info_button);
		hideInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInfoPane();
			}
		});
		infoPane = (RelativeLayout) findViewById(R.id.info_pane);
		this.setTitle("View Territory");
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry the parcelable under the key ".data.TerritoryItem";
		// refreshDisplay below depends on it.
		this.territory = extras
				.getParcelable(".data.TerritoryItem");
		refreshDisplay();
	}

	private void hideInfoPane() {
		// Both shared animations are reset so they replay from the start even if a previous toggle
		// is still running.
		showAnimation.reset();
		hideAnimation.reset();
		// The same animation instance is started on two views at once, so each pair moves in step.
		showInfoButton.startAnimation(showAnimation);
		showInfoButton.setVisibility(View.VISIBLE);
		hideInfoButton.startAnimation(hideAnimation);
		hideInfoButton.setVisibility(View.INVISIBLE);
		infoPane.startAnimation(hideAnimation);
		infoPane.setVisibility(View.INVISIBLE);
	}

	private void showInfoPane() {
		showAnimation.reset();
		hideAnimation.reset();
		hideInfoButton.startAnimation(showAnimation);
		hideInfoButton.setVisibility(View.VISIBLE);
		infoPane.startAnimation(showAnimation);
		infoPane.setVisibility(View.VISIBLE);
		showInfoButton.startAnimation(hideAnimation);
		showInfoButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.territory_view_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		// The upload screen receives the stored image path under "imageFilePath" and the territory
		// number under "terNumber".
		case R.id.ter_view_menu_upload:
			Intent uploadIntent = new Intent(this, UploadImageActivity.class);
			uploadIntent.putExtra("imageFilePath", territory.getImage());
			uploadIntent.putExtra("terNumber", territory.getTerritoryNumber());
			startActivity(uploadIntent);
			break;
		case R.id.ter_view_menu_print:
			printImage();
			break;
		default:
			break;
		}
		// True is returned for every item, including ones not handled above, which marks the menu
		// event as consumed.
		return true;
	}

	private void printImage() {
		// Printing through the support PrintHelper works only on devices with the platform print
		// framework; on other devices the user gets an info message instead.
		if (PrintHelper.systemSupportsPrint()) {
			PrintHelper printHelper = new PrintHelper(this);
			printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			try {
				// The job title is built from the number: territory "12" prints as "Territory 12
				// Map". The bitmap is scaled to fit the page.
				printHelper.printBitmap("Territory "
						+ territory.getTerritoryNumber() + " Map",
						BitmapFactory.decodeFile(territory.getImage()));
			} catch (Exception e) {
				toaster.makeErrorCrouton(this, "Error printing Image");
			}
		} else {
			toaster.makeInfoCrouton(this, "Device doesn't support printing.");
		}
	}

	private void refreshDisplay() {
		TextView tvTerNumber = (TextView) findViewById(R.id.tv_ternumber);
		TextView tvName = (TextView) findViewById(R.id.tv_whohasit);
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		TextView tvStatus = (TextView) findViewById(R.id.tv_status);
		TextView tvLastCheckOut = (TextView) findViewById(R.id.tv_last_checkout);
		ImageView iv = (ImageView) findViewById(R.id.imageView);

		tvTerNumber.setText("Territory : " + territory.getTerritoryNumber());
		tvName.setText(territory.getWhoHasIt());
		tvDate.setText("Checked In: " + territory.get_last_checkin_date());
		tvStatus.setText("Status: " + territory.getStatus());
		tvLastCheckOut.setText("Checked Out: "
				+ territory.getLast_checkout_date());
		// If the image path cannot be decoded, decodeFile gives a null bitmap and the view shows
		// no image. Exceptions here are only logged, so the text fields above stay filled either
		// way.
		try {
			Log.i("TERVIEW", territory.getImage());
			iv.setImageBitmap(BitmapFactory.decodeFile(territory.getImage()));
		} catch (Exception e) {
			Log.i("TERVIEW", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending croutons are cleared so none are shown after this activity has gone.
		Crouton.cancelAllCroutons();
	}
}
