/*
 * Holds one city's current conditions plus a list of WsiForecastDay entries, each as a plain field
 * with a getter and setter; only isDay and isNight derive anything, from the DayNight code. Plain
 * and Celsius values (temperature and temperatureCelsius, feelsLike and feelsLikeCelsius) are
 * separate fields, and setting one never updates the other, so whoever fills this object must set
 * both. Strings stay null and numbers stay 0 until set.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import java.util.ArrayList;
import java.util.List;

public class WsiForecast {

	private String cityId;

	private String cityName;

	private int feelsLikeCelsius;

	private int feelsLike;

	private int humidity;

	private String stateAbbr;

	private int iconCode;

	private String sky;

	private int windSpeed;

	private int temperature;

	private int temperatureCelsius;

	private String dayNight;

	private String precipitation;

	private String windDirection;

	private int dewPoint;

	/**
	 * The constructor starts this as an empty list, so it is non-null unless setDays(null) is
	 * called.
	 */
	private List<WsiForecastDay> days;

	public WsiForecast() {
		this.temperature = 0;
		this.windSpeed = 0;
		this.feelsLike = 0;
		this.feelsLikeCelsius = 0;
		this.humidity = 0;
		this.dewPoint = 0;
		this.iconCode = 0;
		this.days = new ArrayList<WsiForecastDay>();
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this forecast.
	 */
	public List<WsiForecastDay> getDays() {
		return days;
	}

	public int getFeelsLikeCelsius() {
		return feelsLikeCelsius;
	}

	public int getFeelsLike() {
		return feelsLike;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getIconCode() {
		return iconCode;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public String getSky() {
		return sky;
	}

	public String getStateAbbr() {
		return stateAbbr;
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

	public String getWindDirection() {
		return windDirection;
	}

	public int getDewPoint() {
		return dewPoint;
	}

	public boolean isDay() {
		return !isNight();
	}

	/**
	 * Only the DayNight code "N" counts as night. Any other value, including null, makes isDay
	 * true.
	 */
	public boolean isNight() {
		return "N".equals(dayNight);
	}

	public void setCityId(String name) {
		this.cityId = name;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setStateAbbr(String stateAbbr) {
		this.stateAbbr = stateAbbr;
	}

	public void setIconCode(int iconCode) {
		this.iconCode = iconCode;
	}

	public void setSky(String sky) {
		this.sky = sky;
	}

	public void setFeelsLikeCelsius(int feelsLikeCelsius) {
		this.feelsLikeCelsius = feelsLikeCelsius;
	}

	public void setFeelsLike(int feelsLike) {
		this.feelsLike = feelsLike;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setTemperatureCelsius(int temperatureCelsius) {
		this.temperatureCelsius = temperatureCelsius;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public void setDewPoint(int dewPoint) {
		this.dewPoint = dewPoint;
	}

	/**
	 * isNight compares this with "N" case-sensitively, so "n" counts as day.
	 */
	public void setDayNight(String dayNight) {
		this.dayNight = dayNight;
	}

	/**
	 * Stores the given reference without copying; passing null makes getDays return null.
	 */
	public void setDays(List<WsiForecastDay> days) {
		this.days = days;
	}
}
