/*
 * A 128-bit identifier held as two longs. myRandomNumber is fixed for each JVM: the local host's
 * IPv4 address, plus the low 32 bits of the class-load time shifted into the high half.
 * mySequenceNumber is a counter seeded from that same time. The text form lists bytes 15 down to 0
 * as 32 uppercase hex digits in 8-4-4-4-12 groups. Bytes 15 to 8 come from the sequence and bytes
 * 7 to 0 from the random half. parse reverses this form, and a URI form adds a "guid:" scheme
 * prefix.
 */
package motive.java.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import motive.java.lang.Exceptions;

/**
 * Class representing a <i>global unique identifier</i>.
 */
public final class GUID implements Serializable {
	private static final int     STRING_LENGTH          = 36;
	private static final int     BYTE_LENGTH            = 16;

	private static long          ourSequenceNumber     = System.currentTimeMillis();
	/**
	 * The address fills the low 32 bits, and the startup millis fill the high 32 bits.
	 */
	private static final long    ourRandomNumber       = 
			localHostAddress() + ((ourSequenceNumber & 0xFFFFFFFFL) << 32);

	private long                  mySequenceNumber;
	private long                  myRandomNumber;

	public GUID() {
		myRandomNumber = ourRandomNumber;
		synchronized (GUID.class) {
			// The pre-increment runs under the class lock, so GUIDs built at the same time get
			// distinct sequence values.
			mySequenceNumber = ++ourSequenceNumber;
		}
	}

	public GUID(String s) {
		parse(s);
	}

	public GUID(URI uri) {
		if (!"guid".equals(uri.getScheme()))
			throw new RuntimeException("invalid URI scheme: "+uri.getScheme()+
				                         ", expected 'guid' scheme");
		// Accepts exactly what toURI produces, so a GUID survives a round trip through its URI.
		parse(uri.getSchemeSpecificPart());
	}
	
	public static String NEWID() {
		return new GUID().toString();
	}
	

	public String toString() {
		return appendBytes(new StringBuffer(STRING_LENGTH)).toString();
	}
	
	public URI toURI() {
		StringBuffer buf = new StringBuffer(STRING_LENGTH+5);
		buf.append("guid:");
		appendBytes(buf);
		try {
			return new URI(buf.toString());
		} catch (URISyntaxException e) {
			throw Exceptions.wrap(e);
		}
	}

	public int hashCode() {
		// XOR of the two halves, cut down to the low 32 bits.
		return (int)(myRandomNumber ^ mySequenceNumber);
	}

	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof GUID) {
			GUID that = (GUID)obj;
			equal = myRandomNumber == that.myRandomNumber && mySequenceNumber == that.mySequenceNumber;
		}
		return equal;
	}

	public StringBuffer appendBytes(StringBuffer buffer) {
		for (int i = 15; i >= 0; i--) {
			int n = getByte(i);
			// A hyphen goes before bytes 11, 9, 7 and 5, which splits the 16 bytes into groups of
			// 4, 2, 2, 2 and 6.
			if (isAfterHyphen(i))
				buffer.append('-');
			buffer.append(toHexChar((n >> 4) & 0x0F));
			buffer.append(toHexChar(n & 0x0F));
		}
		return buffer;
	}

	public long[] toLongArray() {
		return new long[] { myRandomNumber, mySequenceNumber };
	}
	
	private void parse(String s) {
		if (s.length() != STRING_LENGTH)
			throw new IllegalArgumentException("invalid GUID: "+s);
		// Both halves must start at zero, because setByte ORs each byte into place.
		mySequenceNumber = 0;
		myRandomNumber = 0;
		for (int i = 15, j=0; i >= 0; i--) {
			if (isAfterHyphen(i)) {
				if (s.charAt(j++) != '-') 
					throw new IllegalArgumentException("invalid GUID: "+s);
			}
			// Two hex digits per byte, high digit first. For example, "3F" gives 3<<4 | 15 = 63.
			// Either letter case is accepted.
			int n = Character.digit(s.charAt(j++), 16) << 4 |
				Character.digit(s.charAt(j++), 16);
			// Character.digit gives -1 for a non-hex character, which makes n negative.
			if (n < 0)
				throw new IllegalArgumentException("invalid GUID: "+s);
			setByte(i,n);
		}
	}

	private boolean isAfterHyphen(int i) {
		return i == 11 || i == 9 || i == 7 || i == 5;
	}
	private static char toHexChar(int n) {
		return (char) (n < 10 ? '0' + n : 'A' + (n - 10));
	}

	private int getByte(int index) {
		// Index 0 is the least significant byte of myRandomNumber. Index 9, for example, reads
		// bits 8 to 15 of mySequenceNumber.
		if (index < 8)
			return (int)((myRandomNumber >> (8 * index)) & 0xFF);
		else
			return (int)((mySequenceNumber >> (8 * (index - 8))) & 0xFF);
	}

	private void setByte(int index,long value) {
		if (index < 8)
			myRandomNumber |= (value << (8 * index));
		else 
			mySequenceNumber |= (value << (8 * (index - 8))); 
	}

	private static long localHostAddress() {
		try {
			byte[] bytes = InetAddress.getLocalHost().getAddress();
			long address = 0;
			for (int i = 0; i < 4; i++) {
				// Packs the first four address bytes big-endian. The mask stops sign extension of
				// bytes above 127.
				address = address << 8 | (bytes[i] & 0xFFL);
			}
			return address;
		} catch (UnknownHostException e) {
			return 0x7F000001L;
		}
	}

	public static void main(String[] args) {
		System.out.println(NEWID());
		System.exit(0);
	}
}
