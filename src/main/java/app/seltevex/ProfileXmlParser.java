/*
 * Turns the XML text of a backup into a list of UserProfile objects, each given a list of its
 * Record elements. parseProfiles encodes the string as UTF-8, disables DOCTYPE declarations where
 * the parser supports it, and builds a DOM. readProfiles then walks the Profile elements and the
 * records beneath each one.
 */
package app.seltevex;

import app.cycle.UserProfile;
import app.cycle.Record;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class ProfileXmlParser {

	
	public static List parseProfiles(String xmlSrc) 
		throws IOException, ParserConfigurationException, SAXException {
		InputStream is = new ByteArrayInputStream(xmlSrc.getBytes("UTF-8"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// reject DOCTYPE declarations so no entities can be declared
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		return readProfiles(doc);
	}

	private static List readProfiles(Document doc) {
		Element root = doc.getDocumentElement();
		// getElementsByTagName matches descendants at any depth, in document order, so nested
		// Profile elements are included too.
		NodeList profileList = root.getElementsByTagName("Profile");
		List profiles = new ArrayList(profileList.getLength());
		for(int i = 0; i < profileList.getLength(); i++) {
			Element profileEl = (Element) profileList.item(i);
			UserProfile profile  = new UserProfile(profileEl);
			profiles.add(profile);
			NodeList recordList = profileEl.getElementsByTagName("Record");   
			List records = new ArrayList(recordList.getLength());
			// The list is handed to the profile before it is filled, and records are added to that
			// same list object afterwards.
			profile.setExtraEntries(records);
			for(int j = 0; j < recordList.getLength(); j++) {
				Element recordEl = (Element) recordList.item(j);
				// A Record that fails to build is logged and skipped, so one bad entry does not
				// abort the whole parse. Records whose type comes back null are dropped as well.
				try {
					Record record = new Record(recordEl);
					if(record.getType() != null) {
						records.add(record);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return profiles;
	}

}
