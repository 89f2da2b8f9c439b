package com.elnovex.support;

import android.provider.BaseColumns;
import android.provider.ContactsContract.Data;

public class ContactsEx {
    public static final class Memo implements BaseColumns {
        private Memo() {
        }	
        /**
         * The MIME type of a memo data row.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/memo";

        /**
         * Column holding the memo text.
         */
        public static final String MEMO = Data.DATA1;
    }

    public static final class Access implements BaseColumns {
        private Access() {
        }
        /**
         * The MIME type of an access data row.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/access";

        /**
         * MIME type used when storing this in data table.
         */
        public static final String MIMETYPE = "mimetype";

        /**
         * Private flag.
         */
        public static final String IS_PRIVATE = Data.DATA1;
        public static final String ORIGNAL_ACCOUNT_NAME = Data.DATA2;
        public static final String ORIGNAL_ACCOUNT_TYPE = Data.DATA3;
        public static final String RAW_CONTACT_ID = "raw_contact_id";
    }

    public static final class CallsEx implements BaseColumns {
        public static final String EXTEND_TYPE = "extend_type";
        public static final int INCOMING_MAYBE_HARASS_TYPE = 9;

        public static final String RING_COUNT = "ring_count";
    }

    public static final class PhoneLookupEx {
        public static final String IS_PRIVATE = "is_private";
        /**
         * If true, means phonelookup query will retrieve private contacts.
         */
        public static final String QUERY_PARAMETER_WITH_PRIVATE = "with_private";
    }
}
