/*
 * Builds SLP packets with the project's builders and reads them back through ReplyDecoder without
 * any socket. decodeHeader is called first and throws InvalidObjectException for a header it
 * refuses. A non-zero error code gets past the header and is refused only when the attribute chunk
 * is read.
 */
package com.nordelia.auriga.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nordelia.auriga.slp.processor.AttributeReplyBuilderBaseImpl;
import com.nordelia.auriga.slp.processor.ServiceTypeRequestBuilder;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** Rules of the SLP packet codec. */
public class CodecTest {

	private static ReplyDecoder decoder(final byte[] data) {
		return new ReplyDecoder(new DatagramPacket(data, data.length));
	}

	private static void assertRejected(final byte[] data) {
		try {
			decoder(data).decodeHeader();
			fail("accepted a bad header");
		} catch (InvalidObjectException e) {
			// expected
		}
	}

	@Test
	public void headerDecodingRejectsShortPacketsOtherVersionsAndWrongLengths() throws Exception {
		XID xid = XID.generateNewXID();
		byte[] good = new ServiceTypeRequestBuilder().getPacket(xid);
		ReplyDecoder decoder = decoder(good);
		decoder.decodeHeader();
		assertEquals(SLPFunction.SrvTypeRqst, decoder.getFunction());
		assertEquals(xid, decoder.getXid());
		assertEquals("en", decoder.getLanguage());

		// A 15-byte copy ends inside the header, which is 16 bytes long with the language tag
		// "en".
		assertRejected(Arrays.copyOf(good, 15));
		byte[] version = good.clone();
		// Byte 0 is the version field.
		version[0] = 1;
		assertRejected(version);
		byte[] length = good.clone();
		// Raising the low byte of the 3-byte length field makes the declared length one more than
		// the number of bytes received.
		length[4]++;
		assertRejected(length);
	}

	@Test
	public void attributesAreUnescapedAndEntriesWithoutValueRejected() throws Exception {
		// extractAttributes works on the string alone, so an empty packet is enough; the backslash
		// escape is turned into the character it encodes.
		Properties attributes = decoder(new byte[0]).extractAttributes("(a=1),(b=x\\41y)");
		assertEquals("1", attributes.getProperty("a"));
		assertEquals("xAy", attributes.getProperty("b"));
		assertEquals(2, attributes.size());
		try {
			decoder(new byte[0]).extractAttributes("(a=1),(b)");
			fail("accepted an entry without =");
		} catch (InvalidObjectException e) {
			// expected
		}
	}

	/** An attribute reply with the given error code. */
	private static final class ErrorReply extends AttributeReplyBuilderBaseImpl {
		ErrorReply() {
			super("service:x://host");
		}

		@Override
		public String getAttributeList() {
			return "(a=1)";
		}

		/**
		 * Overwrites the 2-byte error code at offset 16, just after the 16-byte header. A code
		 * above 65535 makes patchMultiDigitNumber throw IllegalStateException.
		 */
		byte[] withErrorCode(final int code) {
			byte[] packet = getPacket(XID.generateNewXID());
			patchMultiDigitNumber(packet, code, 2, 16);
			return packet;
		}
	}

	@Test
	public void nonZeroErrorCodeIsRefused() throws Exception {
		ReplyDecoder ok = decoder(new ErrorReply().withErrorCode(0));
		ok.decodeHeader();
		assertEquals("(a=1)", ok.decodeAttributeChunk());
		ReplyDecoder failed = decoder(new ErrorReply().withErrorCode(3));
		failed.decodeHeader();
		try {
			failed.decodeAttributeChunk();
			fail("accepted error code 3");
		} catch (InvalidObjectException e) {
			// expected
		}
	}

	@Test
	public void xidSurvivesABuiltPacketAndTooLargeNumbersAreRefused() {
		// A fixed XID lets the round trip be checked by value, because XID.valueOf reads it back
		// from the packet bytes.
		XID xid = new XID(0x1234);
		byte[] packet = new ServiceTypeRequestBuilder().getPacket(xid);
		assertEquals(xid, XID.valueOf(packet));
		assertEquals(0x1234, XID.valueOf(packet).intValue());
		try {
			new ErrorReply().withErrorCode(0x10000);
			fail("encoded 65536 in 2 bytes");
		} catch (IllegalStateException e) {
			// expected
		}
	}
}
