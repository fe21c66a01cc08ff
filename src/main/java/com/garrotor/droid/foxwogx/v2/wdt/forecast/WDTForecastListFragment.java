/*
 * Shows a WDT forecast as either a daily or an hourly list in a WDTHeaderListView. setForecast
 * must be called with a type and a Forecast before the view is created. onViewCreated then checks
 * that daily, hourly and location data are all present and configures the list for that type.
 * Missing data, an unknown type or a cast failure instead inflates an error stub with a message
 * for the type. On resume, the list is asked to refresh if the units changed.
 */
package com.garrotor.droid.foxwogx.v2.wdt.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.garrotor.droid.foxwogx.v2.wdt.WDTHeaderListView;
import com.garrotor.droid.foxwogx.v2.wdt.model.DailyForecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.HourlyForecast;

import java.util.List;

/**
 * Implementa la clase que crea un forecast a partir de una vista de Lista Horaria o Diaria en el WDT.
 */
public class WDTForecastListFragment extends BaseFragment {

    //Implementación de logs y datos.
    private AppLogger logger;
    /**
     * Set only through setForecast and read once in onViewCreated, so changing them later does not
     * redraw the list.
     */
    private Forecast forecastData;
    private String forecastType;

    /**
     * Stays null when the data check fails, which is why onResumeHook checks it.
     */
    private WDTHeaderListView headerListView;

    //No se restaura ningún estado guardado.
    @Override
    public void setInitialSavedState(Fragment.SavedState state) {
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        logger = VerveApplication.getInstance().getLogger();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdt_listview, null);
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        if(headerListView != null) {
            headerListView.refreshIfUnitsChanged();
        }
    }

    //================================================================
    //Funcionalidades propias del módulo.
    private void showError(View view, String error){
        if(view == null) {
            return;
        }
        // The stub is replaced by its layout the first time it is inflated. A second call
        // therefore finds no stub and leaves the first message unchanged.
        ViewStub errorStub = (ViewStub) view.findViewById(R.id.stub_error);
        if(errorStub != null) {
            View errorContainer = errorStub.inflate().findViewById(R.id.wdt_error_container);
            errorContainer.setVisibility(View.VISIBLE);
            TextView errorText = (TextView) errorContainer.findViewById(R.id.wdt_text_error);
            errorText.setText(error);
        }
    }

    private void hideError(View view){
        if(view == null) {
            return;
        }

        // The container exists only after showError has inflated the stub. Before that, there is
        // nothing to hide.
        View errorContainer = view.findViewById(R.id.wdt_error_container);
        if(errorContainer != null) {
            errorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Establece los datos de Forecast a revisar.
     * @param type de forecast (hourly/daily)
     * @param data contenedor.
     */
    public void setForecast(String type, Forecast data){
        forecastType = type;
        forecastData = data;}


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three parts are required whatever the type. For example, a daily request with null
        // hourly data still shows the daily no-data message.
        if(forecastData == null || (forecastData.getDaily()==null || forecastData.getHourly()==null || forecastData.getLocation() == null)){
            showNoDataMessage(view, forecastType);
            return;
        }

        headerListView = (WDTHeaderListView)view.findViewById(R.id.wdtHeaderListView);
        try{
            // A null type is mapped to the empty string because switching on a null String throws.
            // The empty string then falls to the default branch.
            switch (forecastType == null ? "" : forecastType) {
                case "daily":
                    List<DailyForecast> dailyWeatherData = forecastData.getDaily();
                    hideError(view);
                    // The first argument is false for daily and true for hourly. Both cases pass
                    // the location's UTC offset.
                    headerListView.configure(false, forecastData.getLocation().getUtcOffset());
                    headerListView.setDailyItems(dailyWeatherData);
                    break;
                case "hourly":
                    List<HourlyForecast> hourlyWeatherData = forecastData.getHourly();
                    List<DailyForecast> dailyData = forecastData.getDaily();
                    hideError(view);
                    headerListView.configure(true, forecastData.getLocation().getUtcOffset());
                    // The hourly list also receives the daily data.
                    headerListView.setForecasts(hourlyWeatherData,dailyData);
                    break;
                default:
                    showNoDataMessage(view, forecastType);
            }
        }catch(ClassCastException e){
            logger.logInfo("WDTForecastListFragment-onViewCreated","Cannot cast weather data: "+e.getMessage());
            showNoDataMessage(view, forecastType);
        }
    }

    private void showNoDataMessage(View view, String forecastType){
        // A null type and any type other than daily or hourly both show the generic error_999
        // text.
        if(forecastType == null){
            showError(view, getString(R.string.error_999));
            return;
        }

        switch(forecastType){

            case "daily":
                showError(view, getString(R.string.wdt_no_data_daily));
                break;
            case "hourly":
                showError(view, getString(R.string.wdt_no_data_hourly));
                break;
            default:
                showError(view, getString(R.string.error_999));
        }

    }


}
