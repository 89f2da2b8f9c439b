/*
 * Gives the notepad a set of static analytics hooks whose bodies are all empty, so every call
 * returns at once and does nothing with its context, keys, files or values.
 */
package com.lornevan.enote.notepad.umeng;

import android.content.Context;
import android.graphics.RectF;

import java.io.File;

/**
 * Plain stand-in for the Umeng analytics agent: the notepad reports its events here, and nothing
 * is sent anywhere.
 */
public final class UmengAgent {

    /**
     * The constructor is private, so the class is only used through its static methods.
     */
    private UmengAgent() {
    }

    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String key) {
    }

    public static void onEvent(Context context, String key, String label) {
    }

    public static void countPageFileSize(Context context, File pageFile) {
    }

    public static void countRecognizeText(Context context, String text) {
    }

    public static void countPageImageCount(Context context, int count) {
    }

    public static void countPageTitle(Context context, String title) {
    }

    public static void countContentPercentage(Context context, RectF contentRect) {
    }
}
