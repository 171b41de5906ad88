package VelreBex;

/**
 * An entry of a Swing list or combo box: what it shows is its display text.
 */
public abstract class ListItem {

    /** The text the list shows for this entry */
    public abstract String getDisplayText();
}
