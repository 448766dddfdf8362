package com.nordelia.auriga.slp;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;

import org.apache.log4j.Logger;

/**
 * Decoder for SLP packets. Stores information about the decoded header.
 * 
 */
public abstract class SLPDecoder {

	private static final Logger LOG = Logger.getLogger(SLPDecoder.class);

	/**
	 * The packet's backing array as returned by getData. All indexes are absolute positions within
	 * it.
	 */
	private final byte[] data;

	private final int dataLength;

	private final int end;

	private SLPFunction function = SLPFunction.UNKNOWN;

	private XID xid = XID.valueOf((byte) 0, (byte) 0);

	/**
	 * Starts at the packet offset on the version byte. After decodeHeader it always points at the
	 * last byte consumed, and every read starts at cursor + 1.
	 */
	private int cursor = 0;

	private String language = "";

	/**
	 * Specify incoming {@link DatagramPacket} which should be decoded.
	 * 
	 * @param datagram
	 *            packet for decoding. May not be <code>null</code>.
	 */

	public SLPDecoder(final DatagramPacket datagram) {
		Assert.notNull("Unable to send a null packet.", Scope.INPUT, datagram);
		this.data = datagram.getData();
		this.cursor = datagram.getOffset();
		this.dataLength = datagram.getLength();
		// An offset and length reaching past the backing array are rejected before end is
		// computed.
		if (this.cursor + this.dataLength > this.data.length) {
			throw new IndexOutOfBoundsException(
					"datagram packet contains invalid "
							+ "buffer.length, offset, dataLength combination");
		}
		this.end = this.cursor + this.dataLength;
	}

	private static void throwInvalidObjectException(final String message)
			throws InvalidObjectException {
		final InvalidObjectException ex = new InvalidObjectException(message);
		LOG.error("got InvalidObjectException: " + ex.getMessage(), ex);
		throw ex;
	}

	/**
	 * Decode the given datagram. Set {@link #getFunction()},
	 * {@link #getLanguage()} and {@link #getXid()} as requested.
	 * 
	 * @throws InvalidObjectException
	 *             if current datagram is null, less than sixteen byte or does
	 *             not contains a valid SLP-Header.
	 */

	public final void decodeHeader() throws InvalidObjectException {
		// Packets shorter than 16 bytes are rejected before any byte is read.
		if (null == this.data || this.dataLength < 16) {
			throwInvalidObjectException("no datagram to decode");
		}

		if (2 != this.data[this.cursor]) {
			throwInvalidObjectException("wrong slp version: "
					+ this.data[this.cursor] + " found, 2 was expected");
		}

		this.function = SLPFunction
				.getSLPFunctionForID(this.data[++this.cursor]);
		// Must equal the real datagram length. With the bytes 0x00 0x01 0x2C the value is 300.
		int dataLengthIn = this.data[++this.cursor] & 0x00ff;
		dataLengthIn <<= 16;
		dataLengthIn += this.data[++this.cursor] & 0x00ff;
		dataLengthIn <<= 8;
		dataLengthIn += this.data[++this.cursor] & 0x00ff;
		if (this.dataLength != dataLengthIn) {
			throwInvalidObjectException("invalid slp paket length: "
					+ dataLengthIn + " reported by header, but "
					+ this.dataLength + " in real");
		}

		// Moves from the last length byte (offset + 4) to offset + 10, the first XID byte.
		this.cursor += 6; // skip flags, ext-offset

		// The XID bytes at offset + 10 and + 11 go to XID.valueOf second byte first. The cursor
		// then rests on the second one.
		this.xid = XID.valueOf(this.data[this.cursor + 1], this.data[this.cursor]);
		this.cursor++;

		// After the language tag the cursor sits on the last header byte, where the body decoders
		// expect it.
		this.language = this.readString();
	}

	/**
	 * Prevent calling a decode method with an invalid function id.
	 * 
	 * @param id
	 *            the function id which should be specified. not
	 *            <code>null</code>
	 * @throws InvalidObjectException
	 *             if id does not match the current function id or the cursor
	 *             exceeds the datagram length.
	 */
	protected final void checkChunkDecode(final SLPFunction id) throws InvalidObjectException {
		// Rejects a body decode once the cursor is at or past end.
		if (this.end <= this.cursor) {
			SLPDecoder.throwInvalidObjectException("current cursor "
					+ "will exceed datagram length");
		}
		if (this.getFunction() != id) {
			throwInvalidObjectException("decodeChunk apply only to function "
					+ id + ", but " + this.getFunction() + " was found");
		}
	}

	/**
	 * Get the Decoded SLP Function.
	 * 
	 * @return the SLP function, default: {@link SLPFunction#UNKNOWN}
	 */

	public final SLPFunction getFunction() {
		return this.function;
	}

	/**
	 * Get the decoded XID (packet id).
	 * 
	 * @return the XID, default: an XID built from two zero bytes.
	 */

	public final XID getXid() {
		return this.xid;
	}

	/**
	 * Get the decoded SLP language content.
	 * 
	 * @return the language, default: an empty String.
	 */

	public final String getLanguage() {
		return this.language;
	}

	/**
	 * Decode 2 octets integer value following the current cursor. Leaves
	 * {@link #cursor} on the last octet read.
	 * 
	 * @return the decoded int, which lies within the a non-negative 2-octet
	 *         range.
	 * @throws IndexOutOfBoundsException
	 *             if the two octets exceed the current packet.
	 */

	protected final int readInt2() {
		// Both bytes must lie before end. With end 20, cursor 17 reads bytes 18 and 19, while
		// cursor 18 throws. This throws IndexOutOfBoundsException, so decode methods can fail with
		// either exception type.
		if (this.cursor + 2 >= this.end) {
			throw new IndexOutOfBoundsException(
					"error: 2 octet integer exceeds paket");
		}
		int result = this.data[++this.cursor] & 0x00ff;
		result <<= 8;
		result |= this.data[++this.cursor] & 0x00ff;
		return result;
	}

	/**
	 * Decode String following the current byte. Calls {@link #readInt2()} to
	 * get length of String.
	 * 
	 * @return the String, if length > 0 or an empty String on zero length.
	 * @throws InvalidObjectException
	 *             if length exceeds current packet
	 */
	protected final String readString() throws InvalidObjectException {
		final int length = this.readInt2();

		// The last string byte must lie before end. With end 20 and cursor 15, length 4 is
		// accepted and length 5 throws.
		if (length + this.cursor >= this.end) {
			throwInvalidObjectException("error: length of string exceed paket ("
					+ length + " bytes)");
		}
		// Bytes are converted with the platform default charset.
		final String result = new String(this.data, ++this.cursor, length);
		// For length 0 the pre-increment and the -1 cancel, so the cursor stays on the last length
		// byte.
		this.cursor += length - 1;

		return result;
	}

	protected final void skip(final int count) {
		// The new cursor must stay inside the packet. Negative counts are rejected, and skip(0)
		// leaves the cursor where it is.
		if (count < 0 || this.cursor + count >= this.end) {
			throw new IndexOutOfBoundsException("error: skipping " + count
					+ " bytes exceeds paket");
		}
		this.cursor += count;
	}

}
