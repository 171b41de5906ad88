/*
 * A position among a NodeGroup's children, linked to the cursor of the enclosing group, used to
 * walk a node template while matching incoming elements. index selects the current child, and
 * repeatCount counts how often it has matched. next and advanceSibling reset the count, and
 * incrementRepeat raises it. enterChildren opens a cursor on the current child whose parent is
 * this cursor. tryMatch tests an element against the current child and may move index to a
 * same-level sibling, chosen by findMatch through scoreAt, that scores 0.
 */
package VelreBex;

class NodeCursor extends CursorBase {
    private NodeGroup group;
    private NodeCursor parent;
    private int index;
    private int repeatCount;
    
    public NodeCursor () {
        parent = null;
        group = null;
        index = 0;
        repeatCount = 0;
    }
    
    public NodeCursor (NodeCursor parent, NodeGroup group, int index) {
        this.parent = parent;
        this.group = group;
        this.index = index;
        this.repeatCount = 0;
    }

    public boolean next () {
        // Increments before the check, so stepping past the last child returns false and leaves
        // index out of range; the accessors below then return their defaults ("", 0, -1, false or
        // null).
        index ++;
        repeatCount = 0;
        return index < group.size();
    }
    
    public boolean isGroupStart () {
        return this.group.getKind() == 2;
    }
    
    public boolean isGroupEnd () {
        return this.group.getKind() == 3;
    }
    
    public String currentName () {
        if (this.index >= 0 && this.index < this.group.size()) {
            return this.group.get(this.index).getName();
        } else {
            return "";
        }
    }
    
    public int currentMaxRepeat () {
        if (index >= 0 && index < group.size()) {
            return group.get(index).getMaxRepeat();
        } else {
            return 0;
        }
    }
    
    public int currentLevel () {
        if (index >= 0 && index < group.size()) {
            return group.get(index).getLevel();
        } else {
            return -1;
        }
    }
    
    public boolean isNamed (String name) {
        return currentName().equals (name);
    }
    
    public String currentRawName () {
        if (index >= 0 && index < group.size()) {
            return group.getRawNode(index).getText();
        } else {
            return "";
        }
    }
    
    public String currentAltName () {
        if (index >= 0 && index < group.size()) {
            return group.getAltNode(index).getText();
        } else {
            return "";
        }
    }
    
    public boolean isCurrentFlagged () {
        if (index >= 0 && index < group.size()) {
            return group.isFlagged(index);
        } else {
            return false;
        }
    }
    
    public boolean isCurrentSpecial () {
        if (index >= 0 && index < group.size()) {
            return group.isSpecial(index);
        } else {
            return false;
        }
    }
    
    public LeafNode currentChild () {
        if (index >= 0 && index < group.size()) {
            return group.getChild(index);
        } else {
            return null;
        }
    }
    
    public void incrementRepeat () {
        repeatCount ++;
    }
    
    public int repeatTimes () {
        return repeatCount;
    }
    
    public void applyAt (MappedDocument document, int type, String rawName, int altIndex, int altMember) {
        if (index >= 0 && index < group.size()) {
            group.get(index).apply (document, repeatCount, type, rawName, altIndex, altMember);
        }
    }
    
    public void applyMatch (MappedDocument document, int path, ElementRetriever retriever) {
        if (index >= 0 && index < group.size()) {
            NodeGroup source = group.get(index);
            // Applies only on the first occurrence of a child not yet applied. With a null
            // retriever, the match is applied with a null path and -1 bounds.
            if (!source.isApplied() && repeatCount <= 0) {
                source.applyMatch (document, path, (retriever!=null)?retriever.getPath():null, (retriever!=null)?retriever.getStart(0):-1, (retriever!=null)?retriever.getEnd(0):-1);
            }
        }
    }
    
    public NodeCursor enterChildren () {
        if (index >= 0 && index < group.size()) {
            return new NodeCursor (this, group.get(index), 0);
        } else {
            return null;
        }
    }
    
    public NodeCursor parentCursor () {
        return this.parent;
    }
    
