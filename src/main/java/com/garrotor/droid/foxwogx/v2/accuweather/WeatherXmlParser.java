/*
 * Parses two kinds of XML weather-service responses from a byte stream into model objects: a list
 * of matching city locations, and a full weather report made of units, location, current
 * conditions and daily forecasts. Both methods use a pull parser over UTF-8 input and return null
 * if an error element appears anywhere. The report parser tracks which section it is inside with
 * boolean flags, setting them at start tags and clearing them at end tags. It builds each
 * DailyForecast and its day and night parts in local variables, attaching them only when their end
 * tags arrive. Malformed XML is rethrown as IllegalArgumentException, while stream IOExceptions
 * pass through unchanged.
 */
package com.garrotor.droid.foxwogx.v2.accuweather;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherXmlParser
{
    /**
     * Makes a single pass over the event stream and builds one CityLocation from the attributes of
     * each location element, whatever its depth. A document with no location elements yields an
     * empty list.
     */
    public List<CityLocation> parseLocations(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "UTF-8");
            List<CityLocation> entries = null;
            // The first event is START_DOCUMENT, so the list is created before any tag is handled.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        entries = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // An error element anywhere causes null to be returned, and any locations
                        // already collected are dropped.
                        if (name.equalsIgnoreCase("error"))
                            return null;
                        if (name.equalsIgnoreCase("location")) {
                            CityLocation result = new CityLocation();
                            result.setCity(parser.getAttributeValue(null, "city"));
                            result.setAdminArea(parser.getAttributeValue(null, "adminArea"));
                            result.setCountryCode(parser.getAttributeValue(null, "countryCode"));
                            result.setCountry(parser.getAttributeValue(null, "country"));
                            // The id comes from the "location" attribute and the postal code from
                            // "primaryPostalCode". A missing attribute leaves null in that field.
                            result.setLocationId(parser.getAttributeValue(null, "location"));
                            result.setPostalCode(parser.getAttributeValue(null, "primaryPostalCode"));
                            // This is a fallback so that add still works if no START_DOCUMENT
                            // event was seen.
                            if (entries == null)
                                entries = new ArrayList<>();
                            entries.add(result);
                        }
                        break;
                }
                eventType = parser.next();
            }
            return entries;
        } catch (XmlPullParserException ex) {
            // Only parser errors are wrapped here. IOException from the stream propagates as
            // declared.
            throw new IllegalArgumentException("Invalid XML", ex);
        }
    }

    /**
     * Fills one WeatherData in a single pass. Any flags still set at END_DOCUMENT make the result
     * null.
     */
    public WeatherData parseWeatherReport(InputStream in) throws IOException {
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "UTF-8");
            WeatherData weather = null;
            // Each flag is true while the parser is between the matching start and end tag. The
            // else-if order below means a section's own tag is tested before its children are.
            boolean isUnits = false, isLocation = false, isCurrentConditions = false, isForecast = false;
            boolean isForecastDay = false, isDaytime = false, isNighttime = false;
            DailyForecast forecast = null;
            ForecastPart daytime = null, nighttime = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        weather = new WeatherData();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // The section tags are checked first, so a child tag is read only while
                        // its section flag is set.
                        if (name.equalsIgnoreCase("error"))
                            return null;
                        else if (name.equalsIgnoreCase("units"))
                            isUnits = true;
                        else if (isUnits) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag. The next() call then moves past it, so the
                            // END_TAG branch never sees leaf names such as temp.
                            if (name.equalsIgnoreCase("temp"))
                                weather.setTemperatureUnit(parser.nextText());
                            else if (name.equalsIgnoreCase("dist"))
                                weather.setDistanceUnit(parser.nextText());
                            else if (name.equalsIgnoreCase("speed"))
                                weather.setSpeedUnit(parser.nextText());
                            else if (name.equalsIgnoreCase("pres"))
                                weather.setPressureUnit(parser.nextText());
                            else if (name.equalsIgnoreCase("prec"))
                                weather.setPrecipitationUnit(parser.nextText());
                        } else if (name.equalsIgnoreCase("local"))
                            isLocation = true;
                        else if (isLocation) {
                            // Both cityId and primaryCityId write the same field, so whichever
                            // appears later in the document wins.
                            if (name.equalsIgnoreCase("cityId"))
                                weather.setCityId(parser.nextText());
                            else if (name.equalsIgnoreCase("primaryCityId"))
                                weather.setCityId(parser.nextText());
                            else if (name.equalsIgnoreCase("city"))
                                weather.setCity(parser.nextText());
                            else if (name.equalsIgnoreCase("adminArea"))
                                weather.setAdminArea(parser.nextText());
                            else if (name.equalsIgnoreCase("country")) {
                                // The code attribute is read before nextText, because nextText
                                // moves the parser off the start tag where attributes are
                                // available.
                                weather.setCountryCode(parser.getAttributeValue(null, "code"));
                                weather.setCountry(parser.nextText());
                            } else if (name.equalsIgnoreCase("postalCode"))
                                weather.setPostalCode(parser.nextText());
                            else if (name.equalsIgnoreCase("lat"))
                                weather.setLatitude(Float.parseFloat(parser.nextText()));
                            else if (name.equalsIgnoreCase("lon"))
                                weather.setLongitude(Float.parseFloat(parser.nextText()));
                        } else if (name.equalsIgnoreCase("currentconditions")) {
                            // Boolean.parseBoolean gives false for a missing (null) attribute or
                            // any value other than "true" in any letter case.
                            weather.setDaytime(Boolean.parseBoolean(parser.getAttributeValue(null, "daylight")));
                            isCurrentConditions = true;
                        } else if (isCurrentConditions) {
                            // The names weathericon and windspeed also occur inside forecast
                            // parts. The isCurrentConditions flag keeps these values on the
                            // top-level fields.
                            if (name.equalsIgnoreCase("temperature"))
                                weather.setTemperature(Integer.parseInt(parser.nextText()));
                            else if (name.equalsIgnoreCase("realfeel"))
                                weather.setRealFeel(Integer.parseInt(parser.nextText()));
                            else if (name.equalsIgnoreCase("humidity"))
                                weather.setHumidity(parser.nextText());
                            else if (name.equalsIgnoreCase("weathertext"))
                                weather.setWeatherText(parser.nextText());
                            else if (name.equalsIgnoreCase("weathericon"))
                                weather.setIconCode(Integer.parseInt(parser.nextText()));
                            else if (name.equalsIgnoreCase("windspeed"))
                                weather.setWindSpeed(Integer.parseInt(parser.nextText()));
                            else if (name.equalsIgnoreCase("winddirection"))
                                weather.setWindDirection(parser.nextText());
                        } else if (name.equalsIgnoreCase("forecast"))
                            isForecast = true;
                        else if (isForecast) {
                            // Each day element starts a fresh DailyForecast. The previous one was
                            // already appended when its own end tag was handled.
                            if (name.equalsIgnoreCase("day")) {
                                forecast = new DailyForecast();
                                isForecastDay = true;
                            }
                            else if (isForecastDay) {
                                if (name.equalsIgnoreCase("obsdate"))
                                    forecast.setDate(new Date(parser.nextText()));
                                else if (name.equalsIgnoreCase("daycode"))
                                    forecast.setTitle(parser.nextText());
                                else if (name.equalsIgnoreCase("daytime")) {
                                    daytime = new ForecastPart();
                                    isDaytime = true;
                                }
                                else if (isDaytime) {
                                    // Example:
                                    // <day><daytime><windspeed>12</windspeed></daytime></day>
                                    // inside forecast sets isForecastDay and isDaytime, then calls
                                    // setWindKph(12). The daytime end tag attaches the part, and
                                    // the day end tag appends the forecast.
                                    if (name.equalsIgnoreCase("txtshort"))
                                        daytime.setPhrase(parser.nextText());
                                    else if (name.equalsIgnoreCase("txtlong"))
                                        daytime.setLongPhrase(parser.nextText());
                                    else if (name.equalsIgnoreCase("weathericon"))
                                        daytime.setIconCode(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("hightemperature"))
                                        daytime.setHighValue(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("lowtemperature"))
                                        daytime.setLowValue(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("realfeelhigh"))
                                        daytime.setRealFeelHigh(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("realfeellow"))
                                        daytime.setRealFeelLow(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("windspeed"))
                                        daytime.setWindKph(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("winddirection"))
                                        daytime.setWindDirection(parser.nextText());
                                }
                                else if (name.equalsIgnoreCase("nighttime")) {
                                    // This branch is only reached after isDaytime has been
                                    // cleared, so a nighttime element is recognised once the
                                    // daytime element has closed.
                                    nighttime = new ForecastPart();
                                    isNighttime = true;
                                }
                                else if (isNighttime) {
                                    if (name.equalsIgnoreCase("txtshort"))
                                        nighttime.setPhrase(parser.nextText());
                                    else if (name.equalsIgnoreCase("txtlong"))
                                        nighttime.setLongPhrase(parser.nextText());
                                    else if (name.equalsIgnoreCase("weathericon"))
                                        nighttime.setIconCode(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("hightemperature"))
                                        nighttime.setHighValue(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("lowtemperature"))
                                        nighttime.setLowValue(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("realfeelhigh"))
                                        nighttime.setRealFeelHigh(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("realfeellow"))
                                        nighttime.setRealFeelLow(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("windspeed"))
                                        nighttime.setWindKph(Integer.parseInt(parser.nextText()));
                                    else if (name.equalsIgnoreCase("winddirection"))
                                        nighttime.setWindDirection(parser.nextText());
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags clear the flag of the section being closed. Parts and days are
                        // attached here, after all their children have been read.
                        name = parser.getName();
                        if (name.equalsIgnoreCase("units"))
                            isUnits = false;
                        else if (name.equalsIgnoreCase("local"))
                            isLocation = false;
                        else if (name.equalsIgnoreCase("currentconditions"))
                            isCurrentConditions = false;
                        else if (name.equalsIgnoreCase("forecast"))
                            isForecast = false;
                        else if (isForecast) {
                            if (name.equalsIgnoreCase("day")) {
                                // The forecast is appended to the list returned by getForecasts at
                                // the day end tag, so it is added only once it is complete.
                                weather.getForecasts().add(forecast);
                                isForecastDay = false;
                            }
                            else if (isForecastDay) {
                                if (name.equalsIgnoreCase("daytime")) {
                                    // A day with no daytime or nighttime element never has
                                    // setDayPart or setNightPart called for that part.
                                    forecast.setDayPart(daytime);
                                    isDaytime = false;
                                }
                                else if (name.equalsIgnoreCase("nighttime")) {
                                    forecast.setNightPart(nighttime);
                                    isNighttime = false;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // null when a section was left open (a truncated document)
            if (isUnits || isLocation || isCurrentConditions || isForecast || isForecastDay || isDaytime || isNighttime) return null;
            return weather;
        } catch (XmlPullParserException ex) {
            // Only parser errors are wrapped. NumberFormatException and IOException reach the
            // caller unchanged.
            throw new IllegalArgumentException("Invalid XML", ex);
        }
    }
}
