/*
 * Contract for an owner of resources, with an ID, a name and reservation notices.
 */
package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;

public interface ResourceOwner {

	RuntimeID<ResourceOwner> getOwnerId();

	String getName();

	void notifyResourceReservation(RuntimeID<Resource> resourceId,
			Permission permission);

}
