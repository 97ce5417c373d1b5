package ru.quavinia.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToastRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
