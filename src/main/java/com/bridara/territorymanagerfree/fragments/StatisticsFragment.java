/*
 * Draws two statistics cards: a bar graph of territory check-ins per calendar month, and a pie
 * chart of territories worked versus not worked in the current service year. Tapping the bar card
 * opens a detail dialog. onCreateView opens a TerritoryDataSource, fills both charts with fixed
 * starting values and starts one AsyncTask per chart. Each task reads every territory on a
 * background thread, parses its last check-in date with the pattern named by the "dateformat"
 * preference, and hands its counts to its chart in onPostExecute. The tasks run again on each
 * resume, and dataPoints is shared between the per-month task and the bar card's click listener.
 */
package com.bridara.territorymanagerfree.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.graphlibrary.graphlib.BarGraph;
import com.bridara.graphlibrary.graphlib.PieChart;
import com.bridara.territorymanagerfree.dialogs.BarGraphDetailDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatisticsFragment extends Fragment{

    private TerritoryDataSource tds;
    private BarGraph barGraph;
    private PieChart pieChart;
    /**
     * Holds what the detail dialog receives: the fixed array from onCreateView until the first
     * per-month task finishes, and that task's counts afterwards.
     */
    private float[] dataPoints;
    private RelativeLayout barGraphCard;
    private RelativeLayout pieChartCard;

    /**
     * The index order matches Calendar.MONTH, which counts January as 0, so bar i shows points[i].
     */
    private final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistics_layout, null);

        barGraphCard = (RelativeLayout) v.findViewById(R.id.bar_graph_card);
        pieChartCard = (RelativeLayout) v.findViewById(R.id.pie_chart_card);

        barGraphCard.setOnClickListener(barGraphCardListener);
        pieChartCard.setOnClickListener(pieChartCardListener);


        Activity activity = getActivity();
        tds = new TerritoryDataSource(activity);
        tds.open();
        // Twelve values, one for each label in months; the bar graph shows them until the
        // per-month task's onPostExecute replaces them with counts.
        dataPoints = new float[]{9,11,17,22,3,18,10,20,14,19,30,20};
        barGraph = (BarGraph) v.findViewById(R.id.line_graph);
        barGraph.setXLabels(months);
        barGraph.setChartData(dataPoints);
        barGraph.setTitle("Territories Worked Per Month");

        pieChart = (PieChart) v.findViewById(R.id.pie_chart);
        // Slot 0 pairs with "Worked" and slot 1 with "Not Worked", the same order in which the
        // so-far task fills its points.
        pieChart.setChartData(new float[]{35,53});
        pieChart.setXLabels(new String[]{"Worked","Not Worked"});
        pieChart.setTitle("Territories Worked This Service Year");
        pieChart.setShowTitle(true);

        // Both tasks share the single open tds and read the same preferences file that holds the
        // date format choice.
        new GetTerritoriesWorkedPerMonthTask(tds, barGraph,getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)).execute();
        new GetTerritoriesWorkedSoFarTask(tds,getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)).execute();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are set in onCreateView, and these checks skip the counts when they were
        // never set. Recounting on every resume picks up check-ins made while the fragment was
        // paused.
        if (barGraph != null && tds != null) {
            new GetTerritoriesWorkedPerMonthTask(tds, barGraph,getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)).execute();
        }
        if (pieChart != null && tds != null) {
            new GetTerritoriesWorkedSoFarTask(tds,getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)).execute();
        }
    }

    private View.OnClickListener barGraphCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Bundle b = new Bundle();
            // The dialog receives whatever dataPoints holds at tap time, under the key "DATA".
            b.putFloatArray("DATA", dataPoints);

            BarGraphDetailDialog bgdd = BarGraphDetailDialog.newInstance();
            FragmentManager manager = getActivity().getFragmentManager();
            bgdd.setArguments(b);
            bgdd.show(manager, "DETAIL");


        }
    };
    private View.OnClickListener pieChartCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onDestroy() {
        if (tds != null) {
            // The close is queued behind the count tasks on the same serial executor, so a task
            // still queued or running never reads a closed database.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    tds.close();
                    return null;
                }
            }.execute();
        }
        super.onDestroy();
    }

    /**
     * Counts the territories worked since the start of the current service year into points, then
     * gives those counts to the pie chart.
     */
    private class GetTerritoriesWorkedSoFarTask extends AsyncTask<Void,Void,Void>{
        private TerritoryDataSource territoryDataSource;
        private SharedPreferences preferences;
        /**
         * Slot 0 counts territories checked in on or after the service-year start; slot 1 counts
         * those checked in before it.
         */
        private float[] points;

        private GetTerritoriesWorkedSoFarTask(TerritoryDataSource tds, SharedPreferences prefs){
            super();
            this.territoryDataSource = tds;
            this.preferences = prefs;
        }

        @Override
        protected Void doInBackground(Void... params) {

            points = new float[2];
            // A missing preference falls back to "american". Each stored name selects one
            // SimpleDateFormat pattern, and a check-in string parses only if it was saved in that
            // pattern. The per-month task repeats the same mapping.
            String format = preferences.getString("dateformat", "american");
            String dateFormat = "";
            if (format.equalsIgnoreCase("amerFull")) {
                dateFormat = "MMMM dd, yyyy";

            } else if (format.equalsIgnoreCase("euroFull")) {
                dateFormat = "dd MMMM yyyy";

            } else if (format.equalsIgnoreCase("american")) {
                dateFormat = "MM/dd/yy";

            } else if (format.equalsIgnoreCase("european")) {
                dateFormat = "dd/MM/yy";

            }
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            Calendar cal = Calendar.getInstance();
            // The service year starts on September 1; before September
            // the start of the current service year lies in the previous year.
            if (cal.get(Calendar.MONTH) < Calendar.SEPTEMBER) {
                cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);


            } else {
                // From September through December, the start is September 1 of the current year.
                cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
                cal.set(Calendar.DATE, 1);
            }

            Date compareDate = cal.getTime();
            try {
                // Formatting and parsing again drops the time of day, so a check-in on September 1
                // counts as worked.
                compareDate = formatter.parse(formatter.format(compareDate));
            } catch (ParseException e) {
                Log.d("StatFragment","Error parsing date: ",e);
            }

            // Reads through tds without opening it here, relying on the open call made in
            // onCreateView.
            List<TerritoryItem> territoryItems = territoryDataSource.findAll();

            for (TerritoryItem ter : territoryItems){
                // A territory with no check-in date is counted in neither slot, so the two slots
                // need not add up to the number of territories.
                if (ter.get_last_checkin_date() != null && !ter.get_last_checkin_date().equalsIgnoreCase("")){
                    Date inDate;
                    try {
                        inDate = formatter.parse(ter.get_last_checkin_date());

                        // With the start at September 1, a check-in on August 31 falls before it
                        // and lands in points[1]. Check-ins on September 1 (equal) and on October
                        // 3 (after) both land in points[0].
                        if (inDate.before(compareDate)){
                            points[1] = points[1] + 1;
                        }else if(inDate.after(compareDate)){
                            points[0] = points[0] + 1;
                        } else if(inDate.equals(compareDate)){
                            points[0] = points[0] + 1;
                        }

                    } catch (ParseException e) {
                        Log.d("StatFragment","Error parsing date: ",e);
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the chart can be updated directly here.
            if (pieChart != null){
                pieChart.setChartData(points);
            }

        }
    }

    /**
     * Counts each territory's last check-in into the slot for its calendar month, across all
     * years, and gives the counts to the bar graph.
     */
    private class GetTerritoriesWorkedPerMonthTask extends AsyncTask<Void, Void, Void>{
        private TerritoryDataSource territoryDataSource;

        private SharedPreferences prefs;
        private float[] points;

        private GetTerritoriesWorkedPerMonthTask(TerritoryDataSource tds, BarGraph graph, SharedPreferences preferences){
            super();
            this.territoryDataSource = tds;
            this.prefs = preferences;
            // Twelve slots, one per month, each starting at zero.
            this.points = new float[12];

        }

        @Override
        protected Void doInBackground(Void... params) {
            String format = prefs.getString("dateformat", "american");
            String dateFormat = "";
            SimpleDateFormat formatter = null;
            Date checkinDate = null;
            if (format.equalsIgnoreCase("amerFull")) {
                dateFormat = "MMMM dd, yyyy";

            } else if (format.equalsIgnoreCase("euroFull")) {
                dateFormat = "dd MMMM yyyy";

            } else if (format.equalsIgnoreCase("american")) {
                dateFormat = "MM/dd/yy";

            } else if (format.equalsIgnoreCase("european")) {
                dateFormat = "dd/MM/yy";

            }
            formatter = new SimpleDateFormat(dateFormat);
            // Opens the shared data source again, on the worker thread, before reading from it.
            territoryDataSource.open();
            List<TerritoryItem> ters = territoryDataSource.findAll();
            Calendar cal = Calendar.getInstance();

            for (TerritoryItem ter : ters){
                if (ter.get_last_checkin_date() != null && !ter.get_last_checkin_date().equalsIgnoreCase("")){
                    try {
                        checkinDate = formatter.parse(ter.get_last_checkin_date());
                        cal.setTime(checkinDate);
                        // A check-in in March gives MONTH 2, so points[2] rises and the bar
                        // labelled "Mar" grows. Years are not compared, so the same month in
                        // different years adds to one bar.
                        int month = cal.get(Calendar.MONTH);
                        points[month] = points[month] + 1;
                    } catch (ParseException e) {
                        Log.d("StatFragment","Error parsing date: ",e);
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (barGraph != null){
                barGraph.setChartData(points);
                // From now on, taps on the bar card send these counts to the detail dialog instead
                // of the starting array.
                dataPoints = points;
            }

        }
    }
}
