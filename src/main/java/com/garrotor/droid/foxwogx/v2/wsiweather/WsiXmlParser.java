/*
 * Turns WSI XML responses into model objects through android.sax listeners that fire on element
 * start and read only attributes. parseForecast keeps the forecast being built in an
 * AtomicReference, since the anonymous listeners can capture only final locals. Within it, City
 * replaces that forecast, CurrentObservation fills its current conditions and each Day appends to
 * its day list. parseCities collects one WsiLocation per City element. Both methods turn a
 * SAXException into IllegalArgumentException, while an IOException from the stream propagates.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses XML from WSI server
 */
public class WsiXmlParser {
    /**
     * Parses a stream containing forecast XML and return a WsiForecast object
     *
     * @throws java.io.IOException
     */
    public WsiForecast parseForecast(InputStream inputStream) throws IOException {
        // The reference starts with an empty forecast, so a response with no City element still
        // returns a non-null, empty WsiForecast.
        final AtomicReference<WsiForecast> forecastRef = new AtomicReference<WsiForecast>(new WsiForecast());
        RootElement root = new RootElement("Cities");
        Element citiesElement = root.getChild("City");
        Element currentObservation = citiesElement.getChild("CurrentObservation");
        Element dayElement = citiesElement.getChild("DailyForecast").getChild("Day");
        citiesElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                WsiForecast wsiForecast = new WsiForecast();
                wsiForecast.setCityId(attrs.getValue("Id"));
                wsiForecast.setCityName(attrs.getValue("Name"));
                wsiForecast.setStateAbbr(attrs.getValue("StateAbbr"));

                // Each City start replaces the forecast, so with several City elements only the
                // last one, with the days that follow it, is returned.
                forecastRef.set(wsiForecast);
            }
        });

        currentObservation.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                // Integer.parseInt throws NumberFormatException when an attribute is missing or
                // not numeric, and that runtime exception aborts the whole parse.
                forecastRef.get().setTemperature(Integer.parseInt(attrs.getValue("TempF")));
                forecastRef.get().setTemperatureCelsius(Integer.parseInt(attrs.getValue("TempC")));
                forecastRef.get().setFeelsLike(Integer.parseInt(attrs.getValue("FeelsLikeF")));
                forecastRef.get().setFeelsLikeCelsius(Integer.parseInt(attrs.getValue("FeelsLikeC")));
                forecastRef.get().setHumidity(Integer.parseInt(attrs.getValue("RelHumidity")));
                forecastRef.get().setWindSpeed(Integer.parseInt(attrs.getValue("WndSpdMph")));
                // Wind direction and precipitation are kept as text.
                forecastRef.get().setWindDirection(attrs.getValue("WndDirCardinal"));
                forecastRef.get().setPrecipitation(attrs.getValue("TwentyFourHrPrecip"));
                forecastRef.get().setIconCode(Integer.parseInt(attrs.getValue("IconCode")));
                forecastRef.get().setSky(shortenSkyText(attrs.getValue("Sky")));
                forecastRef.get().setDayNight(attrs.getValue("DayNight"));
            }
        });
        dayElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                WsiForecastDay wsiForecastDay = new WsiForecastDay();
                // Date.parse turns the UTC string into epoch milliseconds and throws
                // IllegalArgumentException on a format it does not recognise.
                wsiForecastDay.setDate(new Date(Date.parse(attrs.getValue("ValidDateUtc"))));
                wsiForecastDay.setHighTemp(Integer.parseInt(attrs.getValue("HiTempF")));
                wsiForecastDay.setLowTemp(Integer.parseInt(attrs.getValue("LoTempF")));
                wsiForecastDay.setHighTempCelsius(Integer.parseInt(attrs.getValue("HiTempC")));
                wsiForecastDay.setLowTempCelsius(Integer.parseInt(attrs.getValue("LoTempC")));
                wsiForecastDay.setIconCode(Integer.parseInt(attrs.getValue("IconCode")));
                wsiForecastDay.setSummary(shortenSkyText(attrs.getValue("SkyText")));

                // Each day is added to whichever forecast the latest City start installed.
                forecastRef.get().getDays().add(wsiForecastDay);
            }
        });

        try {
            // Parsing is synchronous, so all listeners have run and forecastRef holds its final
            // value once this call returns.
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SAXException e) {
            // The exception is unchecked, so it reaches callers that declare only IOException.
            throw new IllegalArgumentException("Invalid XML", e);
        }
        return forecastRef.get();
    }

    /**
     * Parses a list of cities from the given stream
     *
     * @throws java.io.IOException
     */
    public List<WsiLocation> parseCities(InputStream inputStream) throws IOException {
        final List<WsiLocation> locations = new ArrayList<WsiLocation>();
        RootElement root = new RootElement("Cities");
        Element citiesElement = root.getChild("City");

        citiesElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                WsiLocation wsiLocation = new WsiLocation();
                wsiLocation.setLocationId(attrs.getValue("Id"));
                wsiLocation.setName(attrs.getValue("Name"));
                wsiLocation.setStateName(attrs.getValue("StateName"));
                wsiLocation.setZipCode(attrs.getValue("PreferredZipCode"));
                wsiLocation.setCountryCode(attrs.getValue("CountryFips"));
                wsiLocation.setStateAbbr(attrs.getValue("StateAbbr"));

                // Entries with an empty Id are dropped, so the returned list can be empty but is
                // never null.
                if (!wsiLocation.getLocationId().equals("")) {
                    locations.add(wsiLocation);
                }


            }
        });
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SAXException e) {
            throw new IllegalArgumentException("Invalid XML", e);
        }

        return locations;
    }

    /**
     * Shortens sky text from WSI response
     */
    private String shortenSkyText(String raw) {
        // For example, "Thunderstorms/Wind" becomes "T-Storms / Wind".
        return raw.replace("Thunderstorms", "T-Storms").replace("Thundershowers", "T-Showers").replace("/", " / ");
    }
}
