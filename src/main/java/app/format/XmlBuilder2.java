/*
 * Builds XML element and attribute text by string concatenation, each element made from parallel
 * arrays of attribute names, values and per-attribute flags that decide whether zero numbers are
 * written. Values pass through attributeText, which escapes strings and turns null values, empty
 * strings and, when asked, zero numbers into empty text, so those attributes disappear from the
 * output.
 */
package app.format;

public abstract class XmlBuilder2 {
  /**
   * Writes every attribute with zeros included; attrValues must be at least as long as attrNames.
   */
  public static String buildElement(String name, String attrNames[], Object attrValues[],
      String content) {
    boolean displayZerosFlags[] = new boolean[attrNames.length];
    for (int i = 0; i < displayZerosFlags.length; i++)
      displayZerosFlags[i] = true;
    return buildElementWithFlags(name, attrNames, attrValues, displayZerosFlags, content);
  }

  /**
   * Attributes whose text is empty are left out; content is inserted unescaped between tags on
   * separate lines, and null or empty content gives a self-closing element such as <item id="3"/>.
   */
  public static String buildElementWithFlags(String name, String attrNames[], Object attrValues[],
      boolean displayZerosFlags[], String content) {
    StringBuffer b = new StringBuffer();
    b.append("<");
    b.append(name);
    for (int i = 0; i < attrNames.length; i++) {
      String attr = buildAttribute(attrNames[i], attrValues[i], displayZerosFlags[i]);
      if (attr != null && attr.length() > 0) {
        b.append(" ");
        b.append(attr);
      }
    }
    if (content != null && content.length() > 0) {
      b.append(">\n");
      b.append(content);
      b.append("\n</");
      b.append(name);
      b.append(">");
    }
    else {
      b.append("/>");
    }
    return b.toString();
  }

  /**
   * Returns an empty string rather than null for an omitted value, which buildElementWithFlags
   * treats as no attribute.
   */
  public static String buildAttribute(String attrName, Object attrValue, boolean displayZeros) {
    String value = attributeText(attrValue, displayZeros);
    if (value != null && value.length() > 0) {
      return attrName + "=\"" + value + "\"";
    }
    else
      return "";
  }

  /**
   * Null and empty input are returned unchanged. Single quotes become &#39;, which makes the
   * output fit for attribute values.
   */
  public static String escapeXml(String text) {
    if (text == null || text.length() == 0)
      return text;
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch == '&')
        b.append("&amp;");
      else if (ch == '<')
        b.append("&lt;");
      else if (ch == '>')
        b.append("&gt;");
      else if (ch == '"')
        b.append("&quot;");
      else if (ch == '\'')
        b.append("&#39;");
      else
        b.append(ch);
    }
    return b.toString();
  }

  public static String attributeText(Object o, boolean displayZeros) {
    if (o == null)
      return "";
    else if (o instanceof String)
      return escapeXml((String) o);
    else if (o instanceof Number) {
      Number n = (Number) o;
      // intValue truncates, so with displayZeros false a value such as 0.5 also counts as zero and
      // is dropped.
      if (!displayZeros && n.intValue() == 0)
        return "";
      else
        return n.toString();
    }
    else
      return o.toString();
  }
}
