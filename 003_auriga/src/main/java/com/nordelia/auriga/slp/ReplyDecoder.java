package com.nordelia.auriga.slp;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Decodes reply bodies. decodeHeader must run first, because checkChunkDecode compares the decoded
 * function, which is UNKNOWN until then.
 */
public class ReplyDecoder extends SLPDecoder {
	private static final Logger LOG = Logger.getLogger(ReplyDecoder.class);

	private static final String EXCP_MSG = "slp datagram reports error code: ";

	/**
	 * Specify incoming {@link DatagramPacket} which should be decoded.
	 * 
	 * @param datagram
	 *            packet for decoding. May not be <code>null</code>.
	 */

	public ReplyDecoder(final DatagramPacket datagram) {
		super(datagram);
	}

	/**
	 * Logs with the stack trace before throwing, so every decoding failure shows up in the log.
	 */
	private static void throwInvalidObjectException(final String message)
			throws InvalidObjectException {
		final InvalidObjectException ex = new InvalidObjectException(message);
		LOG.error("got unexpected InvalidObjectException: " + ex.getMessage(),
				ex);
		throw ex;
	}

	/**
	 * Decode an AttributeRply.
	 * 
	 * @return the found attribute chunk, but never <code>null</code>.
	 * 
	 * @throws InvalidObjectException
	 *             if purpose packet does not contain an Attribute Reply or
	 *             the reported error code was not 0.
	 */
	public final String decodeAttributeChunk() throws InvalidObjectException {
		super.checkChunkDecode(SLPFunction.AttrRply);
		// The error code is the first body field. Any nonzero value stops decoding before the
		// string is read.
		final int errorCode = readInt2();
		if (0 != errorCode) {
			throwInvalidObjectException(EXCP_MSG + errorCode);
		}

		return readString();
	}

	/**
	 * Convert an attribute chunk to {@link Properties}.
	 * 
	 * @param attributeChunk
	 *            A RFC2614 Attribute Chunk as String.
	 * @return a Properties instance, which may be empty.
	 * @throws InvalidObjectException
	 *             if attributeChunk does contain invalid content.
	 */

	public final Properties extractAttributes(final String attributeChunk)
			throws InvalidObjectException {

		final Properties attributes = new Properties();
		// Splitting on both parentheses yields the entries and the separators between them:
		// "(a=1),(b=2)" gives "a=1", "," and "b=2".
		final StringTokenizer tokenizer = new StringTokenizer(attributeChunk,
				"()");
		// One buffer is shared by every key and value. It is cleared after each decode, because
		// decodeEscapes appends to it and returns its whole content.
		final StringBuilder buffer = new StringBuilder();

		while (tokenizer.hasMoreElements()) {
			final String entry = tokenizer.nextToken().trim();
			// Skips empty tokens and the lone commas between parenthesised entries.
			if (0 != entry.length() && (1 != entry.length() || !",".equals(entry))) {

				int pos = entry.indexOf('=');
				// Rejects entries without '=' and entries starting with it, since the key would be
				// empty.
				if (pos < 1) {
					throwInvalidObjectException("invalid attribute found: "
							+ entry);
				}

				final String key = decodeEscapes(buffer,
						entry.substring(0, pos)).trim();
				buffer.delete(0, buffer.length());

				// Steps past '='. A value may be empty, as in "a=".
				pos++;
				final String value = decodeEscapes(buffer, entry
						.substring(pos)).trim();
				buffer.delete(0, buffer.length());

				// For a repeated key, the last value wins.
				attributes.setProperty(key, value);
			}
		}

		return attributes;
	}

	/**
	 * Create a String object with all escaped content retranslated back to its
	 * literal value.
	 * 
	 * @param buffer
	 *            used buffer, never <code>null</code>
	 * @param encoded
	 *            the escaped string. Returned unchanged if it is
	 *            <code>null</code> or empty.
	 * @return a human readable String.
	 * @throws InvalidObjectException
	 *             if an invalid encoding was found.
	 */

	protected String decodeEscapes(final StringBuilder buffer,
			final String encoded) throws InvalidObjectException {

		if (null == encoded || 0 == encoded.length()) {
			return encoded;
		}

		// Each backslash must be followed by two hex digits, which become one char: `a\41b` gives
		// "aAb".
		int oldPos = 0;
		boolean finished;
		do {
			int newPos = encoded.indexOf('\\', oldPos);
			finished = 0 > newPos;
			if (!finished) {
				// Copies the literal text between the previous escape and this backslash.
				buffer.append(encoded.substring(oldPos, newPos));
				int currentNumber = readSingleHex(encoded, ++newPos) << 4;
				currentNumber += readSingleHex(encoded, ++newPos);
				buffer.append((char) currentNumber);
				oldPos = ++newPos;
			}
		} while (!finished);

		buffer.append(encoded.substring(oldPos));

		// The whole buffer is returned, so callers must pass it in empty.
		return buffer.toString();
	}

	/**
	 * Map a single hexadecimal digit to its integer decimal value.
	 * 
	 * @param encoded
	 *            hex encoded String to read.
	 * @param pos
	 *            from which position should be read.
	 * @return Number between 0 and 15 representing the digit.
	 * @throws InvalidObjectException
	 *             if pos does point to a not valid digit
	 */

	protected int readSingleHex(final String encoded, final int pos)
			throws InvalidObjectException {
		String digit = "";
		try {
			// A position past the end is reported as InvalidObjectException, not
			// IndexOutOfBoundsException.
			digit = encoded.substring(pos, pos + 1).toUpperCase(
					Locale.getDefault());
		} catch (final IndexOutOfBoundsException e) {
			throwInvalidObjectException(e.getMessage());
		}
		final int hex;
		// Lowercase letters count after uppercasing. Other characters give values outside 0 to 15,
		// as 'G' gives 16, and are rejected below.
		if (Character.isDigit(digit.charAt(0))) {
			hex = digit.charAt(0) - '0';
		} else {
			hex = digit.toUpperCase(Locale.getDefault()).charAt(0) - 'A' + 10;
		}

		if (0 > hex || hex > 0x000F) {
			throwInvalidObjectException("invalid encoding in attributes found in '"
					+ encoded + "' at position " + pos);
		}

		return hex;
	}

	/**
	 * Decode a Service Type Reply.
	 * 
	 * @return the list of all available service types as a single String.
	 * @throws InvalidObjectException
	 *             if current datagram is not an SrvTypeReply or the decoding
	 *             process did not success.
	 */

	public final String decodeServiceList() throws InvalidObjectException {
		super.checkChunkDecode(SLPFunction.SrvTypeRply);

		final int errorCode = readInt2();
		if (0 != errorCode) {
			throwInvalidObjectException(EXCP_MSG + errorCode);
		}

		// The service type list is returned as one undivided string.
		return readString();
	}

	/**
	 * Decode a Service Reply.
	 * 
	 * @return A String array with services url
	 * @throws InvalidObjectException
	 *             if current datagram is not an {@link SLPFunction#SrvRply} or
	 *             the decoding process did not success.
	 */
	public final String[] decodeUrlList() throws InvalidObjectException {
		super.checkChunkDecode(SLPFunction.SrvRply);

		final int errorCode = readInt2();
		if (0 != errorCode) {
			throwInvalidObjectException(EXCP_MSG + errorCode);
		}

		// A count of 0 gives an empty array.
		final int count = readInt2();
		final String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			// Each URL entry has a reserved byte and a 2-octet lifetime before the URL string and
			// a one-byte authentication count after it.
			skip(3);
			result[i] = readString();
			skip(1);
		}

		return result;
	}

}