    public boolean advanceSibling () {
        // In a kind-3 group that has already repeated, it returns false without resetting the
        // count.
        if (repeatCount > 0 && this.group.getKind() == 3) return false;
        this.repeatCount = 0;
        if (index >= 0 && index < group.size()) {
            // Picks the next non-skipped child: any such child when the current level is -1,
            // otherwise the first with a strictly higher level. E.g. from level 1 over later
            // levels 1 and 2, it lands on the level-2 child. If none exists, index stays put, but
            // repeatCount is already 0.
            int level = group.get(index).getLevel();
            for (int i = index + 1; i < group.size(); i++) {
                NodeGroup source = group.get(i);
                if (source.isSkipped()) {
                    continue;
                }
                if (level == -1) {
                    this.index = i;
                    return true;
                }
                if (source.getLevel() > level) {
                    this.index = i;
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
    
    public boolean tryMatch (ElementRetriever retriever) {
        if (this.index < 0 || this.index >= this.group.size()) return false;
        // Past the first repetition inside a closing group there is no further match.
        if (repeatCount > 0 && this.group.getKind() == 3) return false;
        // Check the name first, it is the quickest.
        if (!isNamed(retriever.getName())) {
            return false;
        }
        if ((this.group.getKind() == 2 && this.index == 0) ||
                        isCurrentSpecial()) {
            // We have to check the quantity on the first element in the group, only.
            if (currentMaxRepeat() > 0 && repeatTimes() >= currentMaxRepeat()) return false;
        }
        
        // If we're on a level, look for a matching element there or in the enclosing cursors.
        int level = currentLevel();
        
        if (level != -1) {
            int found = findMatch (this, level, retriever);
            
            if (found >= 0) {
                index = found;
                return true;
            } else {
                // If an enclosing cursor matches at this level, the element is left for that
                // enclosing group.
                for (NodeCursor cursor=parent; cursor!=null; cursor=cursor.parent) {
                    if (findMatch (cursor, level, retriever) >= 0) {
                        return false;
                    }
                }
                return isNamed (retriever.getName());
            }
        } else {
            // Level -1 accepts on the name alone.
            return true;
        }
    }
    
    private static int findMatch (NodeCursor cursor, int level, ElementRetriever retriever) {
        if (cursor.index < 0 || cursor.index >= cursor.group.size()) return -1;
        if (!cursor.isNamed (retriever.getName())) {
            return -1;
        }
        // A score of 0 is an exact match. When the current child does not score 0, the siblings on
        // the same level are scanned forward and then backward.
        if (cursor.scoreAt (cursor.index, retriever) == 0) {
            return cursor.index;
        }
        // Scan forward, then backward, among the siblings on the cursor's level
        for (int j=cursor.index+1; j<cursor.group.size(); j++) {
            NodeGroup element = cursor.group.get(j);
            if (element.isSkipped()) continue;
            // The forward scan stops at the first non-skipped child of another level; the backward
            // scan gives up at such a child.
            if (element.getLevel() != level) break;
            if (!element.getName().equals (retriever.getName())) continue;
            if (cursor.scoreAt (j, retriever) == 0) {
                return j;
            }
        }
        for (int j=cursor.index-1; j>=0; j--) {
            NodeGroup element = cursor.group.get(j);
            if (element.isSkipped()) continue;
            if (element.getLevel() != level) return -1;
            if (!element.getName().equals (retriever.getName())) continue;
            if (cursor.scoreAt (j, retriever) == 0) {
                return j;
            }
        }
        return -1;
    }
    
    /**
     * Scores the given child in this cursor's group, so findMatch on an ancestor uses that
     * ancestor's children. A kind-2 child is scored by its first item and a kind-1 child by
     * itself. Any other kind gets 10000, which is never 0 and so is never chosen.
     */
    private int scoreAt (int index, ElementRetriever retriever) {
        NodeGroup child = group.get(index);
        MatchScore result = new MatchScore();
        LeafNode leaf = null;
        if (child.getKind() == 2) {
            leaf = (LeafNode) ((GroupNode)child).getItem(0);
        } else if (child.getKind() == 1) {
            leaf = (LeafNode)child;
        }
        if (leaf != null) {
            retriever.score (leaf, result);
            return result.getValue();
        } else {
            return 10000;
        }
    }
}
