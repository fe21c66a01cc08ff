package com.garrotor.droid.foxwogx.v2.wsiweather;

import java.util.ArrayList;
import java.util.List;

/**
 * Current conditions plus the daily forecast for one place. Numeric fields stay 0 and strings stay
 * null until they are set.
 */
public class WsiForecast {

	private String placeName;

	private String stateName;

	private int humidity;

	private int pressure;

	private int visibility;

	private String countryCode;

	private int uvIndex;

	private String sunrise;

	private int windSpeed;

	private int temperature;

	private int temperatureCelsius;

	private String unitCode;

	private String observedAt;

	private String timeZone;

	private int dewPoint;

	private List<WsiForecastDay> days;

	public WsiForecast() {
		this.temperature = 0;
		this.windSpeed = 0;
		this.pressure = 0;
		this.humidity = 0;
		this.visibility = 0;
		this.dewPoint = 0;
		this.uvIndex = 0;
		// Starts as an empty list, so getDays returns non-null unless setDays is given null.
		this.days = new ArrayList<WsiForecastDay>();
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getStateName() {
		return stateName;
	}

	public List<WsiForecastDay> getDays() {
		return days;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getPressure() {
		return pressure;
	}

	public int getVisibility() {
		return visibility;
	}

	public int getUvIndex() {
		return uvIndex;
	}

	public String getObservedAt() {
		return observedAt;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public int getWindSpeed() {
		return windSpeed;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getTemperatureCelsius() {
		return temperatureCelsius;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public int getDewPoint() {
		return dewPoint;
	}

	public boolean isMetric() {
		return !isImperial();
	}

	/**
	 * Only the unit code "N" counts as imperial. Any other value, including null, makes isMetric
	 * true.
	 */
	public boolean isImperial() {
		return "N".equals(unitCode);
	}

	public void setPlaceName(String name) {
		this.placeName = name;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setObservedAt(String observedAt) {
		this.observedAt = observedAt;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setUvIndex(int uvIndex) {
		this.uvIndex = uvIndex;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setTemperatureCelsius(int temperatureCelsius) {
		this.temperatureCelsius = temperatureCelsius;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setDewPoint(int dewPoint) {
		this.dewPoint = dewPoint;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	/**
	 * The given list is stored as is, not copied.
	 */
	public void setDays(List<WsiForecastDay> days) {
		this.days = days;
	}
}
