/*
 * Builds XML text by string concatenation. buildElement and buildElementWithAttrs write one
 * element, buildAttribute writes each key="value" pair, and toXmlValue turns each value into text,
 * escaping strings through escapeXml. A number that is zero becomes an empty attribute when its
 * showNonZero flag is false. Element names, attribute keys and the element body are inserted as
 * given, so callers must pass text that is already valid XML there.
 */
package app.format;

public abstract class XmlBuilder {

    /**
     * Passes true for every attribute, so zero numbers are written as 0. attributeValues must have
     * at least as many entries as attributeKeys.
     */
    public static String buildElement(String name, String attributeKeys[], Object attributeValues[], String value) {
        boolean useNonZeroAttributes[] = new boolean[attributeKeys.length];
        for (int i = 0; i < useNonZeroAttributes.length; i++) {
            useNonZeroAttributes[i] = true;
        }
        return buildElementWithAttrs(name, attributeKeys, attributeValues, useNonZeroAttributes, value);
    }

    /**
     * The three arrays are indexed together and must each have at least attributeKeys.length
     * entries. buildAttribute never returns an empty string, so every key is written, even with an
     * empty value. A non-empty value goes between open and close tags on its own line; otherwise a
     * self-closing tag is written, such as <day n="3"/>.
     */
    public static String buildElementWithAttrs(String name, String attributeKeys[], Object attributeValues[], boolean useNonZeroAttributes[], String value) {
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        sb.append(name);
        for (int i = 0; i < attributeKeys.length; i++) {
            String attrs = buildAttribute(attributeKeys[i], attributeValues[i], useNonZeroAttributes[i]);
            if (attrs != null && attrs.length() > 0) {
                sb.append(" ");
                sb.append(attrs);
            }
        }
        if (value != null && value.length() > 0) {
            sb.append(">");
            sb.append("\n");
            sb.append(value);
            sb.append("\n");
            sb.append("</");
            sb.append(name);
            sb.append(">");
        } else {
            sb.append("/>");
        }
        return sb.toString();
    }

    /**
     * Null values, empty strings and suppressed zeros all end as key="", so every key always
     * appears in the output.
     */
    public static String buildAttribute(String attributeKey, Object attributeValue, boolean showNonZero) {
        String s = toXmlValue(attributeValue, showNonZero);
        if (s != null && s.length() > 0) {
            return attributeKey + "=\"" + s + "\"";
        } else {
            return attributeKey + "=\"\"";
        }
    }

    /**
     * Replaces the five XML special characters in a single pass, so the replacements are never
     * escaped again. For example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null and empty
     * strings are returned unchanged.
     */
    public static String escapeXml(String oldString) {
        if (oldString == null || oldString.length() == 0) {
            return oldString;
        }
        StringBuffer sb = new StringBuffer();
        char ch;
        for (int i = 0; i < oldString.length(); i++) {
            ch = oldString.charAt(i);
            if (ch == '&') {
                sb.append("&amp;");
            } else if (ch == '<') {
                sb.append("&lt;");
            } else if (ch == '>') {
                sb.append("&gt;");
            } else if (ch == '"') {
                sb.append("&quot;");
            } else if (ch == '\'') {
                sb.append("&#39;");
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Numbers are tested through intValue, so 0.4 counts as zero and is dropped when showNonZero
     * is false, while 1.5 is written as 1.5. Objects that are not strings or numbers use toString
     * without escaping.
     */
    public static String toXmlValue(Object attributeValue, boolean showNonZero) {
        if (attributeValue == null) {
            return "";
        } else if (attributeValue instanceof String) {
            return escapeXml((String) attributeValue);
        } else if (attributeValue instanceof Number) {
            Number n = (Number) attributeValue;
            if (showNonZero || n.intValue() != 0) {
                return n.toString();
            } else {
                return "";
            }
        } else {
            return attributeValue.toString();
        }
    }

}
