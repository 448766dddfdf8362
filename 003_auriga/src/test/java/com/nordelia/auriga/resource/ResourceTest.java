/*
 * Tests the resource layer. A BaseResource hands out at most its count of Permissions and takes
 * each one back only once. ResourceManagerImpl resolves IDs through a map lookup, allocates
 * resources to owners, tells each owner of its Permission, and frees all of an owner's resources
 * at once. ProcessorImpl lets a command allocate a resource for its process; the Permission is
 * recorded in the process context and freed when the process ends.
 */
package com.nordelia.auriga.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.processor.DefaultProcessContext;
import com.nordelia.auriga.processor.ProcessContext;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.auriga.processor.Processor;
import com.nordelia.auriga.processor.impl.ProcessorImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ResourceTest {

	/**
	 * Every resource built by resource() is registered here, so resources::get serves as the
	 * resolver from ID to resource in the manager and processor tests.
	 */
	private final Map<RuntimeID<Resource>, BaseResource> resources = new HashMap<RuntimeID<Resource>, BaseResource>();

	private BaseResource resource(final int users) {
		// An empty anonymous subclass is enough to build a BaseResource with the given count of
		// users.
		BaseResource resource = new BaseResource(users) {
		};
		resources.put(resource.getResourceId(), resource);
		return resource;
	}

	/** An owner that keeps the permissions it is told of. */
	private static final class Owner implements ResourceOwner {
		private final RuntimeID<ResourceOwner> id = RuntimeID.createID("owner");

		private final Map<RuntimeID<Resource>, Permission> permissions = new HashMap<RuntimeID<Resource>, Permission>();

		public RuntimeID<ResourceOwner> getOwnerId() {
			return id;
		}

		public String getName() {
			return id.toString();
		}

		/**
		 * Keeps the permission for each resource, so the test can count what the manager reported.
		 */
		public void notifyResourceReservation(final RuntimeID<Resource> resourceId, final Permission permission) {
			permissions.put(resourceId, permission);
		}
	}

	@Test
	public void baseResourceGrantsItsCountOfPermissionsAndFreesEachOnce() {
		BaseResource resource = resource(2);
		Permission first = resource.allocateResourceOrNull();
		assertNotNull(first);
		assertNotNull(resource.allocateResource());
		// Both permissions are out, so a third request gives null.
		assertNull(resource.allocateResourceOrNull());
		assertTrue(resource.freeResource(first));
		// A permission frees only once: the second free returns false, and the freed slot can be
		// taken again.
		assertFalse(resource.freeResource(first));
		assertNotNull(resource.allocateResourceOrNull());
	}

	@Test
	public void managerAllocatesByIdTellsTheOwnerAndFreesAllOfAnOwner() {
		BaseResource printer = resource(1);
		BaseResource scanner = resource(1);
		ResourceManager manager = new ResourceManagerImpl(resources::get);
		Owner owner = new Owner();
		Owner other = new Owner();
		assertSame(printer, manager.allocateResourceOrNull(printer.getResourceId(), owner));
		assertSame(scanner, manager.allocateResource(scanner.getResourceId(), owner));
		assertEquals(2, owner.permissions.size());
		// The printer's single slot is held by owner, so other gets null.
		assertNull(manager.allocateResourceOrNull(printer.getResourceId(), other));
		// One call frees every resource that owner holds, after which other gets both.
		manager.freeResources(owner);
		assertSame(printer, manager.allocateResourceOrNull(printer.getResourceId(), other));
		assertSame(scanner, manager.allocateResourceOrNull(scanner.getResourceId(), other));
	}

	@Test
	public void processAllocatesThroughTheProcessorUntilItEnds() throws Exception {
		final BaseResource printer = resource(1);
		final Processor processor = ProcessorImpl.getInstance();
		processor.setResourceResolver(resources::get);
		try {
			// The resolver may be set only once, so a second call throws IllegalStateException.
			processor.setResourceResolver(resources::get);
			fail("a second resolver was taken");
		} catch (IllegalStateException e) {
			// expected
		}
		final AtomicReference<Resource> allocated = new AtomicReference<Resource>();
		final AtomicReference<Permission> recorded = new AtomicReference<Permission>();
		final Command use = new Command() {
			public void execute(final ProcessContext<?, ?> context) {
				// The allocation goes through the processor with the context's process ID, and the
				// context then holds the Permission for that resource.
				allocated.set(processor.allocateResource(printer.getResourceId(), context.getProcessID()));
				recorded.set(context.getPermissionOrNull(printer.getResourceId()));
			}

			public void rollBack(final ProcessContext<?, ?> context) {
			}
		};
		final ProcessContext<String, String> context = new DefaultProcessContext<String, String>();
		processor.executeSynchronously(new ProcessControl() {
			public Command[] getCommands() {
				return new Command[] {use};
			}

			public ProcessContext<?, ?> getProcessContext() {
				return context;
			}

			public long getTimeout() {
				return 0;
			}
		});
		assertSame(printer, allocated.get());
		assertNotNull(recorded.get());
		// The printer has one slot, so getting a permission now shows the process released it when
		// it ended.
		assertNotNull(printer.allocateResourceOrNull());
	}
}
