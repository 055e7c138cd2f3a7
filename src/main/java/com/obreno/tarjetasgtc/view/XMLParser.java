/*
 * Fetches an XML document from the URL given at construction and turns each item element into a
 * map from recognised child element names to their text, returned in document order. parse first
 * sets the DOM factory to refuse external entities and installs a resolver that yields empty
 * input. It then reads the whole stream from the connection on the caller's thread. Any failure
 * during parsing is rethrown as an unchecked RuntimeException.
 */
package com.obreno.tarjetasgtc.view;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLParser {

	private URL url; 
	
	public XMLParser(String url) {
		// A malformed URL is only printed and leaves url null; parse then fails inside its try
		// block and throws a RuntimeException.
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	public LinkedList<HashMap<String, String>> parse() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Disable external entities where the parser supports it
		setFeatureIfSupported(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		LinkedList<HashMap<String, String>> mapList = new LinkedList<HashMap<String,String>>(); 
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every DTD or external entity reference resolves to empty input, so nothing
					// is fetched for it.
					return new InputSource(new StringReader(""));
				}
			});
			// Blocking network read: the caller's thread waits until the whole document has
			// arrived and been parsed.
			Document dom = db.parse(url.openConnection().getInputStream());
			Element docElement = dom.getDocumentElement();
			
			// Matches item elements at any depth below the root, not only direct children.
			NodeList nl = docElement.getElementsByTagName("item");
			
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Node item = nl.item(i);
				
				NodeList children = item.getChildNodes();
				
				// Names are compared case-insensitively but stored under fixed lowercase keys, so
				// <Title>x</Title> becomes title=x; whitespace text nodes match nothing and are
				// skipped, and a repeated child overwrites the earlier value.
				for (int j = 0; j < children.getLength(); j++) {
					
					Node child = children.item(j);
					String nombre = child.getNodeName();
					if(nombre.equalsIgnoreCase("id")){
						map.put("id", child.getTextContent());
					}else if (nombre.equalsIgnoreCase("partners_id")) {
						map.put("partners_id", child.getTextContent());
					}else if (nombre.equalsIgnoreCase("categories_id")) {
						map.put("categories_id", child.getTextContent());
					}else if (nombre.equalsIgnoreCase("type")) {
						map.put("type", child.getTextContent());
					}else if (nombre.equalsIgnoreCase("title")) {
						map.put("title", child.getTextContent());
					}else if (nombre.equalsIgnoreCase("description")) {
						map.put("description", child.getTextContent());
					}else if(nombre.equalsIgnoreCase("push_text")){
						map.put("push_text", child.getTextContent());
					}else if(nombre.equalsIgnoreCase("visible")){ 
						map.put("visible", child.getTextContent());
					}
					else if(nombre.equalsIgnoreCase("partners_title")){
						map.put("partners_title", child.getTextContent());
					}else if(nombre.equalsIgnoreCase("partners_image")){
						map.put("partners_image", child.getTextContent());
					}else if(nombre.equalsIgnoreCase("categories_title")){
						map.put("categories_title", child.getTextContent());
					}
					

				}
				// Added even when no child matched, so a map can be empty and get returns null for
				// absent keys.
				mapList.add(map);
				
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mapList;
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			// An unsupported feature throws ParserConfigurationException, which is ignored so
			// parsing proceeds with the parser's defaults.
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}
}
