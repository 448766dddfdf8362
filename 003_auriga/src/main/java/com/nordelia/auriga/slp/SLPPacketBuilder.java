package com.nordelia.auriga.slp;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This class implements templates for building SLP packets
 */
public abstract class SLPPacketBuilder extends SLPBase {
	/** Constant defining the byte offset, where the length encoding begins. */
	protected static final int SIZE_OFFSET = 2;
	
	/** Constant defining the byte offset, where the XID encoding begins. */
	protected static final int XID_OFFSET = 10;
	
	/** Constant representing an empty string. */
	protected static final String NOTHING = "";
	
	/** LOGGER object for logging. */
	private static final Logger LOG = Logger.getLogger(SLPPacketBuilder.class);
	
    /** Define the Language used in the SLP header. */
	private static final String LANGUAGE = "en"; 
	
	/** Template of the packet to create from. */
	private byte[] packetTemplate = null;
	
	/**
	 * Getter for the SLPFunction, this builder is implemented for.
	 * 
	 * @return The SLPFunction, this buidler is implemented for. 
	 */
	protected abstract SLPFunction getSLFunctionToBuildPacketsFor();

	/**
	 * Initialisin method to call after object (instance) construction.
	 */
	protected void initPacketTemplate() {
		// Writing into a ByteArrayOutputStream raises no IOException of its own. The catch exists
		// only because the DataOutputStream write methods declare it.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(byteStream);

        try {
			// The header must be written first, because SIZE_OFFSET and XID_OFFSET count from the
			// first byte of the packet.
			writeSLPHeader(stream);
	        writeSLPBody(stream);
        } catch (IOException e) {
        	LOG.error("got unexpected IOException: " + e.getMessage(), e);
		}
        
		byte[] result = byteStream.toByteArray();
		
		this.packetTemplate = result;
	}

	
	/**
	 * Build a packet from the template with the given XID and the actual packet length patched in.
	 * 
	 * @param xid
	 *            The XID to patch into the packet.
	 * @return The byte sequence encoding the packet following the SLP grammar as defined in the RFC.
	 */
	protected byte[] getPacket(final XID xid) {
		// Each packet is a copy, so patching the XID and length never changes the shared template.
		// initPacketTemplate must have run before this is called.
		byte[] result = this.packetTemplate.clone();
		
		patchXID(result, xid);
		patchLength(result);
		
		return result;
	}
	
	/**
	 * Generate the SLP header.
	 * It consists of(see RFC2608):
	 * 			0                   1                   2                   3
     * 			0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
     * 			+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 			|    Version    |  Function-ID  |         Length                |
     * 			+-+-+-+-+-+-+-+-++-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 			|O|F|R| resvd   |         Next Extension Offset                 |
     * 			+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 			|                Next Extension Offset(cont.)                   |
     * 			+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 			|                        XID                                    |
     * 			+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 			|      Language Tag Length      |    Language Tag     ...
     * 			+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 * 
	 * @param stream The stream, the SLP header should be written to.
	 * @exception IOException if writing to the stream gets somehow disturbed.  
	 */
	protected void writeSLPHeader(final DataOutputStream stream) throws IOException {
		Assert.notNull("Specify a stream, where to write the header.", Scope.INPUT, stream);
		
		// Header byte layout: version 0, function 1, length 2-4 (SIZE_OFFSET), flags 5-6, next
		// extension offset 7-9, XID 10-11 (XID_OFFSET), then the language tag.
		stream.write(2); // Version 2 as defined in RFC
		stream.write(getSLFunctionToBuildPacketsFor().getId()); 
		// This placeholder is overwritten by patchLength in every packet returned from getPacket.
		writeZeros(stream, 3); // 3 bytes containing the overall packet length, set to 0 because it needs  to be patched after the packet is formed ("Length")
		writeZeros(stream, 2); // Flags


		writeZeros(stream, 3); // "Next Extension Offset" as 24 bit int
		// This placeholder is overwritten by patchXID, so each copied packet carries its own
		// transaction ID.
		writeZeros(stream, 2); // "XID" i.e. the transaction-ID of the packet
		// Written as a two-byte length and then the bytes, so "en" becomes 00 02 'e' 'n' and the
		// header totals 16 bytes.
		writeString(stream, LANGUAGE);
	}

	
	/**
	 * Write a string to the packet preceded by its length.
	 * 
	 * @param stream The stream, the string should be written to.
	 * @param string THe string to write to the packet.
	 * @exception IOException if writing to the stream gets somehow disturbed.  
	 */
	protected void writeString(final DataOutputStream stream, final String string) throws IOException {
		Assert.notNull("Specify a stream, where to write the string.", Scope.INPUT, stream);
		Assert.notNull("Specify the string to write.", Scope.INPUT, string);
		
		// Uses the platform default charset. The length prefix counts bytes, not characters, and
		// writeShort keeps only the low 16 bits of it.
		byte[] stringBytes = string.getBytes();
		stream.writeShort(stringBytes.length); // length as two bytes
		stream.write(stringBytes);
	}
	
