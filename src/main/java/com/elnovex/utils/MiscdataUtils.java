/*
 * Wraps MiscProvider content URIs for phone-number lookups: a dataset that maps names to ids,
 * number locations, harassment entries in a cloud table and in a report table, and a blacklist. A
 * location lookup tries the platform offline geocoder first and falls back to a provider query
 * keyed by a digit prefix from extractNumberArea. Report rows are generic: their data_id comes
 * from getDataIdByName("harass"), and data1, data6 and data7 hold the count, the number and the
 * category. Lookups read only the first matching row, and each provider call catches Exception and
 * returns its default value.
 */
package com.elnovex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Country;
import android.location.CountryDetector;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.Phonenumber;
import com.android.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.elnovex.support.MiscProvider;

import java.util.Locale;

public class MiscdataUtils {
    /**
     * 根据id名字返回对应的id序号
     * @param name data_name
     * @return , if returns -1, then couldn't ensure this data exists.
     */
    public static int getDataIdByName(Context context, String name) {
        // Stays -1 when the query throws, returns no cursor or finds no row.
        int ret = -1;
        Cursor cursor = null;
        try {
            String whereClause = "data_name=?";
            cursor = context.getContentResolver().query(MiscProvider.DATASET_CONTENT_URI, null,
                    whereClause, new String[] {
                            name
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    private static String extractNumberArea(String phoneNumber) {
        // Separators are stripped first, so "010-1234 5678" is read as "01012345678".
        String num = PhoneNumberUtils.stripSeparators(phoneNumber);
        if (num == null || num.isEmpty())
            return null;
        // A leading '+' drops three characters, the plus and the next two digits: "+8613812345678"
        // becomes "13812345678". Anything that leaves fewer than three digits gives null.
        if (num.charAt(0) == '+') {
            if (num.length() < 3)
                return null;
            num = num.substring(3);
        }
        int len = num.length();
        if (len < 3)
            return null;
        // Any non-digit that is left, such as '*' or '#', makes the result null.
        for (int i = 0; i < len; i++) {
            char c = num.charAt(i);
            if (c < '0' || c > '9')
                return null;
        }
        char c0 = num.charAt(0);
        char c1 = num.charAt(1);
        char c2 = num.charAt(2);
        // Traced: "01012345678" gives "010" and "02112345678" gives "021". "07551234567" gives
        // "0755", while other numbers starting with 0 need more than four digits or they give
        // null. An 11-digit number starting with 1 gives its first seven digits ("13812345678"
        // gives "1381234"), and any other length starting with 1 gives null. Any other first digit
        // gives "local".
        switch (c0) {
        case '0':
            if ((c1 == '1' && c2 == '0') || c1 == '2')
                return num.substring(0, 3);
            else if (len > 4)
                return num.substring(0, 4);
            break;
        case '1':
            if (len == 11)
                return num.substring(0, 7);
            break;
        default:
            return "local";
        }
        return null;
    }

    private static String findLocationFromGeocoder(Context context, String phoneNumber) {
        // detectCountry supplies the ISO region that parse uses for numbers without a country
        // code; a missing country or ISO gives null.
        CountryDetector detector = (CountryDetector) context
                .getSystemService("country_detector");
        Country country = detector.detectCountry();
        if (country == null)
            return null;
        String iso = country.getCountryIso();
        if (iso == null)
            return null;
        try {
            Phonenumber.PhoneNumber phNum = PhoneNumberUtil.getInstance().parse(phoneNumber, iso);
            if (phNum == null)
                return null;
            Locale locale = context.getResources().getConfiguration().locale;
            PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
            // The description is in the device's current locale and may be empty, which
            // findNumberLocation treats like null.
            return geocoder.getDescriptionForNumber(phNum, locale);
        } catch (NumberParseException ex) {
            return null;
        }
    }

    private static MiscProvider.NumberLocation findLocationFromCloud(Context context, String phoneNumber) {
        MiscProvider.NumberLocation target = null;
        String numarea = extractNumberArea(phoneNumber);
        // A null prefix and "local" both return before any query. "local" yields a location with
        // id -1 and "local" in the slot that a query result fills from the city column.
        if (numarea == null)
            return null;
        else if (numarea.endsWith("local"))
            return new MiscProvider.NumberLocation(-1, phoneNumber, null, "local", null);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MiscProvider.LOCATION_CONTENT_URI, null,
                    "numarea=?", new String[] {
                            numarea
                    }, null);
            // Only the first row for the prefix is used; with no match, target stays null.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String province = cursor.getString(cursor
                        .getColumnIndex("province"));
                String city = cursor.getString(cursor.getColumnIndex("city"));
                String isp = cursor.getString(cursor.getColumnIndex("isp"));
                target = new MiscProvider.NumberLocation(id, phoneNumber, province, city, isp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return target;
    }

    public static MiscProvider.NumberLocation findNumberLocation(Context context, String phoneNumber) {
        // The geocoder wins whenever its description is non-empty, wrapped with id -1 and only
        // that description set; otherwise the provider prefix lookup decides.
        String location = findLocationFromGeocoder(context, phoneNumber);
        return (location != null && !location.isEmpty()) ? new MiscProvider.NumberLocation(-1, phoneNumber,
                null, location, null) : findLocationFromCloud(context, phoneNumber);
    }

    public static boolean isHarassNumber(Context context, String phoneNumber) {
        // The cloud table is queried first, and the report table only when the cloud has no match.
        return (findHarassFromCloud(context, phoneNumber) != null) ? true
                : (findHarassFromReport(context, phoneNumber) != null) ? true : false;
    }

    public static Uri setNumberAsHarass(Context context, String phoneNumber, String category) {
        Uri newItemUri = null;
        if (phoneNumber == null || phoneNumber.isEmpty())
            return null;
        final ContentValues values = new ContentValues();
        // The number goes in data6 and the category in data7, for both the insert and the update.
        values.put("data6", phoneNumber);
        values.put("data7", category);
        try {
            ContentResolver resolver = context.getContentResolver();
            MiscProvider.HarassNumber harass = findHarassFromReport(context, phoneNumber);
            if (harass == null) {
                values.put("data_id",
                        getDataIdByName(context, "harass"));
                // A first report inserts a row with count 1.
                values.put("data1", 1);
                newItemUri = resolver.insert(MiscProvider.REPORT_CONTENT_URI, values);
            } else {
                // A repeat report raises the stored count, so times 2 becomes 3, and it replaces
                // the category with the new one.
                values.put("data1", harass.getTimes() + 1);
                String where = "_id=" + harass.getId();
                // The Uri is REPORT_CONTENT_URI with the row id appended, built only when the
                // update changed a row; otherwise null is returned.
                if (resolver.update(MiscProvider.REPORT_CONTENT_URI, values, where, null) > 0)
                    newItemUri = Uri
                            .withAppendedPath(MiscProvider.REPORT_CONTENT_URI,
                                    String.valueOf(harass.getId()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newItemUri;
    }

    public static MiscProvider.HarassNumber findHarassFromCloud(Context context, String phoneNumber) {
        MiscProvider.HarassNumber target = null;
        Cursor cursor = null;
        try {
            // Matches through the PHONE_NUMBERS_EQUAL SQL function, with 0 as its third argument,
            // rather than by plain string equality.
            final String whereClause = "PHONE_NUMBERS_EQUAL(phone, ?, 0)";
            cursor = context.getContentResolver().query(MiscProvider.HARASS_CONTENT_URI, null,
                    whereClause, new String[] {
                            phoneNumber
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String category = cursor.getString(cursor
                        .getColumnIndex("category"));
                int times = cursor.getInt(cursor.getColumnIndex("times"));
                target = new MiscProvider.HarassNumber(id, phone, category, times);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return target;
    }

    public static MiscProvider.HarassNumber findHarassFromReport(Context context, String phoneNumber) {
        MiscProvider.HarassNumber target = null;
        Cursor cursor = null;
        int data_id = getDataIdByName(context, "harass");
        // Without the harass dataset id no report row can match, so the query is skipped.
        if (data_id < 0)
            return null;
        try {
            final String whereClause = "data_id =? AND PHONE_NUMBERS_EQUAL(data6, ?, 0)";
            cursor = context.getContentResolver().query(MiscProvider.REPORT_CONTENT_URI, null,
                    whereClause, new String[] {
                            String.valueOf(data_id), phoneNumber
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String phone = cursor.getString(cursor
                        .getColumnIndex("data6"));
                String category = cursor.getString(cursor
                        .getColumnIndex("data7"));
                // Columns are read back the way setNumberAsHarass writes them: data6 is the
                // number, data7 the category and data1 the count.
                int times = cursor.getInt(cursor.getColumnIndex("data1"));

                target = new MiscProvider.HarassNumber(id, phone, category, times);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return target;
    }

    public static void delHarassFromReport(Context context, String phoneNumber) {
        int data_id = getDataIdByName(context, "harass");
        if (data_id < 0)
            return;
        try {
            final String whereClause = "data_id =? AND PHONE_NUMBERS_EQUAL(data6, ?, 0)";
            // Deletes every matching report row, not just the first.
            context.getContentResolver().delete(MiscProvider.REPORT_CONTENT_URI, whereClause,
                    new String[] {
                            String.valueOf(data_id), phoneNumber
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isBlackNumber(Context context, String phoneNumber) {
        return findBlackNumber(context, phoneNumber) != null;
    }

    public static Uri setNumberAsBlack(Context context, String phoneNumber, String comment) {
        Uri newItemUri = null;
        if (phoneNumber == null || phoneNumber.isEmpty())
            return null;
        final ContentValues values = new ContentValues();
        values.put("phone", phoneNumber);
        values.put("comment", comment);
        try {
            ContentResolver resolver = context.getContentResolver();
            MiscProvider.BlackNumber number = findBlackNumber(context, phoneNumber);
            if (number == null) {
                // Inserts when the number is absent; otherwise it overwrites the existing row's
                // phone and comment by id, and no counter is kept.
                newItemUri = resolver.insert(MiscProvider.BLACK_CONTENT_URI, values);
            } else {
                String where = "_id=" + number.getId();
                if (resolver.update(MiscProvider.BLACK_CONTENT_URI, values, where, null) > 0)
                    newItemUri = Uri.withAppendedPath(MiscProvider.BLACK_CONTENT_URI,
                            String.valueOf(number.getId()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newItemUri;
    }

    public static MiscProvider.BlackNumber findBlackNumber(Context context, String phoneNumber) {
        MiscProvider.BlackNumber target = null;
        Cursor cursor = null;
        try {
            final String whereClause = "PHONE_NUMBERS_EQUAL(phone, ?, 0)";
            cursor = context.getContentResolver().query(MiscProvider.BLACK_CONTENT_URI, null,
                    whereClause, new String[] {
                            phoneNumber
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor
                        .getLong(cursor.getColumnIndex("_id"));
                String phone = cursor.getString(cursor
                        .getColumnIndex("phone"));
                String comment = cursor.getString(cursor
                        .getColumnIndex("comment"));
                // setNumberAsBlack puts only phone and comment, not this column.
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                target = new MiscProvider.BlackNumber(id, phone, comment, date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return target;
    }

    public static void delNumberFromBlack(Context context, String phoneNumber) {
        try {
            final String whereClause = "PHONE_NUMBERS_EQUAL(phone, ?, 0)";
            // Deletes all rows that match the number; failures are only printed.
            context.getContentResolver().delete(MiscProvider.BLACK_CONTENT_URI, whereClause,
                    new String[] {
                            phoneNumber
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
