/*
 * Builds page file names whose number part sorts in page order. A neighbour's number is read as a
 * decimal fraction, between finds the shortest fraction strictly inside the gap, and toFileName
 * adds the current time and the page extension. A missing previous page reads as 0 and a missing
 * next page as 1.
 */
package com.lornevan.enote.notepad.logic;

import com.lornevan.enote.notepad.app.PathDef;

import java.math.BigDecimal;

/**
 * Names page files "<number> <time>.enote" so that plain name order is page order.
 * <p>
 * The number is read as the digits of a fraction below one ("5" is 0.5, "52" is 0.52) and never
 * ends in 0, so comparing two numbers as strings compares the fractions. A new page gets the
 * shortest number that falls between its neighbours; the time part keeps names unique.
 */
public final class PageNumberGenerator {

    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final BigDecimal ONE = BigDecimal.ONE;

    private PageNumberGenerator() {
    }

    /**
     * File name of a page after the page numbered {@code prevNumber}, or of a first page when
     * it is null.
     */
    public static String getAppendPageNumber(String prevNumber) {
        // Example: prevNumber "5" reads as 0.5 and the gap up to 1 gives 0.6, so the name starts
        // "6"; a null prevNumber gives "1".
        return toFileName(between(toFraction(prevNumber, ZERO), ONE));
    }

    /**
     * File name of a page between the previous page, numbered {@code prevNumber}, and the next,
     * numbered {@code nextNumber}. A null number leaves that side open: no previous page puts the
     * new one before the next page, no next page puts it after the previous one.
     */
    public static String getInsertPageNumber(String prevNumber, String nextNumber) {
        BigDecimal a = toFraction(prevNumber, ZERO);
        BigDecimal b = toFraction(nextNumber, ONE);
        BigDecimal lo;
        BigDecimal hi;
        // Swapping keeps lo below hi when the two numbers come in reverse order.
        if (a.compareTo(b) <= 0) {
            lo = a;
            hi = b;
        } else {
            lo = b;
            hi = a;
        }
        return toFileName(between(lo, hi));
    }

    /**
     * Shortest decimal strictly between lo and hi; when they are equal, one digit past lo.
     */
    static String between(BigDecimal lo, BigDecimal hi) {
        for (int scale = 1; scale < 64; scale++) {
            BigDecimal step = ONE.movePointLeft(scale);
            // Cutting lo to scale digits and adding one unit there gives the shortest number of
            // that length above lo. With lo 0.5 and hi 0.52, scale 1 gives 0.6, which is too high,
            // and scale 2 gives 0.51.
            BigDecimal candidate = lo.setScale(scale, BigDecimal.ROUND_FLOOR).add(step);
            if (candidate.compareTo(hi) < 0) {
                return digits(candidate);
            }
        }
        // Reached when no candidate fits, as when lo equals hi; lo 0.5 then yields "55".
        return digits(lo) + "5";
    }

    private static String digits(BigDecimal fraction) {
        // Stripping trailing zeros keeps numbers from ending in 0; zero has no dot and yields an
        // empty string.
        String plain = fraction.stripTrailingZeros().toPlainString();
        int dot = plain.indexOf('.');
        return dot < 0 ? "" : plain.substring(dot + 1);
    }

    private static BigDecimal toFraction(String number, BigDecimal fallback) {
        if (number == null || number.trim().length() == 0) {
            return fallback;
        }
        // A number that is not plain digits makes the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal("0." + number.trim());
    }

    private static String toFileName(String number) {
        return number + " " + System.currentTimeMillis() + PathDef.PAGE_EXT_NAME;
    }
}
