/*
 * Shows the publishers from PersonDataSource in a ListView and lets the user add, search, sort and
 * delete them through a button, an options menu and a long-press menu. onViewCreated opens the
 * data source and builds an ArrayAdapter over the people list. Search and refreshEverything
 * replace that adapter, and the sort and delete handlers act on whichever adapter is current at
 * the time. onCreateContextMenu stores the pressed row in currentPersonId, and the delete handler
 * reads it afterwards, so the two must run in that order. The data source is closed again when the
 * fragment is destroyed and when it is detached.
 */
package com.bridara.territorymanagerfree.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.bridara.territorymanagerfree.dialogs.AddPublisherDialog;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.Comparator;
import java.util.List;

/**
 * Lists publishers from PersonDataSource and offers add, search, sort and delete. Sorting and
 * deleting change the list that the adapter on screen shows.
 */
public class PublishersListFragment extends BaseListFragment{
    /**
     * Opened in onViewCreated and again before each search, and closed in both onDestroy and
     * onDetach.
     */
    PersonDataSource pds;
    /**
     * The adapter built in onViewCreated wraps this list, so removing or sorting through that
     * adapter changes this list as well.
     */
    List<Person> people;
    private ArrayAdapter<Person> adapter;
    /**
     * Row index of the last long-pressed item; onCreateContextMenu sets it and
     * onContextItemSelected reads it.
     */
    int currentPersonId;
    Toaster toaster;
    /**
     * Publisher last picked for deletion; only onContextItemSelected writes it.
     */
    Person person;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pds = new PersonDataSource(getActivity());
        pds.open();
        people = pds.findAll();
        toaster = new Toaster(getActivity());
        adapter = new ArrayAdapter<Person>(getActivity(),
                android.R.layout.simple_list_item_1, people);
        ListView list = getListView();
        list.setAdapter(adapter);
        notifyContentSet();
        // Opens AddPublisherDialog; this listener does not reload the list itself, and
        // refreshEverything is the public method that does.
        setNewButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPublisherDialog apd =AddPublisherDialog.newInstance();
                apd.show(getFragmentManager(),"TAG");
            }
        });
        // Without setHasOptionsMenu the system never calls onCreateOptionsMenu, and without
        // registerForContextMenu a long press opens no menu.
        setHasOptionsMenu(true);
        registerForContextMenu(list);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_list_frag_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_search:
                // Search reopens the data source and reloads every row into people before the
                // dialog appears; the adapter on screen is not replaced here.
                pds.open();
                people = pds.findAll();
                Dialog search = createPopUp();
                search.show();
                break;
            case R.id.action_sort_by:
                Dialog sortByDialog = createSortDialog();
                // A non-cancelable dialog ignores the back key, so it closes only when an option
                // or its cancel button is pressed.
                sortByDialog.setCancelable(false);
                sortByDialog.show();
                break;
            default:
                break;
        }

        // Every item is reported as handled, including ids that have no case above.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row id of the long-pressed item is kept for onContextItemSelected, which uses it as
        // an index into the adapter on screen.
        currentPersonId = (int) info.id;
        getActivity().getMenuInflater().inflate(R.menu.context_view_publisher, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.context_view_publisher_delete:
                // An ArrayAdapter's row id equals the row's position, so the id stored at long
                // press selects the same person from the current adapter.
                person = adapter.getItem(currentPersonId);
                // A publisher whose first name contains "Select" (a case-sensitive match) is kept,
                // and the menu closes with no change and no message.
                if (!person.getFirstName().contains("Select")){
                    // The person is removed from both the database and the list on screen.
                    pds.remove(person);
                    adapter.remove(person);
                    toaster.makeErrorCrouton(getActivity(), "Publisher Deleted");
                    adapter.notifyDataSetChanged();
                }


            default:
                break;
        }


        return true;
    }


    /**
     * Builds the search dialog. Its Search button reads the typed name and then either warns about
     * an empty field or shows the matching rows. Cancel only lets the dialog close.
     */
    private Dialog createPopUp(){

        View layout = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        final AlertDialog.Builder search = new AlertDialog.Builder(getActivity());
        search.setView(layout);
        search.setTitle("Search");
        search.setMessage("Enter a name to search for.");
        search.setCancelable(false);
        final EditText input = (EditText) layout.findViewById(R.id.search_edit_text);
        search.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String whatYoureSearchingFor = input.getText().toString();

                // An empty field shakes the input and shows a hint. The dialog closes anyway,
                // because an AlertDialog's built-in buttons dismiss it after the click.
                if (whatYoureSearchingFor.isEmpty() || whatYoureSearchingFor.equals(null)) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    input.startAnimation(shake);
                    toaster.makeInfoCrouton(getActivity(), "You must fill out all fields.");
                } else {
                    // The whole typed text is compared with the firstName column, so typing O'Hara
                    // gives the clause firstName = 'O''Hara', while a partial name such as O'
                    // matches nothing.
                    if (!whatYoureSearchingFor.isEmpty() && !whatYoureSearchingFor.equals(null)) {
                        // Quotes are doubled so the name stays a single SQL string literal
                        people = pds.findFiltered("firstName = '" + whatYoureSearchingFor.replace("'", "''") + "'", null);
                        // With no matches, only a message appears and the adapter on screen keeps
                        // the rows it had.
                        if (people.size() == 0){
                            toaster.makeErrorCrouton(getActivity(),"No results were found");
                        }else{
                            refreshDisplay();
                        }
                    }
                }
            }
        });

        search.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return search.create();
    }

    /**
     * Puts a new adapter over people, so later sorts and deletes act on the rows just shown rather
     * than on the earlier list.
     */
    public void refreshDisplay() {
        adapter = new ArrayAdapter<Person>(getActivity(), android.R.layout.simple_list_item_1, people);
        getListView().setAdapter(adapter);
    }

    public void refreshEverything(){

        // Reloads all rows from the database and shows them, which drops any search filter or sort
        // order that was applied.
        people = pds.findAll();
        adapter = new ArrayAdapter<Person>(getActivity(),
                android.R.layout.simple_list_item_1, people);
        getListView().setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Closes the data source opened in onViewCreated; onDetach closes it once more.
        pds.close();
        super.onDestroy();
    }

    private Dialog createSortDialog() {
        Dialog sortDialog;
        AlertDialog.Builder sortDialogBuilder = new AlertDialog.Builder(getActivity());

        sortDialogBuilder.setTitle("Sort By");

        // The label order fixes the index passed as which: 0 sorts by first name and 1 by last
        // name.
        final String[] days = new String[2];


        days[0] = "Firstname";
        days[1] = "Lastname";


        sortDialogBuilder.setItems(days, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                toaster.makeInfoCrouton(getActivity(), days[which] + " Selected");

                switch (which) {
                    case 0:
                        // Sorts the rows the adapter on screen shows, case-sensitively by
                        // String.compareTo, so "Zoe" comes before "adam".
                        adapter.sort(new Comparator<Person>() {
                            @Override
                            public int compare(Person lhs, Person rhs) {
                                return lhs.getFirstName().compareTo(rhs.getFirstName());
                            }
                        });
                        adapter.notifyDataSetChanged();
                        break;

                    case 1:
                        // Uses the same case-sensitive ordering as case 0, applied to the last
                        // name.
                        adapter.sort(new Comparator<Person>() {
                            @Override
                            public int compare(Person lhs, Person rhs) {
                                return lhs.getLastName().compareTo(rhs.getLastName());
                            }
                        });
                        adapter.notifyDataSetChanged();
                        break;
                }
                dialog.dismiss();
            }

        });

        sortDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        sortDialog = sortDialogBuilder.create();

        return sortDialog;
    }

    @Override
    public void onResume() {
        notifyContentSet();
        super.onResume();
    }

    @Override
    public void onDetach() {
        toaster.clearCroutons();
        pds.close();
        super.onDetach();
    }
}
