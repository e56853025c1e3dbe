package com.ibm.asn1;

/**
 * Stand-in for the BER decoder of IBM's ASN.1 library (not served): decodes
 * definite-length BER from a byte array, one element after the other. Tags
 * are identifier octets, as ASN1Tag says.
 */
public class BERDecoder {

	private static final int SEQUENCE = 0x30;
	private static final int INTEGER = 0x02;
	private static final int ENUMERATED = 0x0A;
	private static final int CONTEXT_CLASS = 0x80;

	private byte[] mbData;

	private int miPos = 0;

	public BERDecoder(byte[] fbData) {
		mbData = fbData;
	}

	/**
	 * Reads the start of a SEQUENCE.
	 *
	 * @return where the sequence ends, for endOf
	 */
	public int decodeSequence() throws ASN1Exception {
		readTag(SEQUENCE);
		return readLength();
	}

	/**
	 * Looks at the next element, which must have a context-specific tag with
	 * one of the given numbers.
	 *
	 * @return its tag; the element itself is not read
	 */
	public int decodeChoice(int[] fiTagNumbers) throws ASN1Exception {
		int liTag = peek();
		for (int liNumber : fiTagNumbers) {
			if ((liTag & 0xC0) == CONTEXT_CLASS && ASN1Tag.getTagNumber(liTag) == liNumber) {
				return liTag;
			}
		}
		throw new ASN1Exception("Tag 0x" + Integer.toHexString(liTag) + " at offset " + miPos
				+ " is none of the choices.");
	}

	/**
	 * Reads the start of an explicitly tagged element: the element inside comes next.
	 *
	 * @return where the tagged element ends, for endOf
	 */
	public int decodeExplicit(int fiTag) throws ASN1Exception {
		readTag(fiTag);
		return readLength();
	}

	public int decodeEnumeration() throws ASN1Exception {
		readTag(ENUMERATED);
		return readIntegerContent();
	}

	public int decodeIntegerAsInt() throws ASN1Exception {
		readTag(INTEGER);
		return readIntegerContent();
	}

	/**
	 * Tells whether everything up to an end that decodeSequence or decodeExplicit answered is read.
	 */
	public boolean endOf(int fiEnd) throws ASN1Exception {
		if (miPos > fiEnd) {
			throw new ASN1Exception("Read past the end of the element at offset " + fiEnd + ".");
		}
		return miPos == fiEnd;
	}

	private int peek() throws ASN1Exception {
		if (miPos >= mbData.length) {
			throw new ASN1Exception("No element at offset " + miPos + ".");
		}
		return mbData[miPos] & 0xFF;
	}

	private int next() throws ASN1Exception {
		int liOctet = peek();
		miPos++;
		return liOctet;
	}

	private void readTag(int fiExpected) throws ASN1Exception {
		int liTag = next();
		if (liTag != fiExpected) {
			throw new ASN1Exception("Tag 0x" + Integer.toHexString(liTag) + " at offset " + (miPos - 1)
					+ " where 0x" + Integer.toHexString(fiExpected) + " was expected.");
		}
	}

	/**
	 * Reads a definite length, short or long form.
	 *
	 * @return where the content ends
	 */
	private int readLength() throws ASN1Exception {
		int liLength = next();
		if (liLength > 0x80 && liLength <= 0x84) {
			int liOctets = liLength & 0x7F;
			liLength = 0;
			for (int liIdx = 0; liIdx < liOctets; liIdx++) {
				liLength = (liLength << 8) | next();
			}
		} else if (liLength >= 0x80) {
			throw new ASN1Exception("Unsupported length octet 0x" + Integer.toHexString(liLength) + ".");
		}
		if (liLength < 0 || liLength > mbData.length - miPos) {
			throw new ASN1Exception("Length " + liLength + " at offset " + miPos + " runs past the data.");
		}
		return miPos + liLength;
	}

	private int readIntegerContent() throws ASN1Exception {
		int liEnd = readLength();
		if (liEnd == miPos || liEnd - miPos > 4) {
			throw new ASN1Exception("An integer of " + (liEnd - miPos) + " octets does not fit an int.");
		}
		int liValue = (byte) next();
		while (miPos < liEnd) {
			liValue = (liValue << 8) | next();
		}
		return liValue;
	}
}
