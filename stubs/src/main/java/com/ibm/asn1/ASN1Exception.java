package com.ibm.asn1;

/**
 * Stand-in for the exception of IBM's ASN.1 library (not served): BER that
 * can't be decoded.
 */
public class ASN1Exception extends Exception {

	public ASN1Exception(String fsMessage) {
		super(fsMessage);
	}
}
