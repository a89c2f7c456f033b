/*
 * Turns a reply into a DOM in two steps: getXmlFromUrl downloads the body as a UTF-8 string, then
 * getDomElement or getDomElementMonth parses it, and getValue reads one child's text. None of them
 * throws on bad input: a failed fetch gives null, and an unparseable or null reply gives an empty
 * Document whose root is null.
 */
package com.ObriMex.islamicprayertimings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches the prayer-time reply and reads it as a DOM.
 */
public class XMLParser {

	/**
	 * GETs the url through java.net, so the JVM's proxy settings apply. Returns the body, or null
	 * when the fetch fails.
	 */
	public String getXmlFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read gives -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			// Bytes are decoded only once the whole body is in, so a multi-byte character split
			// across two reads still decodes whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the reply as it is. A reply that can't be parsed gives an empty document.
	 */
	public Document getDomElement(String xml) {
		DocumentBuilder db;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		try {
			// A null xml also throws inside this try, so it too gives the empty document.
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return db.newDocument();
		}
	}

	/**
	 * Parses the reply with each day node, d-1 to d-31, renamed to d, in order.
	 */
	public Document getDomElementMonth(String xml) {
		Document doc = getDomElement(xml);
		if (doc.getDocumentElement() == null)
			return doc;
		NodeList days = doc.getDocumentElement().getChildNodes();
		// Renaming leaves each node at its position, so the live child list keeps its length and
		// the index stays valid; whitespace text nodes, named #text, are skipped.
		for (int i = 0; i < days.getLength(); i++) {
			Node day = days.item(i);
			if (day.getNodeName().startsWith("d-"))
				doc.renameNode(day, null, "d");
		}
		return doc;
	}

	/**
	 * The text of item's first child element of that name, or "" when there is none.
	 */
	public String getValue(Element item, String name) {
		if (item == null)
			return "";
		// Only direct children are searched, in document order, so the first match wins and a
		// grandchild of that name is never found.
		for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& name.equals(n.getNodeName()))
				return n.getTextContent();
		return "";
	}
}
