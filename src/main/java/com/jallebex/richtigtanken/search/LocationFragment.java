/*
 * Shows the pick-a-location screen: a button for the current position, a list of history entries
 * and suggestions, an address field that reloads suggestions on every edit, and a banner while
 * offline. Choosing an entry finishes the hosting activity and leaves the chosen ILocation in a
 * static slot, which the caller reads once through takePendingLocation. Long-pressing a history
 * entry offers a delete action. The fragment is registered on the application event bus while its
 * view exists and refreshes the offline banner on each connectivity event. The typed text survives
 * recreation through the saved instance state.
 */
package com.jallebex.richtigtanken.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.search.locations.ILocation;
import com.jallebex.richtigtanken.search.locations.MyLocation;
import com.jallebex.richtigtanken.search.locations.PlacesLocation;
import com.jallebex.richtigtanken.views.ItemsPresenterView;

import unnamed.ConnectivityChangeEvent;
import unnamed.ConnectivityMonitor;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchResult;
import unnamed.StringResources;
import com.google.common.eventbus.Subscribe;

/**
 * Fragment to pick a location: the current one or a previous search. Entering part of an
 * address loads matching suggestions.
 */
public class LocationFragment extends Fragment {
    /**
     * Static hand-off between this fragment and whoever reads the result; it outlives the activity
     * and holds only the latest choice.
     */
    private static ILocation pendingLocation;
    private SearchHistoryAdapter historyAdapter;
    private EditText addressInput;
    private View missingConnectionView;

    /**
     * Returns the stored location and clears it, so a second call returns null until another
     * choice is made.
     */
    public static ILocation takePendingLocation() {
        final ILocation value = pendingLocation;
        pendingLocation = null;
        return value;
    }

    /**
     * A null location clears the slot and finishes with RESULT_CANCELED, while a non-null one
     * finishes with RESULT_OK. When no activity is attached, the location is stored but nothing
     * finishes.
     */
    private void finishWithLocation(ILocation location) {
        pendingLocation = location;

        final Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(pendingLocation == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
            activity.finish();
            // Zero animation ids suppress the closing transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        // Use the current location
        view.findViewById(R.id.speed_dial_compose_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLocation(new MyLocation());
            }
        });

        historyAdapter = new SearchHistoryAdapter(getActivity());

        missingConnectionView = view.findViewById(R.id.missing_connection_error);
        // Sets the banner's initial state; later changes arrive through
        // onInternetConnectivityChangeEvent.
        boolean connected = Application.getInstance(ConnectivityMonitor.class).isConnected();
        missingConnectionView.setVisibility(connected ? View.GONE : View.VISIBLE);

        final ItemsPresenterView historyView = (ItemsPresenterView) view.findViewById(R.id.history);
        historyView.setAdapter(historyAdapter);
        historyView.setOnItemClickListener(new ItemsPresenterView.OnItemClickListener() {
            @Override
            public void onItemClick(ItemsPresenterView parent, View view, int position) {
                // The row's SearchResult is carried in its view tag under the tag_suggestions key.
                SearchResult item = (SearchResult) view.getTag(R.string.tag_suggestions);
                finishWithLocation(new PlacesLocation(item.placeId, item.description));
                // The pick is recorded in history after the activity has been asked to finish.
                historyAdapter.saveHistory(item);
            }
        });
        historyView.setOnItemLongClickListener(new ItemsPresenterView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(ItemsPresenterView parent, View view, int position) {
                final SearchResult result = (SearchResult) view.getTag(R.string.tag_suggestions);
                // Only entries drawn with the history icon can be deleted; the long press does
                // nothing on other entries.
                if (result.iconRes == R.drawable.ic_search_result_history) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    final String[] items = new String[]{StringResources.getString(R.string.action_delete)};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog has a single item, so any click means delete.
                            historyAdapter.removeHistory(result);
                        }
                    });
                    builder.create().show();
                }
            }
        });

        addressInput = (EditText) view.findViewById(R.id.address_src);
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the restore below, reloads suggestions for the full
                // current text.
                historyAdapter.loadSuggestions(s.toString());
            }
        });
        if (savedInstanceState != null) {
            // Restoring the text fires the watcher, so suggestions for that text load again.
            addressInput.setText(savedInstanceState.getString("state:input"));
        }

        historyAdapter.notifyDataSetChanged();

        // Paired with unregister in onDestroyView, so events reach the fragment only while its
        // views exist.
        Application.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Application.unregister(this);
    }

    @Subscribe
    public void onInternetConnectivityChangeEvent(ConnectivityChangeEvent event) {
        // The event's contents are not used; the monitor is queried again for the current state.
        boolean connected = Application.getInstance(ConnectivityMonitor.class).isConnected();
        missingConnectionView.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in onCreateView.
        outState.putString("state:input", addressInput.getText().toString());
    }
}
