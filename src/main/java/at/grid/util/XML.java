/*
 * Static helpers that read typed values from JDOM elements, either by attribute name or by XPath.
 * Missing or unparsable values become null or a caller-supplied default. Most lookups come in
 * pairs: the base method returns null when nothing usable is found, and an overload with a default
 * substitutes that default for null. XPath failures are written to the shared static logger when
 * one is set, and their stack traces are printed.
 */
package at.grid.util;

import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

public class XML {

	/**
	 * Shared by all callers; while it is null, failures are only printed and not logged.
	 */
	public static Logger logger = null;
	
	public static void setLogger(Logger l) {
		XML.logger = l;
	}
	
	public static Float getAttributeFloat(Element e, String att) {
		try {
			// Every exception yields null, including a missing attribute and a value that does not
			// convert to the number type.
			return e.getAttribute(att).getFloatValue();
		} catch(Exception e1) { return null; }
	}
	public static Double getAttributeDouble(Element e, String att) {
		try {
			return e.getAttribute(att).getDoubleValue();
		} catch(Exception e1) {}
		return null;
	}
	public static Integer getAttributeInt(Element e, String att) {
		try {
			return e.getAttribute(att).getIntValue();
		} catch(Exception e1) {}
		return null;
	}

	public static Attribute getXPathAttribute(Element e, String xpath) {
		try {
			Object att = org.jdom.xpath.XPath.selectSingleNode(e, xpath);
			if(att==null) return null;
			// selectSingleNode gives the first match. A matched element or text node is logged as
			// an error and yields null.
			if(att instanceof Attribute) {
				return (Attribute)att;
			} else {
				if(logger!=null) logger.severe("Error accessing report specification using path '"+xpath+"' - not an attribute");
			}
		} catch(JDOMException ex) {
			if(logger!=null) logger.severe("Error accessing report specification using path '"+xpath+"': "+ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	public static String getXPathAttributeValue(Element e, String xpath, String defaultvalue) {
		String r = getXPathAttributeValue(e, xpath);
		if(r==null) return defaultvalue;
		return r;
	}

	public static String getXPathAttributeValue(Element e, String xpath) {
		Attribute att = getXPathAttribute(e, xpath);
		if(att==null) return null;
		return att.getValue();
	}

	public static Element getXPathElement(Element e, String xpath) {
		try {
			// Only JDOMException is caught. A match that is not an Element makes the cast throw
			// ClassCastException to the caller.
			return (Element) org.jdom.xpath.XPath.selectSingleNode(e, xpath);
		} catch(JDOMException ex) {
			if(logger!=null) logger.severe("Error accessing report specification using path '"+xpath+"': "+ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	public static String getXPathElementText(Element e, String xpath, String defaultvalue) {
		String r = getXPathElementText(e, xpath);
		if(r==null) return defaultvalue;
		return r;
	}

	public static String getXPathElementText(Element e, String xpath) {
		Element ele = getXPathElement(e, xpath);
		if(ele == null) return null;
		// getText returns the element's direct text untrimmed, so " 5 " later fails the int and
		// long parsing and yields null.
		return ele.getText();
	}

	public static Boolean getXPathElementBoolean(Element e, String xpath) {
		String txt = getXPathElementText(e, xpath);
		// "true", "yes", "ja" and "1" in any case give true, and any other text gives false. The
		// result is null only when the element is missing.
		return txt==null ? null : "true".equalsIgnoreCase(txt) || "yes".equalsIgnoreCase(txt) || "ja".equalsIgnoreCase(txt) || "1".equalsIgnoreCase(txt);
	}

	public static boolean getXPathElementBoolean(Element e, String xpath, boolean defaultValue) {
		Boolean b = getXPathElementBoolean(e, xpath);
		// The default applies only when the element is missing; unrecognized text is false, not
		// the default.
		return b==null ? defaultValue : b;
	}

	public static Integer getXPathElementInt(Element e, String xpath) {
		String txt = getXPathElementText(e, xpath);
		if(txt==null) return null;
		try {
			return Integer.parseInt(txt);
		} catch(NumberFormatException e1) {
			return null;
		}
	}
	public static int getXPathElementInt(Element e, String xpath, int defaultValue) {
		Integer i = getXPathElementInt(e, xpath);
		return i==null ? defaultValue : i;
	}

	public static Long getXPathElementLong(Element e, String xpath) {
		String txt = getXPathElementText(e, xpath);
		if(txt==null) return null;
		try {
			return Long.parseLong(txt);
		} catch(NumberFormatException e1) {
			return null;
		}
	}
	public static long getXPathElementLong(Element e, String xpath, long defaultValue) {
		Long i = getXPathElementLong(e, xpath);
		return i==null ? defaultValue : i;
	}
	
	
	public static List<Element> getXPathElements(Element e, String xpath) {
		try {
			// The raw list is returned without checking its node types, so it holds whatever the
			// expression selects.
			List selectNodes = org.jdom.xpath.XPath.selectNodes(e, xpath);
			return selectNodes;
		} catch(JDOMException ex) {
			if(logger!=null) logger.severe("Error accessing report specification using path '"+xpath+"': "+ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the path of the element's ancestors only, without the element itself. For c in a/b/c,
	 * the loop gives "/b" and then "/a/b". A root element gives "".
	 */
	public static String getXPath(Element e) {
		String xpath = "";
		while(e.getParentElement()!=null) {
			e = e.getParentElement();
			xpath = "/"+e.getName()+xpath;
		}
		return xpath;
	}

	public static String getFullXPath(Element e, String xpath) {
		String fullxpath = getXPath(e);
		// A leading slash is added if missing. For c in a/b/c with "d", the result is "/a/b/d".
		if(!xpath.startsWith("/"))
			xpath = "/"+xpath;
		return fullxpath+xpath;
	}

	public static double getXpathDouble(Element wrap, String xpath, double defaultValue) {
		try {
			// Reads an attribute value, not element text. A missing attribute or unparsable number
			// returns the default.
			String s = getXPathAttributeValue(wrap, xpath);
			if(s==null) return defaultValue;
			return Double.parseDouble(s);
		} catch(Exception e) { return defaultValue; }
	}
	
}
