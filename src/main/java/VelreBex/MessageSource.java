package VelreBex;

/**
 * A set of texts translated by key: the text of a key in a locale (a language code such as "ja").
 */
public interface MessageSource {

    /** The text of the key in the locale, or the key itself when it has no translation there */
    String getMessage(String locale, String key);
}
