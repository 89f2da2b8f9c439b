package com.elnovex.util.eoxml;

public final class EoxmlFormat {
    
    public static final char   SEPARATORCHAR = ' ';
    public static final String SEPARATOR     = " ";

    private EoxmlFormat() {
        // Nothing
    }
    
    /**
     * Builds "[number ]createTime[ title]". A number of -1 leaves out the prefix, and a null title
     * leaves out the suffix.
     */
    public static String getName(int number, long createTime, String title) {
        StringBuilder sb = new StringBuilder(128);
        // [xx ]?[createDate][ title]
        if (number != -1) {
            sb.append(Base32.encode(number));
            sb.append(SEPARATORCHAR);
        }

        // The creation time is encoded in 48 bits through Base64.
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
     * Long.getLong reads a system property of that name; it does not parse the text. Tokens
     * therefore usually give -1, and the whole string ends up as the title.
     */
    public static Name getName(String name) {
        Name ecn = new Name();
        //[xx ]?[createDate][ title]
        String[] tokens = name.split(SEPARATOR);

        // With a single token the number is 0, not -1.
        if (tokens.length == 1) {
            ecn.mNumber = 0;
            long create = Long.getLong(name, -1);
            if (create != -1) {
                ecn.mCreateTime = create;
            } else {
                ecn.mTitle = name;
            }
        } else if (tokens.length == 2) {
            long create1 = Long.getLong(tokens[0], -1);
            long create2 = Long.getLong(tokens[1], -1);

            if (create1 != -1) {
                if (create2 != -1) {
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
            long create1 = Long.getLong(tokens[0], -1);
            long create2 = Long.getLong(tokens[1], -1);

            if (create1 != -1) {
                if (create2 != -1) {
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
        }
        return ecn;
    }

    public static class Name {
        public long mCreateTime;
        public String mTitle;
        public int mNumber;
    }
}
