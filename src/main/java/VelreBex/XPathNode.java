/*
 * Forms a tree of named nodes with parent links, doubly linked children and a child count, and
 * resolves paths against it. selectTokens and selectPath each consume one path step per call and
 * recurse into the selected node for the next step, stopping at the first step that selects
 * nothing. A step matches child names case-insensitively, with an empty name or "*" matching any,
 * and accepts a numeric predicate or last() with an optional offset; a node found by a predicate
 * records its position in index. selectTokens counts positions from 1, or from 0 when zeroFilter
 * is set, while selectPath counts from 0.
 */
package VelreBex;

import java.util.StringTokenizer;

public class XPathNode extends BaseNode
{
    StringBuffer text;
    private String name;
    int level;
    int position;
    int baseLevel;
    private XPathNode parent;
    private XPathNode prevSibling;
    private XPathNode nextSibling;
    private XPathNode firstChild;
    private XPathNode lastChild;
    /**
     * Counts every child regardless of name; predicate range checks compare against it.
     */
    private int childCount;
    /**
     * Position written by the last predicate that selected this node; 0 otherwise.
     */
    private int index;
    private int flags;
    
    public XPathNode() {
        this.text = new StringBuffer();
        this.childCount = 0;
        this.name = "";
        this.index = 0;
        this.flags = 0;
    }
    
    public XPathNode(final XPathNode aParent, final int aLevel) {
        this(aParent, "", aLevel);
    }
    
    public XPathNode(final XPathNode aParent, final String aName, final int aLevel) {
        this.text = new StringBuffer();
        this.childCount = 0;
        this.name = "";
        this.index = 0;
        this.flags = 0;
        this.name = aName;
        this.parent = aParent;
        this.level = aLevel;
        this.baseLevel = aLevel;
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String value) {
        this.name = value;
    }
    
    public XPathNode getParent() {
        return this.parent;
    }
    
    public int getChildCount() {
        return this.childCount;
    }
    
    /**
     * first means the step names this node itself rather than a child; every recursive call passes
     * false.
     */
    public XPathNode selectTokens(final StringTokenizer tokenizer, final boolean first, final boolean zeroFilter) {
        int predicatePos = 0;
        int predicateEnd = 0;
        XPathNode aNode = null;
        final String token = tokenizer.nextToken();
        String name = token;
        if (token.equals(".")) {
            aNode = this;
        }
        else if (token.equals("..")) {
            // ".." moves to the parent, which is null at the root and then ends the walk.
            aNode = this.parent;
        }
        else {
            String predicate = "";
            if ((predicatePos = token.indexOf('[')) > -1) {
                // The token must contain a ']' after the '['; the text between becomes the
                // predicate and the text before it the name.
                predicateEnd = token.indexOf(']', predicatePos);
                predicate = token.substring(predicatePos + 1, predicateEnd).trim();
                name = token.substring(0, predicatePos).trim();
            }
            if (predicate.length() > 0 && this.firstChild != null) {
                if (isNumeric(predicate)) {
                    int index = parseInt(predicate);
                    if (zeroFilter) {
                        ++index;
                    }
                    int counter = index;
                    // The range check uses the total child count, not only children with the
                    // matching name.
                    if (index < 1 || index > this.childCount) {
                        return null;
                    }
                    if (!first) {
                        // With children a, b, a, the step "a[2]" lowers counter to 1 at the first
                        // a and to 0 at the third, which is selected.
                        for (XPathNode child = this.firstChild; child != null; child = child.nextSibling) {
                            if (child.matchesName(name)) {
                                --counter;
                            }
                            if (counter == 0) {
                                aNode = child;
                                break;
                            }
                        }
                        if (aNode != null) {
                            // index stores the predicate as written, without the zeroFilter
                            // increment.
                            aNode.index = parseInt(predicate);
                        }
                    }
                    else if (index != 1) {
                        return null;
                    }
                }
                else if (predicate.startsWith("last()")) {
                    int minus = predicate.indexOf('-');
                    int minusIndex = 0;
                    if (minus > -1) {
                        final String offsetText = predicate.substring(minus + 1).trim();
                        if (!isNumeric(offsetText)) {
                            return null;
                        }
                        minusIndex = parseInt(offsetText);
                    }
                    int counter = minusIndex;
                    // lastChild's parent is this node, set by appendChild, so last is childCount
                    // minus the offset.
                    int last = this.lastChild.parent.childCount - minusIndex;
                    aNode = this.lastChild;
                    // With children a, b, a, "a[last()-1]" passes over the third child as the one
                    // match to skip and stops at the first; last is 3 - 1 = 2.
                    while (aNode != null) {
                        if (aNode.matchesName(name)) {
                            if (counter == 0) {
                                break;
                            }
                            --counter;
                        }
                        aNode = aNode.prevSibling;
                    }
                    if (aNode != null) {
                        aNode.index = last;
                    }
                }
                else {
                    // Any other predicate, such as a name test, selects nothing.
                    return null;
                }
            }
            else if (!first) {
                aNode = this.firstChild;
                while (aNode != null && !aNode.matchesName(name)) {
                    aNode = aNode.nextSibling;
                }
            }
        }
        // Applies after every branch above, so in first mode a matching name selects this node
        // even for a plain step.
        if (first && this.matchesName(name)) {
            aNode = this;
        }
        // Later steps always search children, with first false.
        if (tokenizer.hasMoreTokens() && aNode != null) {
            return aNode.selectTokens(tokenizer, false, zeroFilter);
        }
        return aNode;
    }
    
