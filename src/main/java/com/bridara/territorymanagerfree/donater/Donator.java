/*
 * Counts app launches in a private preferences file and, once enough have passed, shows a donation
 * prompt built in code rather than from a layout. The prompt's accept button opens a second dialog
 * with three fixed amounts. Each amount starts DonationPurchaseActivity with an Intent action
 * naming that amount. The class is abstract and all its members are static, so callers use it only
 * through onAppLaunch, or through showDonatorDiaglog to go straight to the amounts.
 */
package com.bridara.territorymanagerfree.donater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalio.territorymanagerfree.DonationPurchaseActivity;

public abstract class Donator {
    /**
     * Preference key in the "donator" file that holds the number of launches since the last
     * prompt.
     */
    private static final String LAUNCH_COUNT = "launchcount";
    private static final int LAUNCHES_UNTIL_PROMPT = 50;
    public static final String DONATE_ONE_DOLLAR_REQUEST = "donateone";
    public static final String DONATE_TWO_DOLLAR_REQUEST = "donatetwo";
    public static final String DONATE_FIVE_DOLLAR_REQUEST = "donatefive";

    public static void onAppLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("donator", Context.MODE_PRIVATE);
        long launch_count = prefs.getLong(LAUNCH_COUNT, 0);
        // The count starts at 0 and rises by one per call until it reaches 50, so the first prompt
        // comes on the 51st call. Calls 1 to 50 store 1 to 50; call 51 reads 50, resets the count
        // to 0 and shows the dialog. The cycle then repeats every 51 calls, and a stored value
        // above 50 is also reset.
        if (launch_count == LAUNCHES_UNTIL_PROMPT || launch_count > LAUNCHES_UNTIL_PROMPT) {
            launch_count = 0;
            prefs.edit().putLong(LAUNCH_COUNT, launch_count).commit();
            showDonatorOptionDialog(context);
        } else if (launch_count < LAUNCHES_UNTIL_PROMPT) {
        	launch_count += 1;
            prefs.edit().putLong(LAUNCH_COUNT, launch_count).commit();
        }
    }

    private static void showDonatorOptionDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Donate");
        LinearLayout l1 = new LinearLayout(context);
        l1.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using this app please support the developer for future updates and the general upkeep of this application. Thank you!");
        // Width is in pixels, so the text wraps at 240 px whatever the screen density.
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 5);
        l1.addView(tv);

        Button yesButton = new Button(context);
        yesButton.setText("I'd Love To!");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the amount dialog on top of this one.
                showDonatorDiaglog(context);
            }
        });
        l1.addView(yesButton);
        
        Button notToday = new Button(context);
        notToday.setText("Not Today");
        notToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        l1.addView(notToday);

        l1.setPadding(5, 5, 5, 5);
        dialog.setContentView(l1);
        dialog.show();
    }
    
    public static void showDonatorDiaglog(final Context context){
    	final Dialog dialog = new Dialog(context);
        dialog.setTitle("Donate");
        LinearLayout l1 = new LinearLayout(context);
        l1.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("Thank you for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 5);
        l1.addView(tv);

        Button donateOne = new Button(context);
        donateOne.setText("Donate US $1.00");
        donateOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The action string, not an extra, tells DonationPurchaseActivity which amount was
               // chosen. The two-dollar and five-dollar buttons follow the same pattern with their
               // own constants.
               Intent donateOne = new Intent(context, DonationPurchaseActivity.class);
                donateOne.setAction(DONATE_ONE_DOLLAR_REQUEST);
                context.startActivity(donateOne);
            }
        });
        l1.addView(donateOne);
        
        Button donateTwo = new Button(context);
        donateTwo.setText("Donate US $2.00");
        donateTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent donateTwo = new Intent(context, DonationPurchaseActivity.class);
                donateTwo.setAction(DONATE_TWO_DOLLAR_REQUEST);
                context.startActivity(donateTwo);
            }
        });
        l1.addView(donateTwo);
        
        Button donateFive = new Button(context);
        donateFive.setText("Donate US $5.00");
        donateFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent donateFive = new Intent(context, DonationPurchaseActivity.class);
                donateFive.setAction(DONATE_FIVE_DOLLAR_REQUEST);
                context.startActivity(donateFive);
            }
        });
        l1.addView(donateFive);

        l1.setPadding(5, 5, 5, 5);
        dialog.setContentView(l1);
        // Both dialogs are created with the given context, so it has to be one that can show
        // windows, such as an Activity.
        dialog.show();
    }
}
