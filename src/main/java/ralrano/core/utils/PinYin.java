package ralrano.core.utils;

import android.icu.text.Transliterator;

/** Pinyin of Chinese names, for sorting members and their index letters. */
public class PinYin {

    private static Transliterator transliterator;

    private static synchronized Transliterator get() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    /** "张三" -> "zhangsan"; other characters stay as they are (lower case). */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            sb.append(get().transliterate(c).replace(" ", ""));
        }
        return sb.toString();
    }

    /** "张三" -> "zs": the first letter of each character's pinyin. */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String py = getPinYin(String.valueOf(text.charAt(i)));
            if (py.length() > 0) {
                sb.append(py.charAt(0));
            }
        }
        return sb.toString();
    }
}
