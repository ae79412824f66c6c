/*
 * Reads a file into text, parses the text into a DOM Document and reads element text, three steps
 * used in that order. The first two steps signal failure by returning null, so a caller chaining
 * them must check the result before the next step.
 */
package com.galviza.inclineappforandroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a saved climb file into a DOM document and reads the text of its elements.
 */
public class XMLParser {

	// Returns the whole text of the file, or null when it cannot be read
	public String getXmlFromFilePath(String path) {
		try (Scanner scanner = new Scanner(new File(path), "UTF-8")) {
			// The try-with-resources closes the Scanner. A zero-length file has no token and
			// returns an empty string rather than null.
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Parses the xml text into a Document, or returns null when it is not well formed
	public Document getDomElement(String xml) {
		try {
			// A new factory and builder with default settings are made on each call, so no parser
			// state is shared between calls.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Text of the first element named tag below item, or "" when there is none
	public String getValue(Element item, String tag) {
		// Searches all descendants, not only direct children, so a nested element with the same
		// name counts if it comes first in document order.
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