    public XPathNode selectPath(final PathToken element) {
        int predicatePos = 0;
        int predicateEnd = 0;
        XPathNode aNode = null;
        String name = "";
        final String token = element.getText();
        // "@" and "$" select this node itself, and the walk continues with the next step.
        if (!token.equals("@") && !token.equals("$")) {
            if (token.equals("..")) {
                // Unlike selectTokens, ".." selects nothing here and ends the walk.
                aNode = null;
            }
            else {
                String predicate = "";
                if ((predicatePos = token.indexOf("[")) > -1) {
                    predicateEnd = token.indexOf("]", predicatePos);
                    predicate = token.substring(predicatePos + 1, predicateEnd).trim();
                    name = token.substring(0, predicatePos).trim();
                }
                else {
                    name = token;
                }
                if (predicate.length() > 0 && this.firstChild != null) {
                    if (isNumeric(predicate)) {
                        int index = parseInt(predicate);
                        int counter = index;
                        // Positions are 0-based and must be below the total child count.
                        if (index < 0 || index >= this.childCount) {
                            return null;
                        }
                        aNode = this.firstChild;
                        // counter goes negative on the match that follows index earlier ones: with
                        // children a, b, a, "a[1]" reaches 0 at the first a and -1 at the third,
                        // which is selected.
                        while (aNode != null) {
                            if (aNode.matchesName(name)) {
                                --counter;
                            }
                            if (counter < 0) {
                                break;
                            }
                            aNode = aNode.nextSibling;
                        }
                        if (aNode != null) {
                            aNode.index = parseInt(predicate);
                        }
                    }
                    else if (predicate.startsWith("last()")) {
                        int minus = predicate.indexOf("-");
                        int minusIndex = 0;
                        if (minus > -1) {
                            final String offsetText = predicate.substring(minus + 1).trim();
                            if (!isNumeric(offsetText)) {
                                return null;
                            }
                            minusIndex = parseInt(offsetText);
                        }
                        int counter = minusIndex;
                        // Same last() handling as selectTokens: last is childCount minus the
                        // offset.
                        int last = this.lastChild.parent.childCount - minusIndex;
                        aNode = this.lastChild;
                        while (aNode != null) {
                            if (aNode.matchesName(name)) {
                                if (counter == 0) {
                                    break;
                                }
                                --counter;
                            }
                            aNode = aNode.prevSibling;
                        }
                        if (aNode != null) {
                            aNode.index = last;
                        }
                    }
                    else {
                        aNode = null;
                    }
                }
                else {
                    aNode = this.firstChild;
                    while (aNode != null && !aNode.matchesName(name)) {
                        aNode = aNode.nextSibling;
                    }
                }
            }
        }
        else {
            aNode = this;
        }
        // moveNext advances the shared PathToken, so each recursive call reads the following step
        // from the same object.
        if (element.moveNext() && aNode != null) {
            return aNode.selectPath(element);
        }
        return aNode;
    }
    
    /**
     * Example: "ITEM" matches a node named "item".
     */
    public boolean matchesName(final String n) {
        if (n.length() == 0 || n.equals("*")) {
            return true;
        }
        return this.name.equalsIgnoreCase(n);
    }
    
    /**
     * Accepts digits only; a sign or a space makes the text non-numeric.
     */
    private static boolean isNumeric(final String number) {
        int i = 0;
        while (i < number.length()) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
            ++i;
        }
        return true;
    }
    
    /**
     * Assumes digits only; "12" gives 1 * 10 + 2 = 12, and very long digit strings wrap around
     * int.
     */
    private static int parseInt(final String value) {
        int result = 0;
        int index = 0;
        while (index < value.length()) {
            result = result * 10 + (value.charAt(index) - '0');
            ++index;
        }
        return result;
    }
    
    public void appendChild(final XPathNode newChild) {
        // Parent is set here because neither insertAfter nor addChildNode sets it.
        newChild.parent = this;
        // Passes lastChild so the child lands at the tail; with an empty list lastChild is null
        // and addChildNode starts the list.
        this.insertAfter(this.lastChild, newChild);
    }
    
    private void insertAfter(final XPathNode aNodeBefore, final XPathNode aNodeAfter) {
        // Counted before linking, in both branches.
        ++this.childCount;
        // With a non-null predecessor the new node is spliced after it, and becomes lastChild when
        // nothing followed it.
        if (this.firstChild != null && this.lastChild != null && aNodeBefore != null) {
            final XPathNode tmpNode = aNodeBefore.nextSibling;
            aNodeBefore.nextSibling = aNodeAfter;
            aNodeAfter.prevSibling = aNodeBefore;
            aNodeAfter.nextSibling = tmpNode;
            if (tmpNode == null) {
                this.lastChild = aNodeAfter;
            }
        }
        else {
            // Reached when the list is empty or no predecessor is given; the new node then goes to
            // the front.
            this.addChildNode(aNodeAfter);
        }
    }
    
    private void addChildNode(final XPathNode aChild) {
        if (this.firstChild == null) {
            this.lastChild = aChild;
            this.firstChild = aChild;
            aChild.nextSibling = null;
            aChild.prevSibling = null;
        }
        else {
            // Prepends: the new node becomes firstChild and lastChild is unchanged.
            aChild.nextSibling = this.firstChild;
            this.firstChild.prevSibling = aChild;
            this.firstChild = aChild;
        }
    }
    
    public String getText() {
        return this.text.toString();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
