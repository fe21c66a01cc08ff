/*
 * Extracts the object literal assigned to a named variable in script text and returns it as a tree
 * of JsObject nodes holding JsParam pairs. parse first strips comments and finds the variable. It
 * then scans braces, quotes, colons and separators one character at a time, returning null when
 * the literal is missing or malformed.
 */
package com.garrotor.capi;

import java.io.Serializable;

public class ScriptParser {

	private String source;
	
	public ScriptParser(String source) {
		this.source = source;
	}
	
	public ScriptParser() {
	}
	
	/**
	 * Returns the character after index, or '\0' when index is the last position.
	 */
	private char peekNext(String str, int index) {
		return index < str.length() -1 ? str.charAt(index + 1) : '\0';
	}
		
	/**
	 * Removes line and block comments, leaving quoted strings intact.
	 */
	private String stripComments(String str) {
		StringBuilder result = new StringBuilder();
		int len = str.length();
		boolean line = false;
		// True while inside a block comment.
		boolean different = false;
		boolean string = false;
		char quote = '\0';
		
		for(int i = 0; i < len; ++i) {
			char c = str.charAt(i);
			
			if(line) {
				if(c == '\n') line = false;
			} else if(different) {
				if(c == '*' && peekNext(str, i) == '/') {
					++i;
					different = false;
				}
			} else if(string) {
				// An escaped character is copied along with its backslash, so an escaped quote
				// does not end the string.
				if(c == '\\' && i + 1 < len) {
					result.append(c);
					c = str.charAt(++i);
				} else if(c == quote) string = false;
				result.append(c);
			} else if(!line && !different && !string && (c == '"' || c == '\'')) {
				result.append(c);
				quote = c;
				string = true;
			} else if(!line && !different && !string && c == '/' && peekNext(str, i) == '/') {
				++i;
				line = true;
			} else if(!line && !different && !string && c == '/' && peekNext(str, i) == '*') {
				++i;
				different = true;
			} else {
				result.append(c);
			}
		}
		
		return result.toString();
	}
	
	public void setSource(String str) {
		source = str;
	}
	
	/**
	 * Parses the object literal assigned to the given variable in the script source.
	 * 
	 * @return the parsed object, or null if it is missing or malformed
	 */
	public JsObject parse(String inputVariable) {
		if(source == null || source.length() == 0) return null;
		int pos, start;
		
		// The stripped text replaces source, so later calls work on the stripped version.
		source = stripComments(source);
		
		// This is the first place the text occurs anywhere in the stripped source.
		start = source.indexOf(inputVariable);
		if(start == -1) return null;
		
		pos = -1;
		for(int i = start + inputVariable.length(); i < source.length(); ++i) {
			char c = source.charAt(i);
			if(c == '{') {
				pos = i;
				break;
			} else if(!Character.isWhitespace(c) && c != '=') {
				break;
			}
		}
		if(pos == -1) return null;
		
		JsObject root = new JsObject(null, inputVariable);
		JsObject cur = root;
		
		StringBuilder name = new StringBuilder();
		StringBuilder value = new StringBuilder();
		char quote = ' ';
		boolean open = false;
		boolean isName = true;
		
		for(int i = pos + 1; i < source.length(); ++i) {
			char c = source.charAt(i);
			
			// Whitespace outside quotes is dropped, so unquoted a b reads as ab.
			if(!open && Character.isWhitespace(c)) continue;
			
			// Inside quotes the backslash is dropped and the next character is kept as it is.
			if(open && c == '\\' && i + 1 < source.length()) {
				c = source.charAt(++i);
			} else if(c == '\'' || c == '"') {
				if(open && c == quote) {
					open = false;
					continue;	
				}
				if(!open) {
					quote = c;					
					open = true;
					continue;
				}
			}
			
			if(open) {
				if(isName) {
					name.append(c);
				} else {
					value.append(c);
				}
				continue;
			}
			
			// A nested object takes the pending name. For { a: "1", b: { c: 2 } } the root gets
			// a="1" and a child b holding c="2".
			if(c == '{') {
				JsObject obj = new JsObject(cur, name.toString());
				cur.addValue((Serializable) obj);
				name.setLength(0);
				value.setLength(0);
				cur = obj;
				isName = true;
			} else if(c == '}') {
				if(name.length() > 0) {
					cur.addValue(new JsParam(name.toString(), value.toString()));
					name.setLength(0);
					value.setLength(0);
				}
				// Closing the outermost brace moves to root's null parent and ends the scan.
				cur = cur.getParent();
				if(cur == null) {
					break;
				}
				isName = true;
			} else if(c == ':') {
				// A colon with no name, or one that follows a value as in {a:b:c}, makes the
				// literal malformed.
				if(name.length() == 0 || value.length() > 0) return null;
				isName = false;
			} else if(c == ';' || c == ',') {
				if(name.length() > 0) {
					cur.addValue(new JsParam(name.toString(), value.toString()));
					name.setLength(0);
					isName = true;
				}
				value.setLength(0);
			} else {
				if(isName) {
					name.append(c);
				} else {
					value.append(c);
				}
			}	
		}
		
		// An unterminated quote or unbalanced braces give null.
		if(open || cur != null) return null;
		
		return root;
	}
}
