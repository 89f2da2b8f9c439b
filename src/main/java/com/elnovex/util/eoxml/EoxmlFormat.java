/*
 * Builds and parses names of the form [number ]createTime[ title]: an optional seven-digit Base32
 * number, a Base64 create time and an optional title, joined by single spaces. getName(String)
 * splits on spaces and tells a number from a time by token length and format. A name that fits
 * neither pattern becomes the title.
 */
package com.elnovex.util.eoxml;

public final class EoxmlFormat {
    
    public static final char   SEPARATORCHAR = ' ';
    public static final String SEPARATOR     = " ";

    private EoxmlFormat() {
        // Nothing
    }
    
    public static String getName(int number, long createTime, String title) {
        StringBuilder sb = new StringBuilder(128);
        // [xx ]?[createDate][ title]
        if (number != -1) {
            sb.append(Base32.encode(number));
            sb.append(SEPARATORCHAR);
        }

        sb.append(Base64.encode(createTime,48));
        
        if (title != null) {
            sb.append(SEPARATORCHAR);
            sb.append(title);
        }

        return sb.toString();
    }
    
    public static String getName(Name name) {
        return getName(name.mNumber, name.mCreateTime, name.mTitle);
    }
    
    /**
     * Reads back a name that getName(int, long, String) built; a name of another form is the
     * title.
     */
    public static Name getName(String name) {
        Name ecn = new Name();
        //[xx ]?[createDate][ title]
        String[] tokens = name.split(SEPARATOR);

        if (tokens.length == 1) {
            // A single decodable token becomes the create time; otherwise the whole name is the
            // title and mCreateTime keeps its default of 0 rather than -1.
            ecn.mNumber = -1;
            long create = decode(name);
            if (create != -1) {
                ecn.mCreateTime = create;
            } else {
                ecn.mTitle = name;
            }
        } else if (tokens.length == 2) {
            long create1 = decode(tokens[0]);
            long create2 = decode(tokens[1]);

            if (create1 != -1) {
                // Only a seven-character first token is taken as a number; an eight-character time
                // followed by a decodable second word makes that word the title.
                if (create2 != -1 && tokens[0].length() == 7) {
                    ecn.mNumber = (int) create1;
                    ecn.mCreateTime = create2;
                    ecn.mTitle = null;
                } else {
                    ecn.mNumber = -1;
                    ecn.mCreateTime = create1;
                    ecn.mTitle = tokens[1];
                }
            } else {
                ecn.mNumber = -1;
                ecn.mCreateTime = -1;
                ecn.mTitle = name;
            }
        } else {
            long create1 = decode(tokens[0]);
            long create2 = decode(tokens[1]);

            if (create1 != -1) {
                if (create2 != -1 && tokens[0].length() == 7) {
                    ecn.mNumber = (int) create1;
                    ecn.mCreateTime = create2;
                    // The title starts after both tokens and their two separators, so spaces
                    // inside it survive: a 7-character number, an 8-character time and the title
                    // my note give substring(7 + 8 + 2), which is "my note".
                    ecn.mTitle = name.substring(tokens[0].length() + tokens[1].length() + 2);
                } else {
                    ecn.mNumber = -1;
                    ecn.mCreateTime = create1;
                    ecn.mTitle = name.substring(tokens[0].length() + 1);
                }
            } else {
                ecn.mNumber = -1;
                ecn.mCreateTime = -1;
                ecn.mTitle = name;
            }
        }
        return ecn;
    }

    /**
     * A token as getName(int, long, String) writes it: seven Base32 digits are the number, eight
     * Base64 digits the create time; any other token gives -1.
     */
    private static long decode(String token) {
        if (token.matches("[0-9A-V]{7}")) {
            return Base32.decode(token);
        }
        return token.length() == 8 ? Base64.decode(token) : -1;
    }

    public static class Name {
        /**
         * Fields start at 0 and null; the parser sets mNumber to -1 when no number is present.
         */
        public long mCreateTime;
        public String mTitle;
        public int mNumber;
    }
}
