package com.nordelia.auriga.slp;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.net.DatagramPacket;

/**
 * Class representing an XID used in SLP packets as transaction IDs.
 */
public final class XID extends SLPBase {
	/**
	 * The counters are shared by all XIDs and are changed only through generateNewXID, which holds
	 * the class lock.
	 */
	private static byte lowCounter = Byte.MIN_VALUE;
	private static byte highCounter = Byte.MIN_VALUE;

	/* atributes */
	private final byte low;
	private final byte high;
	
	/**
	 * Just a private constructor.
	 * 
	 * @param lower The lower byte of the XID.
	 * @param higher The higher bute of the XID.
	 */
	private XID(final byte lower, final byte higher) {
		this.low = lower;
		this.high = higher;
	}
	
	/**
	 * Constructor, generating a XID from the given integer value. 
	 * 
	 * @param value The value to encode into the XID.
	 */
	public XID(final int value) {
		// Only the low 16 bits are kept. For example, 0x11170 (70000) gives high 0x11 and low
		// 0x70.
		this.low = (byte)value;
		this.high = (byte)(value >> Byte.SIZE); // must use bitwise 8 because in SLP XID is only 2 bytes
	}
	
	/**
	 * Increment the {@link #lowCounter}, or the {@link #highCounter} if the former is {@link Byte#MAX_VALUE} 
	 */
	private static void incrementCounter() {
		// The low counter runs from -128 to 127, then wraps to -128 and carries into the high
		// counter, so the sequence repeats after 65536 IDs.
		if (Byte.MAX_VALUE != lowCounter) {
			lowCounter++;
		} else {
			lowCounter = Byte.MIN_VALUE;
			
			if (Byte.MAX_VALUE != highCounter) {
				highCounter++;
			} else {
				highCounter = Byte.MIN_VALUE;
			}
			
		}
		
		if (0 == highCounter && (0 == lowCounter || 0xFF == lowCounter)) {
			// these values we skip as they are the initial XID sent to the mulicast group
			incrementCounter();
		}
	} 

	/**
	 * Generate a new unduplicated XID.
	 * 
	 * @return A new XID object.
	 */
	public synchronized static XID generateNewXID() {
		incrementCounter();
		// The first XID generated is high -128 and low -127, whose intValue is -32639.
		final XID result = new XID(lowCounter, highCounter);

		return result;
	}
	
	/**
	 * Factory method to generate a new XID from byte values.
	 * 
	 * @param low The lower byte of the XID.
	 * @param high The higher byte of the XID.
	 * @return The generated XID.
	 */
	public static XID valueOf(final byte low, final byte high) {
		final XID result = new XID(low, high);
		
		return result;
	}
	
	/**
	 * Generate a XID from a given packet.
	 * 
	 * @param data The valid SLP packet, where to detect the XID.
	 * @return The XID contained in the packet.
	 */
	public static XID valueOf(final DatagramPacket data) {
		Assert.notNull("Specify the packte data, for which to generate the XID!", Scope.INPUT, data);
		
		// Packets shorter than 12 bytes cannot reach bytes 10 and 11, so they yield XID 0.
		if (data.getLength() < 12) { // too short to contain an XID
			return new XID((byte)0, (byte)0);
		}
		
		// The high byte is read first, at offset 10, matching the order getByteArrayRepresentation
		// writes.
		final byte high = data.getData()[data.getOffset() + 10];
		final byte low  = data.getData()[data.getOffset() + 10 + 1];

		final XID result = XID.valueOf(low, high);
		
		return result;
	}
	
	/**
	 * Generate a XID from a given packet.
	 * 
	 * @param data The valid SLP packet, where to detect the XID.
	 * @return The XID contained in the packet.
	 */
	public static XID valueOf(final byte[] data) {
		Assert.notNull("Specify the packte data, for which to generate the XID!", Scope.INPUT, data);
		
		if (data.length < 12) { // too short to contain an XID
			return new XID((byte)0, (byte)0);
		}
		
		final byte high = data[10];
		final byte low  = data[11];

		final XID result = XID.valueOf(low, high);
		
		return result;
	}
	
	/**
	 * Returns the byte-representation of the XID.
	 * 
	 * @return The byte array containing this XID.
	 */
	public byte[] getByteArrayRepresentation() {
		final byte[] result = new byte[2];
		
		// High byte first, the order in which the XID appears on the wire.
		result[0] = this.high;
		result[1] = this.low;

		return result;
	}
	
	/**
	 * Getter for the integer representation of this XID.
	 * 
	 * @return The integer representation of this XID.
	 */
	public int intValue() {
		int result = 0;
		
		// high is sign-extended, so results range from -32768 to 32767. High 0x12 and low 0x34
		// give 4660, while high 0xFF and low 0xFF give -1, not 65535.
		result += (this.high << 8); // high to upper order byte
		result += 0x000000FF & this.low; // mask low and store it in lower order byte
		
		return result;
	}
	
	@Override
	public boolean equals(final Object other) {
		boolean result = false;
		
		// Two XIDs are equal exactly when both bytes match.
		if ((other instanceof XID) && (((XID)other).intValue() == this.intValue())) {
			result = true;
		}

		return result;
	}
	
	@Override
	public int hashCode() {
		// Equal XIDs have equal high and low bytes, so they also get equal hash codes.
		int result = 127*2*high + this.low;
		
		return result;
	}
}
