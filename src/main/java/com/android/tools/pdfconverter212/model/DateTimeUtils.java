/*
 * Formats the current date and time in the default locale and time zone as dd/MM/yyyy HH:mm text,
 * which is used as a timestamp string.
 */
package com.android.tools.pdfconverter212.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
    public static String dateHere() {
        Date today = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return ft.format(today);
    }
}
