/*
 * Holds one name/value string pair that ScriptParser reads out of an object literal; both fields
 * can be changed after construction.
 */
package com.garrotor.capi;

import java.io.Serializable;

/**
 * Parameter extracted from JavaScript document embedded into a web page.
 * 
 */
public class JsParam implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String name;
	private String value;
	
	public JsParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * For name "a" and value "1" this yields [JsParam] "a" : "1".
	 */
	public String toString() {
		return "[JsParam] \"" + name + "\" : \"" + value + "\"";
	}
	public String getValue() {
		return value;
	}
}
