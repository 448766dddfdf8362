package com.nordelia.auriga.slp;

/**
 * Enumeration containing all SLP function id's.
 * SLP functions are defined in <a href="http://www.ietf.org/rfc/rfc2608.txt">RFC2608</a> 
 *
 */
public enum SLPFunction {
    /**
     * Each constant's number is the one-byte function id found in the SLP message header.
     */
    SrvReq(1),
    SrvRply(2),
    SrvReg(3),
    SrvDereg(4),
    SrvAck(5),
    AttrRqst(6),
    AttrRply(7),
    DAAdvert(8),
    SrvTypeRqst(9),
    SrvTypeRply(10),
    SAAdvert(11),
    /**
     * Holds the unknown SLPFunction type
     */
    UNKNOWN(0);
    /**
     * Cached because values() returns a new array on every call.
     */
    private static final SLPFunction[] VALUES = values();
    private byte id;
    SLPFunction(final int idIn){
        // Every id used here fits into a byte without changing its value.
        id = (byte)idIn;
    }
    /**
     * Get the ID of this SLPFunction type
     * @return byte
     */
    public byte getId(){
        return id;
    }
    /**
     * retrieve the appropriate SLPFunction
     *  for the specified ID
     * @param id byte
     * @return SLPFunction | UNKNOWN
     */
    public static SLPFunction getSLPFunctionForID(final byte id){
        // Any unmatched id gives UNKNOWN, as does id 0.
        SLPFunction result = UNKNOWN;
        for(final SLPFunction current : VALUES){
            if(current.getId() == id){
                result = current;
                break;
            }
        }
        return result;
    }
}
