/*
 * Parses an XML stream with a fresh SAX parser into a caller-supplied handler. External entities
 * are disabled where the reader supports it.
 */
package cn.obtezo.mediaplayer.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLTool {
	/**
	 * Returns the handler after a successful parse, or null when the stream is null or parsing
	 * fails. The stream is closed in both cases.
	 */
	public static DefaultHandler parse(InputStream is, DefaultHandler handler) {
		DefaultHandler xmlHandler = null;
		if (is != null) {
			try {
				getSAXParser().parse(is, handler);
				xmlHandler = handler;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return xmlHandler;
	}

	private static SAXParser getSAXParser()
			throws ParserConfigurationException, SAXException {
		// A new factory and parser are built on every call, so no parser state is shared between
		// parses.
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		// Do not resolve external entities; readers that lack these features are left as they are
		try {
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		return saxParser;
	}
}
