package com.ibm.support.uid;

import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** 
 *
 * Looks for the UID's in a UID XML file, based on the regular expressions in the LOCALE nodes 
 * 
 */
public class UidFinder {
	
	/**
	 * The language is read once, when the class loads. A change to the default locale after that
	 * is not seen.
	 */
	static private String defaultLangCode = Locale.getDefault().getLanguage();  // language code of the default locale
	
	static private final String LOCALE = "locale";
	static private final String ID = "id";
	static private final String UID = "uid";
	/**
	 *   Compare the LOCALE nodes with the message to check if it matches any of the LOCALE nodes
	 *  
	 * @param localeList - list of LOCALE nodes in the UID XML file
	 * @param message - message to compare with the LOCALE nodes
	 * @return true if the message matches the LOCALE node of the default language, false otherwise
	 */
	private boolean compare(NodeList localeList, String message) {
		// Only the first locale element whose id equals the default language decides the result.
		// Its match result is returned even when it is false, so later locale elements for the
		// same language are never tried.
		for (int i = 0; i < localeList.getLength(); i++) {
			Node localeNode = localeList.item(i);
			if (localeNode.getNodeType() == Node.ELEMENT_NODE) {
				Element localeElement = (Element) localeNode;
				String langCode = localeElement.getAttributeNode(ID).getValue();
				if (defaultLangCode.equals(langCode)) {
					// A locale element without the attribute has no pattern.
					String propertyValue = localeElement.hasAttribute("propertyValue") ? localeElement.getAttribute("propertyValue") : null;
					if (propertyValue != null) {
						// String.matches needs the whole message to match the pattern. For
						// example, "Disk.*" matches "Disk full", but "full" alone does not.
						return message.matches(propertyValue);
					}
				}
			}
		}
		return false;
	}

	
	/**
	 *  @param fileNameList  -  list of UID XML files for which the mapper contributes UID mappings
	 *  @param message Runtime message to get UID for
	 *  @return  The UID corresponding to the runtime message 
	 */
	public String getUid(List<String> fileNameList, String message) {
		for (String file:fileNameList) {
			String uid = getUid(file, message);
			if (uid != null) return uid;
		}
		return null;
	}

	/**
	 * Parses the given UID XML file and returns the id of the first UID whose locale matches the message.
	 */
	public String getUid(String fileName, String message) {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// External general and parameter entities, XInclude and entity expansion are all
			// turned off before parsing.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setXIncludeAware(false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(fileName));
			doc.getDocumentElement().normalize();
			// Elements are returned in document order, and nested uid elements are included. The
			// first uid whose locale matches is returned.
			NodeList uidNodeList = doc.getElementsByTagName(UID);
			for (int i = 0; i < uidNodeList.getLength(); i++) {
				Node uidNode = uidNodeList.item(i);
				if (uidNode.getNodeType() == Node.ELEMENT_NODE) {
					Element uidElement = (Element) uidNode;
					String id = uidElement.getAttributeNode(ID).getValue();
					// This also collects locale elements inside nested descendants, not only
					// direct children.
					NodeList localeList = uidElement
							.getElementsByTagName(LOCALE);
					if (compare(localeList, message)) {
						return id;
					}
				}
			}
		} catch (SAXParseException e) {
			MappingService.getInstance().log(e.getLocalizedMessage(), IStatus.ERROR, e);
		} catch (SAXException e) {
			MappingService.getInstance().log(e.getLocalizedMessage(), IStatus.ERROR, e);
		} catch (Throwable t) {
			MappingService.getInstance().log(t.getLocalizedMessage(), IStatus.ERROR, t);
		}
		return null;
	}
}
