/*
 * Reports whether text parses as a well-formed XML document with the platform DOM parser; any
 * exception, including one from null text or a parse error, yields false.
 */
package com.belrivia.config2;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlUtils {
	public static boolean isValidXml(String text) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// External entities are turned off where supported; if the first feature is
				// rejected the second is not attempted, and parsing goes ahead either way.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				// the platform parser does not support these features
			}
			DocumentBuilder parser = factory.newDocumentBuilder();
			Document doc = parser.parse(new InputSource(new StringReader(text)));
			if (doc != null) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
}
