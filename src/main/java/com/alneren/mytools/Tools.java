/*
 * Static helpers for the practice screen: cutting the picture payload out of Bean.img, labelling
 * an option by its letter, drawing a Base64 picture, and checking for a live network. They keep no
 * state.
 */
package com.alneren.mytools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

public class Tools {

    /**
     * The text after the first delimiter, or the whole text when it has none.
     */
    public static String payloadAfter(String text, String delimiter) {
        if (text == null) return null;
        int i = text.indexOf(delimiter);
        // Example: "q1.jpg=xyz" with ".jpg=" finds the delimiter at index 2 and returns the text
        // from index 7, "xyz".
        return i < 0 ? text : text.substring(i + delimiter.length());
    }

    /**
     * The option text for a letter, as "B. …"; an empty text for a null letter. A letter outside A-D
     * is returned as it is.
     */
    public static String answerTextOf(Bean bean, String letter) {
        if (letter == null) return "";
        switch (letter) {
            case "A": return "A. " + bean.optionA;
            case "B": return "B. " + bean.optionB;
            case "C": return "C. " + bean.optionC;
            case "D": return "D. " + bean.optionD;
            // For the true/false letters ✔ and ✘, this returns the letter alone.
            default: return letter;
        }
    }

    /**
     * Shows the picture held as base64 text; an empty text clears the view.
     */
    public static void setBase64Image(ImageView view, String base64) {
        if (TextUtils.isEmpty(base64)) {
            view.setImageDrawable(null);
            return;
        }
        // Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray returns
        // null for bytes that hold no image, which leaves the view empty.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false when the service or the active network is missing.
        return info != null && info.isConnected();
    }
}
