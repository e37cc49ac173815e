/*
 * Parses hex strings into long or int values, with an optional 0x or 0X prefix.
 */
package kz.obsaren.util.test;

public final class NumberParsing
{
    private NumberParsing()
    {
    }

    public static long decodeLongFromHex(String str)
    {
        // Only character 1 is checked, so input shorter than two characters throws; "0x1F" and
        // "1F" both give 31.
        return str.charAt(1) != 'x' && str.charAt(1) != 'X' ? Long.parseLong(str, 16) : Long.parseLong(str.substring(2), 16);
    }

    public static int decodeIntFromHex(String str)
    {
        return str.charAt(1) != 'x' && str.charAt(1) != 'X' ? Integer.parseInt(str, 16) : Integer.parseInt(str.substring(2), 16);
    }
}
