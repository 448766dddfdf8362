/*
 * Maps a runtime resource ID to its BaseResource instance.
 */
package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;

public interface ResourceResolver {

	BaseResource resolveResourceId(RuntimeID<Resource> newResourceId);

}
