package com.garrotor.droid.foxwogx.v2.wsiweather;

import java.util.Date;

/**
 * One day of a forecast. Numeric values default to 0, and the date and summary to null.
 */
public class WsiForecastDay {

	private Date date;

	private String summary;

	private int highTemp;

	private int lowTemp;

	private int precipitation;

	private int humidity;

	private int windSpeed;

	public WsiForecastDay() {
		this.highTemp = 0;
		this.lowTemp = 0;
		this.precipitation = 0;
		this.windSpeed = 0;
		this.humidity = 0;
	}

	public Date getDate() {
		return date;
	}

	public int getPrecipitation() {
		return precipitation;
	}

	public int getHighTemp() {
		return highTemp;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getWindSpeed() {
		return windSpeed;
	}

	public int getLowTemp() {
		return lowTemp;
	}

	public String getSummary() {
		return summary;
	}

	public void setDate(Date date) {
		// The Date reference is stored directly, so later changes to the passed object show here.
		this.date = date;
	}

	public void setHighTemp(int highTemp) {
		this.highTemp = highTemp;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setLowTemp(int lowTemp) {
		this.lowTemp = lowTemp;
	}

	public void setPrecipitation(int precipitation) {
		this.precipitation = precipitation;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
