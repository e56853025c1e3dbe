package com.ibm.asn1;

/**
 * Stand-in for the tags of IBM's ASN.1 library (not served). A tag is its BER
 * identifier octet: class, constructed bit and a number below 31.
 */
public class ASN1Tag {

	public static int getTagNumber(int fiTag) {
		return fiTag & 0x1F;
	}
}
