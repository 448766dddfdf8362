package com.nordelia.auriga.slp.commons;

/**
 * Constants used for SLP-attribute parsing.
 */
public final class SLPAttributeUtil {

	/**
	 * Constants used for SLP-attribute parsing.
	 */
	public static final String STR_COMMA = ",";
	/**
	 * STR_COMMA and ATTRIBUTE_SEPERATOR hold the same string.
	 */
	public static final String OPEN_ATTRIBUTE = "(";
	public static final String CLOSE_ATTRIBUTE = ")";
	public static final String ATTRIBUTE_SEPERATOR = ",";
	public static final String ASSIGN = "=";
	public static final String OPEN_ENUM = "[";
	public static final String CLOSE_ENUM = "]";
	public static final String ENUM_ITEM_SEPERATOR = ";";

	/**
	 * Hide constructor.
	 */
	private SLPAttributeUtil() {}


	/**
	 * Add an attribute to a string.
	 * @param result string to add the attribute to
	 * @param key key
	 * @param value value
	 * @param delimiter use delmiter (i.e. , )
	 * @return stringbuffer with added key-value-pair
	 * @throws IllegalArgumentException - if at least one of the params is null or empty
	 */
	public static StringBuffer addAttribute(final StringBuffer result, final String key, final Object value, final boolean delimiter)
	throws IllegalArgumentException {
		// Only the key is checked for emptiness. An empty value string is accepted, and
		// value.toString() is written as it is.
		if (null == result || null == key || null == value || 0 == key.length()) {
			throw new IllegalArgumentException("At least one of the parameter used was null or empty.");
		}
		// Pass false for the first attribute. For example, key "State", value "idle" and true
		// append ",(State=idle)".
		if (delimiter) {
			result.append(SLPAttributeUtil.ATTRIBUTE_SEPERATOR);
		}
		result.append(SLPAttributeUtil.OPEN_ATTRIBUTE);
		result.append(key);
		result.append(SLPAttributeUtil.ASSIGN);
		result.append(value.toString());
		result.append(SLPAttributeUtil.CLOSE_ATTRIBUTE);
		return result;
	}

}
