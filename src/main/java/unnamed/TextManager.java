package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Texts by language and id, wrapping and drawing of long texts. The language table (resource 519)
 * has the count on its first line, then per language "fontIndex textResourceId localePrefix".
 * Each text resource is UTF-8 with one "id=text" entry per line; '|' breaks a line.
 */
public final class TextManager {

    static Style style;
    private static Graphics graphics;
    private static String locale;
    private static int[][] languages;
    private static String[] codes;
    private static int language;
    private static String[] bank;
    private static int bankLanguage = -1;

    private TextManager() {
    }

    public static void init(MIDlet midlet) {
        locale = System.getProperty("microedition.locale");
    }

    public static int countLanguages(byte[] table) {
        String[] lines = lines(table);
        languages = new int[Integer.parseInt(lines[0].trim())][2];
        codes = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            String[] f = fields(lines[i + 1]);
            languages[i][0] = Integer.parseInt(f[0]);
            languages[i][1] = Integer.parseInt(f[1]);
            codes[i] = f[2];
        }
        return languages.length;
    }

    /**
     * The saved language when it is valid; otherwise -1 minus the language whose locale prefix
     * matches the phone's, so a negative answer means the user has to choose.
     */
    public static int detectLanguage(int saved) {
        if (saved >= 0 && saved < languages.length) {
            return saved;
        }
        int guess = 0;
        for (int i = 0; i < languages.length; i++) {
            if (locale != null && locale.startsWith(codes[i])) {
                guess = i;
            }
        }
        return -1 - guess;
    }

    public static boolean setLanguage(int lang) {
        if (lang < 0 || lang >= languages.length) {
            return false;
        }
        language = lang;
        return true;
    }

    public static int getLanguage() {
        return language;
    }

    public static int getFontIndex(int lang) {
        return languages[lang][0];
    }

    /** Loads the current language's texts, so later lookups read them from memory. */
    public static void open(int unused) {
        bank = readBank(language);
        bankLanguage = language;
    }

    private static String[] readBank(int lang) {
        String[] texts = new String[512];
        String[] lines = lines(Platform.loadResource(languages[lang][1]));
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0 && lines[i].charAt(0) != '#') {
                texts[Integer.parseInt(lines[i].substring(0, eq).trim())] = lines[i].substring(eq + 1);
            }
        }
        return texts;
    }

    public static Text loadText(int lang, int id, Text buf) {
        String[] texts = lang == bankLanguage ? bank : readBank(lang);
        String s = id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
        return buf == null ? Text.create(s, 0) : buf.setChars(s);
    }

    public static Text loadText(int id, Text buf) {
        if (bankLanguage != language) {
            open(1);
        }
        return loadText(language, id, buf);
    }

    /** Sets the Graphics that drawLines draws on; paint binds it every frame. */
    public static void bind(Graphics g) {
        graphics = g;
    }

    public static int getLineHeight() {
        return style.lineHeight;
    }

    /**
     * Breaks text into lines no wider than width, at spaces or at sep. lines[0] gets the number
     * of lines, lines[1..n] their start offsets and lines[n + 1] the text length.
     */
    public static void wrapText(Text text, short[] lines, int width, short sep) {
        int count = 0;
        int start = 0;
        int n = text.length;
        while (start < n && count < lines.length - 2) {
            int end = start;
            int lastBreak = -1;
            while (end < n && text.chars[end] != sep) {
                if (text.chars[end] == ' ') {
                    lastBreak = end;
                }
                if (style.charsWidth(text, start, end + 1) > width && end > start) {
                    break;
                }
                end++;
            }
            if (end < n && text.chars[end] != sep && lastBreak > start) {
                end = lastBreak;
            }
            lines[++count] = (short) start;
            start = end;
            if (start < n && (text.chars[start] == sep || text.chars[start] == ' ')) {
                start++;
            }
        }
        // A text ending in a separator still ends with that empty line.
        if (n > 0 && text.chars[n - 1] == sep && count < lines.length - 2) {
            lines[++count] = (short) n;
        }
        lines[0] = (short) count;
        lines[count + 1] = (short) n;
    }

    /** Draws count lines from first on, one line height apart, with the selected style. */
    public static void drawLines(Text text, short[] lines, int first, int count, int x, int y, int flags) {
        for (int i = first; i < first + count && i <= lines[0]; i++) {
            int end = lines[i + 1];
            while (end > lines[i] && (text.chars[end - 1] == ' ' || text.chars[end - 1] == '|')) {
                end--;
            }
            style.drawChars(graphics, text, lines[i], end, x, y);
            y += style.lineHeight;
        }
    }

    static String[] lines(byte[] data) {
        String s;
        try {
            s = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            s = new String(data);
        }
        java.util.Vector v = new java.util.Vector();
        int from = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '\n') {
                String line = s.substring(from, i);
                v.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                from = i + 1;
            }
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** The fields of a line, split at spaces. */
    static String[] fields(String line) {
        java.util.Vector v = new java.util.Vector();
        int i = 0;
        while (i < line.length()) {
            int j = line.indexOf(' ', i);
            if (j < 0) {
                j = line.length();
            }
            if (j > i) {
                v.addElement(line.substring(i, j));
            }
            i = j + 1;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    static int[] numbers(String line) {
        String[] f = fields(line);
        int[] out = new int[f.length];
        for (int i = 0; i < f.length; i++) {
            out[i] = Integer.parseInt(f[i]);
        }
        return out;
    }
}
