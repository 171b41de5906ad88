/*
 * Holds a piece of text in a TextBuffer together with a column number, and a row that reset sets
 * to -1.
 */
package VelreBex;

public class TextCursor implements Cloneable {
    private TextBuffer text = new TextBuffer();
    private int row;
    private int column;

    public TextCursor() {
        reset();
    }

    public void reset() {
        row = -1;
        column = 0;
        text.clear();
    }

    public void copyTo(TextBuffer tb) {
        tb.clear();
        tb.append(text.getText(), text.getLength());
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.assign(value);
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int value) {
        column = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextCursor obj;
        // super.clone alone would leave both copies sharing one text field; the clone is given a
        // new TextBuffer, filled through replaceWith.
        obj = (TextCursor) super.clone();
        (obj.text = new TextBuffer()).replaceWith(text);
        return obj;
    }
}
