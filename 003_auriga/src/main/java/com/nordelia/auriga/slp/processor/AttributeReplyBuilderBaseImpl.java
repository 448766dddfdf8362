/*
 * Builds attribute reply datagrams for one service URL. The header is written once at construction
 * into a byte template. Each getPacket call copies that template and appends a body whose
 * attribute list comes from the subclass's getAttributeList, so the list may differ from one call
 * to the next. It then patches the request's XID and the final length into the copy.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.XID;
import com.nordelia.auriga.slp.commons.SLPAttributeUtil;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class AttributeReplyBuilderBaseImpl extends ReplyPacketBuilder 
implements AttributeReplyBuilder {

	private static final Logger LOG = Logger.getLogger(AttributeReplyBuilderBaseImpl.class);
	private final String serviceURL;

	private byte[] packetTemplate;

	public AttributeReplyBuilderBaseImpl(final String url) {
		Assert.notEmpty("a valid URL must be provided.", Scope.INPUT, url);
		this.serviceURL = url;
		// The header template is built once here; later packets change only its XID and length
		// fields, through the patch calls in getPacket.
		initPacketTemplate();
	}

	protected final SLPFunction getSLFunctionToBuildPacketsFor() {
		return SLPFunction.AttrRply;
	}

	/**
	 * Body layout: two zero bytes of error code, the attribute list string, then one zero byte so
	 * that no attribute authentication blocks follow.
	 */
	protected final void writeSLPBody(final DataOutputStream dataOutput) 
	throws IOException {
		// error code
		writeZeros(dataOutput, 2);
		// attr list
		writeString(dataOutput, this.getAttributeList());
		// attr auth blocks
		writeZeros(dataOutput, 1);
	}

	@Override
	public final String getServiceURL() {
		LOG.debug("AttributeReplyBuilderBaseImpl#getServiceURL(" + this.serviceURL + ")");
		return this.serviceURL;
	}

	public abstract String getAttributeList();

	protected final void initPacketTemplate() {
		final ByteArrayOutputStream templateBaos = new ByteArrayOutputStream(1500);
		final DataOutputStream dataOutput = new DataOutputStream(templateBaos);

		try {
			this.writeSLPHeader(dataOutput);
		} catch (IOException e) {
			LOG.error("got unexpected IOException: " + e.getMessage(), e);
		}

		this.packetTemplate = templateBaos.toByteArray();
	}

	/**
	 * Appends the given attribute name and value to the result.
	 */
	protected void addAttribute(final StringBuffer result,
								final String attributeName,
								final Object attributeValue,
								final boolean startFresh) {
		SLPAttributeUtil.addAttribute(result, attributeName,
				attributeValue, startFresh);
	}


	

	@Override
	public final byte[] getPacket(final XID xid) {
		final ByteArrayOutputStream packetBaos = new ByteArrayOutputStream(1500);
		final DataOutputStream dataOutput = new DataOutputStream(packetBaos);

		try {
			// The template array itself is never modified, because patching happens on the fresh
			// array returned by toByteArray.
			dataOutput.write(this.packetTemplate);
			this.writeSLPBody(dataOutput);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}

		final byte[] result = packetBaos.toByteArray();
		this.patchXID(result, xid);
		this.patchLength(result);
		return result;
	}




}
