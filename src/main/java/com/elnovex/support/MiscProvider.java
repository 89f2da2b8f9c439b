package com.elnovex.support;

import android.net.Uri;

public class MiscProvider {
    // Authority for calling provider.
    public static final String AUTHORITY = "com.elnovex.misc";

    // Provider's collumn name.
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATAID = "data_id";
    public static final String COLUMN_DATANAME = "data_name";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_NUMAREA = "numarea";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_TIMES = "times";
    public static final String COLUMN_PROVINCE = "province";
    public static final String COLUMN_ISP="isp";
    public static final String COLUMN_DATE="date";
    public static final String COLUMN_COMMENT="comment";
    
    /**
     * Ten generic columns named data1 to data10; the names carry no meaning of their own, so
     * readers must agree with writers on what each holds.
     */
    public static final String COLUMN_DATA1 = "data1";
    public static final String COLUMN_DATA2 = "data2";
    public static final String COLUMN_DATA3 = "data3";
    public static final String COLUMN_DATA4 = "data4";
    public static final String COLUMN_DATA5 = "data5";
    public static final String COLUMN_DATA6 = "data6";
    public static final String COLUMN_DATA7 = "data7";
    public static final String COLUMN_DATA8 = "data8";
    public static final String COLUMN_DATA9 = "data9";
    public static final String COLUMN_DATA10 = "data10";



    // Dataset version contents.
    public static final Uri DATASET_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/dataset");
    
    // Report contents.
    public static final Uri REPORT_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/report");

    // Version contents.
    public static final Uri VERSION_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/version");

    // Location contents.
    public static final Uri LOCATION_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/location");

    // public calls contents.
    public static final Uri PUBLIC_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/public");

    // harass calls contents.
    public static final Uri HARASS_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/harass");

    /**
     * The black-list URI follows the same pattern, with path segment "black".
     */
    public static final Uri BLACK_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/black");

    // DATANAME for its corresponding table name.
    public static final String DATANAME_LOCATION = "location";
    /**
     * Each DATANAME value equals the last path segment of the matching content URI; for example,
     * DATANAME_HARASS "harass" pairs with HARASS_CONTENT_URI ending in "/harass".
     */
    public static final String DATANAME_PUBLIC = "public";
    public static final String DATANAME_HARASS = "harass";
    public static final String DATANAME_BLACK = "black";
    
    public static final String LOCAL_NAME = "local";

    /**
     * Holds one black-list row: id, number, comment and date, each returned unchanged by its
     * getter.
     */
    public static class BlackNumber {
        /**
         * The phone argument is stored as the number and comes back from getNumber; no value is
         * checked, so null strings pass through.
         */
        public BlackNumber(long Id, String phone, String comment, long date) {
            mId = Id;
            mNumber = phone;
            mComment = comment;
            mDate = date;
        }

        public long getId() {
            return mId;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getComment() {
            return mComment;
        }
        
        public long getDate() {
            return mDate;
        }

        /**
         * Fields are assigned only in the constructor and have no setters, which keeps each
         * instance fixed after creation.
         */
        private long mId;
        private String mNumber;
        private String mComment;
        private long mDate;
    }

    /**
     * Holds one harass row; the count is an int, unlike the long id, so it holds up to 2147483647
     * before overflowing.
     */
    public static class HarassNumber {
        public HarassNumber(long Id, String phone, String category, int times) {
            mId = Id;
            mNumber = phone;
            mCategory = category;
            mTimes = times;
        }

        public long getId() {
            return mId;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getCategory() {
            return mCategory;
        }

        public int getTimes() {
            return mTimes;
        }

        private long mId;
        private String mNumber;
        private String mCategory;
        private int mTimes;
    }

    /**
     * Holds one location row with province, city and isp alongside the id and number, all set once
     * in the constructor.
     */
    public static class NumberLocation {
        public NumberLocation(long Id, String phone, String province,
                String city, String isp) {
            mId = Id;
            mNumber = phone;
            mProvince = province;
            mCity = city;
            mIsp = isp;
        }

        public long getId() {
            return mId;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getProvince() {
            return mProvince;
        }

        public String getCity() {
            return mCity;
        }

        public String getIsp() {
            return mIsp;
        }

        private long mId;
        private String mNumber;
        private String mProvince;
        private String mCity;
        private String mIsp;
    }

    /**
     * Holds one public-number row pairing a number with a city and company name. Like the other
     * holders it has no equals or hashCode, so two instances with equal fields compare as
     * different objects.
     */
    public static class PublicNumber {
        public PublicNumber(long Id, String phone, String city, String company) {
            mId = Id;
            mNumber = phone;
            mCity = city;
            mCompany = company;
        }

        public long getId() {
            return mId;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getCity() {
            return mCity;
        }

        public String getCompany() {
            return mCompany;
        }

        private long mId;
        private String mNumber;
        private String mCity;
        private String mCompany;
    }
}
