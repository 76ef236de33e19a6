package com.ibm.support.feedback.core.internal;

import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML element backed by a DOM document: read from a configuration file, or built from a new root and
 * saved as XML. Values are attributes; text data is the element's text.
 */
public final class Memento {

	private final Document document;

	private final Element element;

	private Memento(Document document, Element element) {
		this.document = document;
		this.element = element;
	}

	private static DocumentBuilderFactory factory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing gives getLocalName() a value for parsed elements, which getChild
		// and getElementTagName match on.
		factory.setNamespaceAware(true);
		// The file may come from the network: no DOCTYPE, so no external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		return factory;
	}

	/**
	 * Reads the whole document and closes the reader.
	 */
	public static Memento createReadRoot(Reader reader) throws Exception {
		// The reader is closed whether parsing succeeds or throws.
		try (Reader in = reader) {
			Document document = factory().newDocumentBuilder().parse(new InputSource(in));
			return new Memento(document, document.getDocumentElement());
		}
	}

	/**
	 * A new root element; a prefixed name such as "feedback:repository" is declared in the namespace given.
	 */
	public static Memento createWriteRoot(String name, String namespaceURI) {
		try {
			Document document = factory().newDocumentBuilder().newDocument();
			// With a null namespace this builds a non-namespaced element whose getLocalName() is
			// null.
			Element root = namespaceURI == null ? document.createElement(name) : document.createElementNS(namespaceURI, name);
			document.appendChild(root);
			return new Memento(document, root);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Memento createWriteRoot(String name) {
		return createWriteRoot(name, null);
	}

	public Memento createChild(String name) {
		// Children never get a namespace, even under a namespaced root, so their local name is
		// null.
		Element child = document.createElement(name);
		element.appendChild(child);
		return new Memento(document, child);
	}

	/**
	 * The first child element with that name (qualified or local), or null.
	 */
	public Memento getChild(String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Matching either name lets "repository" find "feedback:repository" in a parsed file.
			if (node instanceof Element && (name.equals(node.getNodeName()) || name.equals(node.getLocalName()))) {
				return new Memento(document, (Element) node);
			}
		}
		return null;
	}

	/**
	 * The first child element, or null.
	 */
	public Memento getFirstChild() {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return new Memento(document, (Element) node);
			}
		}
		return null;
	}

	/**
	 * The element's local name, so a prefixed element reads as its plain name.
	 */
	public String getElementTagName() {
		// Elements made by createElement have a null local name, so the tag name is used for them.
		return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
	}

	public String getElementValue() {
		// This covers the text of all descendants, trimmed, so "  a<b>c</b> " reads "ac".
		return element.getTextContent().trim();
	}

	public String getStringAttribute(String key) {
		// getAttribute returns "" for a missing attribute, so hasAttribute is what tells absent
		// from empty.
		return element.hasAttribute(key) ? element.getAttribute(key) : null;
	}

	public Boolean getBooleanAttribute(String key) {
		String value = getStringAttribute(key);
		// Only "true", in any case, gives TRUE; any other present value gives FALSE.
		return value == null ? null : Boolean.valueOf(value);
	}

	/**
	 * Null when the attribute is absent or not a number.
	 */
	public Integer getIntegerAttribute(String key) {
		try {
			// A missing attribute throws NullPointerException here, which the catch turns into
			// null; " 12 " gives 12.
			return Integer.valueOf(getStringAttribute(key).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public void put(String key, Object value) {
		element.setAttribute(key, String.valueOf(value));
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	public void putInt(String key, int value) {
		put(key, Integer.valueOf(value));
	}

	public void putInteger(String key, int value) {
		putInt(key, value);
	}

	public void putLong(String key, long value) {
		put(key, Long.valueOf(value));
	}

	public void putDouble(String key, double value) {
		put(key, Double.valueOf(value));
	}

	public void putTextData(String data) {
		// Each call appends another text node, so repeated calls concatenate.
		element.appendChild(document.createTextNode(data));
	}

	/**
	 * Writes the whole document; the caller closes the stream.
	 */
	public void save(OutputStream outputStream, String encoding) throws TransformerException {
		write(new StreamResult(outputStream), encoding);
	}

	public String saveToString(String encoding) {
		StringWriter writer = new StringWriter();
		try {
			// A StringWriter ignores the encoding, but it is still named in the XML declaration.
			write(new StreamResult(writer), encoding);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	public String saveToString() {
		return saveToString("UTF-8"); //$NON-NLS-1$
	}

	private void write(Result result, String encoding) throws TransformerException {
		// A new transformer is built on each call, so no state is kept between saves.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.transform(new DOMSource(document), result);
	}
}
