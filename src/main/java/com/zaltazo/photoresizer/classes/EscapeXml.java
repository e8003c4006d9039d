package com.zaltazo.photoresizer.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Escapes and unescapes only the five built-in XML entities and numeric character references.
 */
public class EscapeXml {
    /**
     * Array containing the literal escapes for XML, indexed by character.
     */
    private static final String[] ESCAPES=new String['>' + 1];
    static {
        ESCAPES['<'          ]="&lt;";
        ESCAPES['>'          ]="&gt;";
        ESCAPES['&'          ]="&amp;";
        ESCAPES['\''         ]="&#039;";
        ESCAPES['\"'         ]="&quot;";

        ESCAPES['\''         ]="&apos;";	// overrides the entry above
    }

	static private String getEscape(char ch)
	{
		// Characters past the table have no escape and are copied unchanged.
		return (ch<ESCAPES.length ? ESCAPES[ch] : null);
	}

	/**
	 * <p>
	 * Escapes the characters in a <code>String</code> using XML entities.
	 * </p>
	 * 
	 * <p>
	 * For example: <tt>"bread" &amp; "butter"</tt> => <tt>&amp;quot;bread&amp;quot; &amp;amp;
	 * &amp;quot;butter&amp;quot;</tt>.
	 * </p>
	 * 
	 * <p>
	 * Supports only the basic XML entities (gt, lt, amp, quot, apos).
	 * </p>
	 * 
	 * @param str
	 *            the <code>String</code> to escape
	 */
	public static String escape(String str)
	{
		int escLen=0;

		// determine how long the return string needs to be
		for(int i=0; i<str.length(); i++)
		{
			final String esc=getEscape(str.charAt(i));
			if (null!=esc)
				escLen+=esc.length();
			else
				escLen++; // char length in escape string
		}

		// Each escape is longer than one character, so an unchanged length means nothing was
		// escaped.
		if (escLen==str.length())
		{	// if no escape sequences used, return the original str
			return str;
		}

		final StringBuilder strOut=new StringBuilder(escLen);

		for(int inIdx=0; inIdx<str.length(); inIdx++)
		{
			char ch=str.charAt(inIdx);
			final String esc=getEscape(ch);
			if (null!=esc)
				strOut.append(esc);
			else
				strOut.append(ch);
		}

		return(strOut.toString());
	}

	/**
	 * <p>
	 * Unescapes XML entities.
	 * </p>
	 * 
	 * @param str
	 *            the <code>String</code> to unescape
	 * @return a new unescaped <code>String</code>
	 */
	public static String unescapeXML(String str)
	{
		// Group 1 is the optional '#', group 2 is the name or number before ';'.
		final Pattern p=Pattern.compile("&(#?)([^;]+);");
		final StringBuffer buf=new StringBuffer(str.length());

		final Matcher m=p.matcher(str);
		Map<String, String> entities=null; // lazy-load this map
		while (m.find())
		{
			String code=m.group(2);
			String numberSign=m.group(1);
			String replacement;

			// A numeric reference is decimal, or hexadecimal after an "x" as in "&#x41;".
			if ((null!=numberSign)&&(numberSign.length()>0))
				replacement=new String(Character.toChars(code.startsWith("x") ? Integer.parseInt(code.substring(1), 16) : Integer.parseInt(code)));
			else
			{
				if (null==entities)
					entities=buildBuiltinXMLEntityMap();
				replacement=entities.get(code);
				// Unknown entity names are put back unchanged, for example "&nbsp;" stays
				// "&nbsp;".
				if (null==replacement)
					replacement="&"+code+";";
			}

			// quoteReplacement stops '$' and '\' in the replacement from being read as group
			// references.
			m.appendReplacement(buf, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(buf);
		return buf.toString();
	}

	/** Create a map of the 5 entities for XML */
	private static Map<String, String> buildBuiltinXMLEntityMap()
	{
		Map<String, String> entities=new HashMap<String, String>(10);
		entities.put("lt", "<");
		entities.put("gt", ">");
		entities.put("amp", "&");
		entities.put("apos", "'");
		entities.put("quot", "\"");
		return entities;
	}

}
