/*
 * Builds XML text by string concatenation. It produces full exports of a list of profiles under a
 * WomanLog root, and small diff documents. Each diff's add, replace or remove element picks a
 * profile by its cloudId attribute through an XPath-style sel or msel expression. Every diff is
 * wrapped in an XML declaration and a diff root, and is empty when nothing applies.
 */
package app.seltevex;

import app.cycle.UserProfile;
import app.cycle.Record;

import java.util.List;

public abstract class XmlExporter {

	public static String addFieldsDiff(UserProfile upd, String [] fields) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<diff>");		
		for(int i = 0; i < fields.length; i++) {
			String field = fields[i];
			String value = upd.getPreferenceValue(field);
			if(value != null) {
				sb.append("<add sel=\"//*/Profile[@cloudId='");
				sb.append(upd.getCloudId());
				sb.append("']\" type=\"@");
				sb.append(field);
				sb.append("\">");
				sb.append(value);
				sb.append("</add>");
			}
		}
		sb.append("</diff>");
		return sb.toString();		
	}

	public static String replaceFieldsDiff(UserProfile upd, String [] fields) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<diff>");		
		for(int i = 0; i < fields.length; i++) {
			String field = fields[i];
			String value = upd.getPreferenceValue(field);
			if(value != null) {
				sb.append("<replace sel=\"//*/Profile[@cloudId='");
				sb.append(upd.getCloudId());
				sb.append("']/@");
				sb.append(field);
				sb.append("\">");
				sb.append(value);
				sb.append("</replace>");
			}
		}
		sb.append("</diff>");
		return sb.toString();		
	}

	public static String profileDiff(UserProfile upd, boolean add, boolean remove) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<diff>");
		// add takes precedence when both flags are true. With neither flag set, the diff has no
		// operation. The added profile is serialized with an empty record string.
		if(add) {
			sb.append("<add sel=\"/*\">");
			sb.append(upd.serializeProfile(""));
			sb.append("</add>");
		} else if(remove) {
			sb.append("<remove msel=\"//*/Profile[@cloudId='");
			sb.append(upd.getCloudId());
			sb.append("']\"/>");
		}
		sb.append("</diff>");
		return sb.toString();		
	}

	public static String recordDiff(boolean add, Record r, String profileCloudId) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<diff>");
		if(add) {
			sb.append("<add sel=\"//*/Profile[@cloudId='");
			sb.append(profileCloudId);
			sb.append("']\">");
			sb.append(r.describe());
			sb.append("</add>");
		} else {
			sb.append("<remove msel=\"//*/Profile[@cloudId='");
			sb.append(profileCloudId);
			sb.append("']/Record[@date='");
			sb.append(r.getDate().toString());
			sb.append("' and @type='");
			sb.append(r.getType().name());
			sb.append("']\"/>");
		}
		sb.append("</diff>");
		return sb.toString();		
	}


	
	/**
	 * Each profile is indented two spaces and each record line four spaces. A profile whose
	 * extra-entry list is null is serialized with empty record text.
	 */
	public static String exportCyleVia(List profiles) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<WomanLog>\n");
		for(int i = 0; i < profiles.size(); i++) {
			UserProfile profile = (UserProfile) profiles.get(i);
			StringBuffer records = new StringBuffer();
			List recordList = profile.getExtraEntries();
			if(recordList != null) {
				for(int j = 0; j < recordList.size(); j++) {
					Record r = (Record) recordList.get(j);
					records.append("    " + r.describe() + "\n");
				}
			}
			sb.append("  " + profile.serializeProfile(records.toString()) + "\n");
		}
        sb.append("</WomanLog>\n");
		return sb.toString();
	}

	/**
	 * Same layout as exportCyleVia, differing only in using serializeProfileAlt.
	 */
	public static String exportCyleViaAlt(List profiles) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<WomanLog>\n");
		for(int i = 0; i < profiles.size(); i++) {
			UserProfile profile = (UserProfile) profiles.get(i);
			StringBuffer records = new StringBuffer();
			List recordList = profile.getExtraEntries();
			if(recordList != null) {
				for(int j = 0; j < recordList.size(); j++) {
					Record r = (Record) recordList.get(j);
					records.append("    " + r.describe() + "\n");
				}
			}
			sb.append("  " + profile.serializeProfileAlt(records.toString()) + "\n");
		}
        sb.append("</WomanLog>\n");
		return sb.toString();
	}

}
