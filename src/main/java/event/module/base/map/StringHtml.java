/*
 * Converts HTML to plain text with Html.fromHtml; null or empty input gives an empty string.
 */
package event.module.base.map;

import android.text.Html;
import android.text.TextUtils;

public class StringHtml {

    public static String stripHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        //noinspection deprecation
        return Html.fromHtml(html).toString();
    }
}
