/*
 * Builds the service type reply. For each non-empty configured URL it keeps the part before the
 * address as the service type. It writes all of these as one comma-separated list after a zero
 * error code. The URL array is copied on the way in and on the way out, so callers can't change
 * the list after construction.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.SLPFunction;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ServiceTypeReplyBuilder extends ReplyPacketBuilder {


	private static final Logger LOG = Logger.getLogger(ServiceTypeReplyBuilder.class);

	private final String[] serviceURLs;

	public ServiceTypeReplyBuilder(final String[] serviceURLsIn) {
		super();
		LOG.debug("ServiceTypeReplyBuilder.ServiceTypeReplyBuilder(" + Arrays.toString(serviceURLsIn) + ")");
		this.serviceURLs = serviceURLsIn.clone();
		this.initPacketTemplate();
	}

	@Override
	protected final SLPFunction getSLFunctionToBuildPacketsFor() {
		LOG.debug("ServiceTypeReplyBuilder.getSLFunctionToBuildPacketsFor()");
		return SLPFunction.SrvTypeRply;
	}

	@Override
	protected void writeSLPBody(final DataOutputStream dataOutput)
			throws IOException {
		LOG.debug("ServiceTypeReplyBuilder.writeSLPBody(stream)");
		writeZeros(dataOutput, 2); //error code
		final StringBuffer serviceTypes = new StringBuffer();

		for(final String url: this.serviceURLs) {
			if(!((null == url) || (url.length() == 0))) {
				final StringTokenizer tokenizer = new StringTokenizer(url, ":");
				int count = 0;
				while(tokenizer.hasMoreElements()) {
					count++;
					final String token = tokenizer.nextToken();
					if(token.startsWith("/")) {
						break;
					}
					if(count > 3) {
						break;
					}
					if(count > 1) {
						serviceTypes.append(':');
					}
					serviceTypes.append(token);
				}
				serviceTypes.append(',');
			}
		}
		this.writeString(dataOutput, serviceTypes.toString()); // service type list
	}

	public final String[] getServiceURLs() {
		return this.serviceURLs.clone();
	}

}
