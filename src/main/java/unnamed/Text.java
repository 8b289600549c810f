package unnamed;

/**
 * A mutable string of chars that grows in place, so a text can be loaded into the same object
 * again. The groupSeparator is the language's digit group separator (text 5): numbers appended to
 * a text built with one are grouped with it, for example 12500 as 12,500.
 */
public class Text {

    char[] chars;
    public short length;
    private int groupSeparator;

    public Text() {
        chars = new char[16];
    }

    public static Text create(String s, int groupSeparator) {
        Text text = new Text();
        text.groupSeparator = groupSeparator;
        return text.appendString(s);
    }

    public static Text withCapacity(int capacity, int groupSeparator) {
        Text text = new Text();
        text.chars = new char[Math.max(capacity, 1)];
        text.groupSeparator = groupSeparator;
        return text;
    }

    public final char charAt(int index) {
        return chars[index];
    }

    /** Replaces the contents with s, keeping this object. */
    final Text setChars(String s) {
        length = 0;
        return appendString(s);
    }

    private void ensure(int extra) {
        if (length + extra > chars.length) {
            char[] grown = new char[Math.max(chars.length << 1, length + extra)];
            System.arraycopy(chars, 0, grown, 0, length);
            chars = grown;
        }
    }

    public final Text appendString(String s) {
        if (s != null) {
            ensure(s.length());
            s.getChars(0, s.length(), chars, length);
            length += s.length();
        }
        return this;
    }

    public final Text appendText(Text text) {
        if (text != null) {
            ensure(text.length);
            System.arraycopy(text.chars, 0, chars, length, text.length);
            length += text.length;
        }
        return this;
    }

    public final Text appendNumber(int value) {
        String digits = String.valueOf(Math.abs(value));
        if (value < 0) {
            appendString("-");
        }
        for (int i = 0; i < digits.length(); i++) {
            // A separator goes before every group of three digits that follows.
            if (groupSeparator > 0 && i > 0 && (digits.length() - i) % 3 == 0) {
                ensure(1);
                chars[length++] = (char) groupSeparator;
            }
            appendString(digits.substring(i, i + 1));
        }
        return this;
    }

    /**
     * Returns a new text with {1}, {2} and {3} replaced by the argument texts; a placeholder
     * without an argument is left out.
     */
    public final Text format(Text[] args) {
        Text result = withCapacity(length, groupSeparator);
        for (int i = 0; i < length; i++) {
            int arg;
            if (chars[i] == '{' && i + 2 < length && chars[i + 2] == '}'
                    && (arg = chars[i + 1] - '1') >= 0 && arg < 9) {
                if (arg < args.length) {
                    result.appendText(args[arg]);
                }
                i += 2;
            } else {
                result.ensure(1);
                result.chars[result.length++] = chars[i];
            }
        }
        return result;
    }

    public final int toInt() {
        return Integer.parseInt(toString().trim());
    }

    public String toString() {
        return new String(chars, 0, length);
    }
}
