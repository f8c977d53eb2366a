package motive.java.xml;

public abstract class XML {
    private static String[] ourHexCharacterElements = new String[0x20];
    static {
        //control characters are written as two-digit hex character references
        for(int i=0; i<ourHexCharacterElements.length; i++) {
            // Codes below 0x10 get a leading zero so every reference has two digits, e.g. 0x0A
            // becomes "&#x0a;".
            String prefix = i<0x10 ? "&#x0" : "&#x";
            ourHexCharacterElements[i] = prefix + Integer.toHexString(i) + ";";
        }
    }

    public static String encode(String s) {

        int length = s.length();
        StringBuffer xml = null;

        for(int i=0; i<length; i++) {
            char c = s.charAt(i);

            String replacement = null;
            switch (c) {
                case '&':
                    replacement = "&amp;";
                    break;
                case '"':
                    replacement = "&quot;";
                    break;
                case '<':
                    replacement = "&lt;";
                    break;
                case '>':
                    replacement = "&gt;";
                    break;
                default:
                    // Only control characters 0x00 to 0x1F are escaped numerically; other
                    // characters, including apostrophes, pass through.
                    if(c<ourHexCharacterElements.length)
                        replacement = ourHexCharacterElements[c];
            }

            if(replacement != null) {
                if(xml==null) {
                    // The buffer is created lazily on the first replacement; until then nothing is
                    // copied and the input is returned unchanged.
                    xml = new StringBuffer(s.length()*2);
                    // Characters before i needed no replacement, so they are copied in one piece.
                    xml.append(s.substring(0,i));
                }
                xml.append(replacement);
            }
            else if(xml!=null) {
                xml.append(c);
            }
        }
        return xml==null? s: xml.toString();
    }

    public static String decode(String xml) {

        int xmlStart = 0;
        StringBuffer stringBuffer = null;

        // Each pass resumes after the previous semicolon, so decoded text is never rescanned;
        // "&amp;lt;" decodes to "&lt;", not "<".
        for(int amperstand = xml.indexOf('&', xmlStart); amperstand>=0; amperstand = xml.indexOf('&', xmlStart)) {

            if(stringBuffer==null)
                stringBuffer = new StringBuffer(xml.length());
            stringBuffer.append(xml.substring(xmlStart, amperstand));

            int semiColon = decodeCharacterElement(stringBuffer, xml, amperstand);
            xmlStart = semiColon + 1;
        }

        return stringBuffer == null ? xml: stringBuffer.append(xml.substring(xmlStart)).toString();
    }

    /**
     * Appends the decoded entity at amperstand and returns the index of its semicolon so the
     * caller can resume after it. With assertions off, an ampersand with no semicolon after it is
     * kept as text and its own index is returned.
     */
    private static int decodeCharacterElement(StringBuffer stringBuffer, String xml, int amperstand) {
        int semicolon = xml.indexOf(';', amperstand + 1);

        assert xml.charAt(amperstand)=='&' && semicolon>amperstand : "invalid character element";
        if(semicolon<0) {
            stringBuffer.append('&');
            return amperstand;
        }
        char c = xml.charAt(amperstand + 1);

        if(c=='#') {

            int radix = 0;
            char c2 = xml.charAt(amperstand + 2);
            if(c2=='x')
                radix = 0x10;
            else if(Character.isDigit(c2))
                radix = 0xA;
            else
                assert false : "invalid character element";

            // For hex, digits start after "&#x"; for decimal, right after "&#".
            int iFirstDigit = amperstand + (radix == 0x10 ? 3 : 2);
            int unicode = Integer.parseInt(xml.substring(iFirstDigit, semicolon), radix);
            // The value is cast to char, so code points above 0xFFFF are truncated.
            stringBuffer.append(String.valueOf((char)unicode));

        }
        else if(xml.regionMatches(amperstand, "&quot;", 0, 6))
            stringBuffer.append('"');
        else if(xml.regionMatches(amperstand, "&amp;", 0, 5))
            stringBuffer.append('&');
        else if(xml.regionMatches(amperstand, "&lt;", 0, 4))
            stringBuffer.append('<');
        else if(xml.regionMatches(amperstand, "&gt;", 0, 4))
            stringBuffer.append('>');
        else
            assert false : "invalid character element";

        return semicolon;
    }
}
