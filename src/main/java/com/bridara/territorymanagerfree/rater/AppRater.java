/*
 * Counts app launches in a private preferences file and, every LAUNCHES_UNTIL_PROMPT launches,
 * shows a dialog asking the user to rate the app. AppLaunched is the entry point: it increments
 * the stored count and calls showRateDialog when the threshold is reached. The dialog's three
 * buttons open the store page, dismiss it until the next threshold, or set a flag that stops all
 * further counting and prompting.
 */
package com.bridara.territorymanagerfree.rater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	
	/**
	 * Appended unchanged to the store details URI in the rate button's handler.
	 */
	private final static String APP_PACKAGE = "com.brilalio.territorymanager&hl=en";
	
    private final static String APPNAME = "JW Territory Servant";
    private final static String LAUNCH_COUNT = "launchCount";
    /**
     * Because the count is reset after each prompt, the prompt recurs at launches 50, 100, 150 and
     * so on until the user picks No Thanks.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 50;

    public static void AppLaunched(Context context) {
              SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
              // Once No Thanks has been chosen, the count is no longer updated at all.
              if (prefs.getBoolean("dontshowagain", false)) { return ; }

              // Example: a stored 49 becomes 50 here, meets the threshold, is written back as 0,
              // and the dialog shows.
              long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
              prefs.edit().putLong(LAUNCH_COUNT, launch_count).commit();

              if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            	  launch_count = 0;
            	  // The reset is committed before the dialog appears, so Remind Me Later needs no
            	  // storage of its own.
            	  prefs.edit().putLong(LAUNCH_COUNT, launch_count).commit();
                  showRateDialog(context);
              }
    }

    /**
     * Builds the layout in code as a message and three stacked buttons, each of which closes the
     * dialog; the context must be able to host a Dialog.
     */
    private static void showRateDialog(final Context context) {
              final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
              final Dialog dialog = new Dialog(context);
              dialog.setTitle("Rate " + APPNAME);

              LinearLayout ll = new LinearLayout(context);
              ll.setOrientation(LinearLayout.VERTICAL);

              TextView tv = new TextView(context);
              tv.setText("If you enjoy using " + APPNAME + " then please take the time to rate it! Thanks for your support!");
              tv.setWidth(240);
              tv.setPadding(4, 0, 4, 5);
              ll.addView(tv);

              Button rateButton = new Button(context);
              rateButton.setText("Rate " + APPNAME);
              rateButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                  // Starts an ACTION_VIEW intent for the store details URI, then
                                  // closes the dialog.
                                  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE)));
                                  dialog.dismiss();
                        }
              });
              ll.addView(rateButton);

              Button remindButton = new Button(context);
              remindButton.setText("Remind Me Later");
              remindButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                  dialog.dismiss();
                        }
              });
              ll.addView(remindButton);

              Button noThanksButton = new Button(context);
              noThanksButton.setText("No Thanks");
              noThanksButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                  // This is the same preferences file and key that AppLaunched
                                  // checks first.
                                  prefs.edit().putBoolean("dontshowagain", true).commit();
                                  dialog.dismiss();
                        }
              });
              ll.addView(noThanksButton);

              ll.setPadding(5, 5 ,5 ,5);
              dialog.setContentView(ll);
              dialog.show();
    }

}
