package ralrano.core.utils;

import android.text.Html;
import android.text.Spanned;

public class CoreUtils {

    /** HTML (e.g. a rich-text title or description) -> its plain text */
    public static Spanned convertHtmlToText(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }
}
