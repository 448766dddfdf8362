package com.nordelia.auriga.requester.information;

/**
 * Fixed text values, which fromString matches without regard to case.
 */
public enum ServiceValue {
	PROTOCOL_HTTP("http"),
	PROTOCOL_HTTPS("https"),
	PROTOCOL_SOAP("soap"),
	
	INTERFACE_INTERN("Intern"),
	INTERFACE_EXTERN("Extern"),
	INTERFACE_LOCAL("Local"),
	INTERFACE_ALL("All"),
	
	INTERFACE_INTERN_EXTERN("intern/extern");
	
	private String value;
	
	private ServiceValue(final String valueIn) {
		value = valueIn;
	}
	
	public final String get() {
		return value;
	}
	
	/**
	 * determine a enum value, which have the same property.
	 * If input is null or no enum value matching the input string representation, null will be returned.<br/><br/>
	 * the comparison is case insensitive.
	 * @param input string representation of the searched enum value.
	 * @return an enum, which match the input string, or null.
	 */
	public static ServiceValue fromString(final String input) {
		// The first match wins, so "HTTPS" gives PROTOCOL_HTTPS. A null or unknown input gives
		// null.
		ServiceValue back = null;
		
		if (null != input) {
			ServiceValue[] values = ServiceValue.values();
			boolean found = false;
			
			for (int i = 0; i < values.length && !found; ++i) {
				if (values[i].get().equalsIgnoreCase(input)) {
					back = values[i];
					found = true;
				}
			}
		}
		return back;
	}
}
