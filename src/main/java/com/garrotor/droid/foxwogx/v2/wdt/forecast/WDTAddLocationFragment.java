/*
 * Lets the user search for a location by name and pick one for a WDT forecast. Each change of
 * query text runs the adapter's Filter. The Filter looks locations up off the UI thread through a
 * LocationLookup that is created on first use, then refills the list with the matches. Tapping a
 * row, or submitting while there are suggestions, passes the chosen LocationItem to the hosting
 * WDTForecastLocationActivity, so the fragment must be hosted by that activity. The keyboard
 * helper and the teardown hook share the same search view reference.
 */
package com.garrotor.droid.foxwogx.v2.wdt.forecast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.LocationLookup;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.garrotor.droid.foxwogx.v2.wdt.WDTSearchView;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;

import java.util.ArrayList;

/**
 * Implementa la clase que desplegara las opciones para cambiar la ubicación de un
 * forecast tipo WDT en el modulo.
 */
public class WDTAddLocationFragment extends BaseFragment {

    //Implementación de logs y datos.
    private AppLogger logger;
    /**
     * Created on the first lookup and reused for later queries. It is assigned from the filter's
     * worker thread.
     */
    private LocationLookup locationRepository;

    /**
     * Assigned in onViewCreated and null before that, so the keyboard and teardown code check it
     * first.
     */
    private WDTSearchView searchView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The filter and click handlers use the logger, so it is fetched before the view exists.
        logger = VerveApplication.getInstance().getLogger();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdt_add_location_fragment, container, false);
    }

    //Oculta el teclado y libera el buscador antes de cerrar el módulo.
    @Override
    public void onDestroyHook() {
        hideKeyboard();
        // Removing the query listener stops text changes from starting new lookups once the
        // fragment is going away.
        if (searchView != null) {
            searchView.clearQueryListener();
        }
        super.onDestroyHook();
    }

    //================================================================
    //Funcionalidades propias del módulo.
    private void hideKeyboard(){
        // With no search view there is no window token to hide the keyboard against.
        if(searchView!=null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * Holds the current suggestions. Each filter pass replaces all of its contents.
     */
    private class LocationSuggestionAdapter extends ArrayAdapter<LocationItem> {

        private int itemLayoutId;
        public LocationSuggestionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            itemLayoutId = textViewResourceId;


        }

        /**
         * Filtering is asynchronous: this returns at once, and the list changes later in
         * publishResults.
         */
        public void filter(String text){
            suggestionFilter.filter(text);
        }

        Filter suggestionFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Runs on the Filter's worker thread, so the synchronous lookup does not block the
                // UI. A null query returns empty results, which clears the list.
                if(text!=null){
                    FilterResults results = new FilterResults();
                    try{
                        if(locationRepository == null){
                            locationRepository = new LocationLookup(getContext());
                        }
                        ArrayList<LocationItem> locations = locationRepository.lookupByNameSync(text.toString());
                        // A null list is treated like no matches, and so is any exception: values
                        // stays null and count stays 0.
                        if(locations != null){
                            results.values = locations;
                            results.count = locations.size();
                        }
                    }catch(Exception e){
                        logger.logInfo("WDTAddLocationFragment-performFiltering", "Location lookup failed: " + e);
                    }
                    return results;
                }
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                @SuppressWarnings("unchecked")
                ArrayList<LocationItem> filteredList = (ArrayList<LocationItem>) results.values;
                // Runs on the UI thread. The old suggestions are always cleared, and values is
                // read only when count is positive, because it is null when nothing was found.
                clear();
                if(results.count > 0) {
                    for (LocationItem info : filteredList) {
                        LocationSuggestionAdapter.this.add(info);
                    }
                }
                LocationSuggestionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public String convertResultToString(Object value) {
                // Only the name is used when a result is turned into text, not the description
                // shown in the row.
                return ((LocationItem)value).getName();
            }
        };

        @Override
        public Filter getFilter() {
            return suggestionFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row passed back by the list is reused. Otherwise a new row is inflated
            // from the layout given to the constructor.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(itemLayoutId, null);
            }

            LocationItem locationInfo = getItem(position);
            if (locationInfo != null) {
                TextView textViewText = (TextView) view.findViewById(R.id.textViewItemText);

                if (textViewText != null) {
                    // Joins name and description with a comma: name "Lima" and description "Peru"
                    // give "Lima, Peru". A null value prints as the word null.
                    textViewText.setText(String.format("%s, %s", String.valueOf(locationInfo.getName()), locationInfo.getDescription()));
                }
            }

            return view;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Se obtiene el SearchView.
        searchView = (WDTSearchView) view.findViewById(R.id.searchViewLocations);
        ListView listViewAutoCompleteLocationsList = (ListView)view.findViewById(R.id.listViewAutoCompleteLocationsList);
        // The adapter starts empty and is filled only by filter results.
        LocationSuggestionAdapter adapter = new LocationSuggestionAdapter(getContext(),R.layout.wdt_autocomplete_item);
        listViewAutoCompleteLocationsList.setAdapter(adapter);

        // Keeps the keyboard from switching to the full-screen extract editor, so the suggestion
        // list stays visible.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setOnQueryTextListener(new WDTSearchView.QueryTextListener() {
            @Override
            public void onQueryTextChange(String newText) {
                // Every text change starts a new lookup through the adapter's filter.
                adapter.filter(newText);
            }

            @Override
            public void onQueryTextSubmit(String query) {
                // Submitting picks the first suggestion shown. If there are no suggestions, the
                // submit does nothing.
                if(adapter.getCount()>0 ){
                    LocationItem item = adapter.getItem(0);
                    hideKeyboard();
                    ((WDTForecastLocationActivity)getActivity()).showLocationManager(item);
                }
            }
        });
        listViewAutoCompleteLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item at the tapped position is logged by name and then passed to the
                // activity's location manager.
                LocationItem item = adapter.getItem(position);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                logger.logInfo("WDTAddLocationFragment-setOnItemClickListener","Selected location : "+((item!=null)?item.getName():"null") );
                ((WDTForecastLocationActivity)getActivity()).showLocationManager(item);
            }
        });

        // The search field gets focus and an implicit keyboard request as soon as the view is
        // built, so the user can type straight away.
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
    }
}
