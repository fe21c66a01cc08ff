/*
 * Holds one forecast day: its date, summary text, icon code, and high and low temperatures in two
 * fields each. The plain and Celsius values are independent fields with no conversion between
 * them, so both must be set.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import java.util.Date;

public class WsiForecastDay {

	/**
	 * Stays null until setDate is called; the constructor sets only the numeric fields.
	 */
	private Date date;

	private String summary;

	private int highTemp;

	private int lowTemp;

	private int highTempCelsius;

	private int iconCode;

	private int lowTempCelsius;

	public WsiForecastDay() {
		this.highTemp = 0;
		this.lowTemp = 0;
		this.highTempCelsius = 0;
		this.lowTempCelsius = 0;
		this.iconCode = 0;
	}

	public Date getDate() {
		return date;
	}

	public int getHighTempCelsius() {
		return highTempCelsius;
	}

	public int getHighTemp() {
		return highTemp;
	}

	public int getIconCode() {
		return iconCode;
	}

	public int getLowTempCelsius() {
		return lowTempCelsius;
	}

	public int getLowTemp() {
		return lowTemp;
	}

	public String getSummary() {
		return summary;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setHighTemp(int highTemp) {
		this.highTemp = highTemp;
	}

	public void setIconCode(int iconCode) {
		this.iconCode = iconCode;
	}

	public void setLowTempCelsius(int lowTempCelsius) {
		this.lowTempCelsius = lowTempCelsius;
	}

	public void setLowTemp(int lowTemp) {
		this.lowTemp = lowTemp;
	}

	public void setHighTempCelsius(int highTempCelsius) {
		this.highTempCelsius = highTempCelsius;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
