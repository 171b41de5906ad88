package VelreBex;

import java.util.Locale;

/**
 * Looks texts up in a {@link MessageSource} for the language of the running program and puts in their arguments.
 */
public final class Localizer {

    /** The language the dialogs' texts are translated into (Japanese); in any other the English key is shown */
    public static final String TRANSLATED_LOCALE = "ja";

    private Localizer() {
    }

    /**
     * The text of the key in the default locale's language, with each argument in the place of its {n}
     */
    public static String format(MessageSource source, String key, Object... params) {
        String text = source.getMessage(Locale.getDefault().getLanguage(), key);
        return params == null || params.length == 0 ? text : ErrorFactory.format(text, params);
    }
}
