/*
 * Adds to the service information two string maps, one holding local and one holding remote
 * information.
 */
package com.nordelia.auriga.requester.information;

import java.util.Map;

public interface MappedInformation extends ServiceInformation {
	
	Map<String, String> getLocalInformation();
	
	Map<String, String> getRemoteInformation();
}
