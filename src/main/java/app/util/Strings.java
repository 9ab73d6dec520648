package app.util;

public final class Strings {

    private Strings() {
    }

    /**
     * The text followed by the number, as the parse error messages are built.
     */
    public static String concat(String text, int value) {
        return text + value;
    }
}