	/**
	 * Write the SLP body, i.e. the request for and the send answer from a service agent.
	 * 
	 * @param stream The stream, the SLP header should be written to.
	 * @exception IOException if writing to the stream gets somehow disturbed.  
	 */
	protected abstract void writeSLPBody(final DataOutputStream stream) throws IOException;
	
	/**
	 * Write the given number of zeros to the stream.
	 * 
	 * @param stream The stream the 0s should be written to.
	 * @param anzahl The number of 0s to write to the stream.
	 * @exception IOException if writing to the stream gets somehow disturbed.
	 */
	protected void writeZeros(final DataOutputStream stream, final int anzahl) throws IOException {
		// A count of zero or less writes nothing.
		for (int i = 1; i <= anzahl; i++) {
			stream.write(0);
		}
	}
	
	/**
	 * Patches entries within the given data properly, such that the given number gets encoded with 
	 * the data using the given digit size across some byte-places within the given data
	 *  begining at the given offset.
	 * 
	 * @param data The data to patch the given value into using the digits.
	 * @param value The value to encode within the given data.
	 * @param digits How many digits to use for encoding the value.
	 * @param offset The offset, where to start writneing the digits within the data.
	 */
	protected void patchMultiDigitNumber(final byte[] data, final int value, final int digits, final int offset) {
		/*
		 * How it works:
		 * -looping from the rightmost digit (byte) of the data, we always store the 
		 *  remainder of the number divided by 256 and continue with the quotient.
		 * -example (3 digits): 604612
		 *    #rightmost loop: 604612 % 256 = 196, 604612 / 256 = 2361
		 *    #next loop:      2361 % 256 = 57,    2361 / 256 = 9
		 *    #final loop:     9 % 256 = 9,        9 / 256 = 0
		 * Only the lower bytes get encoded; an error is raised if the remainder
		 * left after the loop is not 0, i.e. the number does not fit.
		 */
		int processedNumber = value;
		
		int byteDimension = 256; // as we encode bytes  0xFF = 255 = 256 - 1
		
		// Digits are filled from offset + digits - 1 down to offset, highest order first. For
		// example, 20 in 3 digits becomes 0x00 0x00 0x14. The bytes are stored before the overflow
		// check runs.
		for (int i = digits - 1; 0 <= i; i--) { 
			data[offset + i] = (byte)(processedNumber % byteDimension);
			
			processedNumber /= byteDimension;
		}
		
		/*
		 * The number got lapped, throw an exception:
		 */
		if (0 != processedNumber) {
			final String message = "Unable to encode the number " + value + " with " + digits + " digits.";
			
			LOG.info(message);
			
			throw new IllegalStateException(message);
		}
	}
	
	/**
	 * Write the length of the packet to the {@link #SIZE_OFFSET}.
	 * 
	 * @param resultData The data representing the packet, whose size should get written.
	 */
	protected void patchLength(final byte[] resultData) {
		// The length covers the whole packet, header included. Three bytes hold values up to
		// 16,777,215.
		patchMultiDigitNumber(resultData, resultData.length, 3, SIZE_OFFSET);
	}
	
	/**
	 * Write the XID of the packet to the {@link #XID_OFFSET}.
	 * 
	 * @param resultData The data representing the packet, whichh XID should get patched.
	 * @param xid The XID to patch into the header of the already created packet.
	 */
	protected void patchXID(final byte[] resultData, final XID xid) {
		// The high byte goes to offset 10 and the low byte to offset 11, the same order
		// XID.valueOf reads them back.
		Assert.notNull("patchXID(...) requires parameters being not null.", Scope.INPUT, resultData, xid);
		
		byte[] xidBytes = xid.getByteArrayRepresentation();
		resultData[XID_OFFSET] = xidBytes[0]; // byte0 as the highest order XID byte
		resultData[XID_OFFSET + 1] = xidBytes[1]; // byte 1 as the lowest order
	}
}
