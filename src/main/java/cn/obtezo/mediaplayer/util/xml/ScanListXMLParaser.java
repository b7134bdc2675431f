/*
 * SAX handler that collects the text of every "item" element into a list. Any element start
 * records its name in prtTag and any end clears it, so only text before a nested tag counts. Text
 * arriving in several characters chunks is joined into one entry.
 */
package cn.obtezo.mediaplayer.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScanListXMLParaser extends DefaultHandler {
	public static final String TAG = "ScanListXMLParaser";
	String prtTag = null;
	List<String> mDisableList = null;
	boolean mItemStarted = false;
	
	public ScanListXMLParaser() {
		super();
		mDisableList = new ArrayList<String>();
	}
	
	public List<String> getDisableList() {
		return mDisableList;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		prtTag = qName;
		// Resetting here makes the next text chunk start a new list entry instead of extending the
		// previous one.
		mItemStarted = false;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		prtTag = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (prtTag != null) {
			if ("item".equals(prtTag)) {
				String text = new String(ch, start, length);
				if (mItemStarted) {
					// A continuation chunk is appended to the entry the first chunk created.
					int last = mDisableList.size() - 1;
					mDisableList.set(last, mDisableList.get(last) + text);
				} else {
					mDisableList.add(text);
					mItemStarted = true;
				}
			}
		}
	}
}
