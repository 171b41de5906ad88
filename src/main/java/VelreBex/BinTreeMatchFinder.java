/*
 * Finds earlier occurrences of the bytes at the current window position for a dictionary
 * compressor. Past positions are kept in a binary search tree stored in son, two child slots per
 * ring position, and reached through hash heads in hash. configure sizes the window and arrays
 * after setLevel has chosen the mode, reset clears the hash heads, then getMatches or skipBytes is
 * called per position; both insert the position into the tree and advance with moveWindow. In bt4
 * mode 2- and 3-byte tables precede the main table at hashOffset; otherwise one exact 2-byte table
 * is used.
 */
package VelreBex;

import java.io.IOException;

public class BinTreeMatchFinder extends StreamBuffer {
  /**
   * cyclicPos is the ring slot of the current position, advanced with it and wrapping at
   * cyclicSize, which is historySize + 1.
   */
  int cyclicPos;
  int cyclicSize = 0;
  int matchMaxLen;

  /**
   * Slot 2i holds the subtree of smaller strings and slot 2i + 1 that of greater strings; a stored
   * 0 means no child.
   */
  int[] son;
  int[] hash;
  /**
   * Most tree nodes visited per search; configure sets 16 + matchMaxLen / 2, e.g. 152 for
   * matchMaxLen 273.
   */
  int cutValue = 0xff;
  int hashMask;
  int hashSize = 0;
  boolean bt4Mode = true;
  int extraOffset = 0;
  int minAvailable = kMinMatchCheck;
  int hashOffset = kFixHashSize;

  /**
   * Byte-wise CRC table built from kCRCPoly, used to spread bytes in the bt4 hashes.
   */
  private static final int[] crcTable = new int[256];

  static {
    for (int I = 0; I < 256; I++) {
      int R = I;
      for (int J = 0; J < 8; J++) {
        if ((R & 1) != 0) R = (R >>> 1) ^ BinTreeMatchFinder.kCRCPoly;
        else R = R >>> 1;
      }
      crcTable[I] = R;
    }
  }

  public void setLevel(int level) {

    // At level 2 or below the 2-byte hash is exact, so both first bytes already match and tree
    // comparisons start at offset 2.
    bt4Mode = (level > 2);
    if (bt4Mode) {
      extraOffset = 0;
      minAvailable = kMinMatchCheck;
      hashOffset = kFixHashSize;
    }
    else {
      extraOffset = 2;
      minAvailable = 3;
      hashOffset = 0;
    }
  }

  /**
   * Prepares the source for searching matches.
   */
  @Override
  public void reset() throws IOException {
    super.reset();
    // Position 0 is treated as empty, since candidates must lie above matchMinPos, which is never
    // negative.
    for (int i = 0; i < hashSize; i++) hash[i] = 0;
    cyclicPos = 0;
    skip(-1);
  }

  @Override
  public void moveWindow() throws IOException {
    if (++cyclicPos >= cyclicSize) cyclicPos = 0;
    super.moveWindow();
    // Positions are rebased before they can overflow int.
    if (position == 0x3FFFFFFF) normalize();
  }

  /**
   * Configures searching matches.
   * 
   * @param historySize records kept in dictionary
   * @param keepAddBufferBefore extra bytes kept before the window
   * @param matchMaxLen max match length
   * @param keepAddBufferAfter extra bytes reserved after the window
   * @return true if configuration successful
   */
  public boolean configure(int historySize, int keepAddBufferBefore, int matchMaxLen, int keepAddBufferAfter) {
    int windowRequireSize, moveWinReserve, sizeReserv;
    // Keeps the history below the point where normalize rebases positions.
    if (historySize > 0x3FFFFFFF - 256) return false;
    cutValue = 16 + (matchMaxLen >> 1);
    windowRequireSize = historySize + keepAddBufferBefore;
    moveWinReserve = matchMaxLen + keepAddBufferAfter;
    // E.g. historySize 1048576, 4096 before, matchMaxLen 273 and 273 after: 1053218 / 2 + 256 =
    // 526865.
    sizeReserv = (historySize + keepAddBufferBefore + matchMaxLen + keepAddBufferAfter) / 2 + 256;
    super.setWindow(windowRequireSize, moveWinReserve, sizeReserv);

    this.matchMaxLen = matchMaxLen;
    // Arrays are reallocated only when their size changes, so repeated configure calls reuse them.
    int cyclicSize = historySize + 1;
    if (this.cyclicSize != cyclicSize) {
      this.cyclicSize = cyclicSize;
      son = new int[(this.cyclicSize) * 2];
    }

    // In 2-byte mode 65536 heads cover every key with hashOffset 0.
    int hashSize = 65536;
    if (bt4Mode) {
      // E.g. historySize 1048576: n = 0xFFFFF, shifted to 0x7FFFF, mask 0x7FFFF, table 0x80000 +
      // 66560; a history of 4096 gives the floor mask 0xFFFF.
      int n = historySize - 1;
      n |= n >> 1;
      n |= n >> 2;
      n |= n >> 4;
      n |= n >> 8;
      n >>= 1;
      n |= 0xffff;
      if (n > (1 << 24)) n >>= 1;
      hashMask = n;
      hashSize = (hashMask + 1) + hashOffset;
    }

    if (hashSize != this.hashSize) {
      this.hashSize = hashSize;
      hash = new int[hashSize];
    }
    return true;
  }

  /**
   * Looks for the longest equal strings.
   * 
   * @param matches receives pairs of match length and distance
   * @return number of values written to matches
   * @throws IOException if read error occurs
   */
  public int getMatches(int[] matches) throws IOException {
    int lenLimit;
    // Near the end of input the limit shrinks to the bytes left; below minAvailable the position
    // is passed with no search or insertion and 0 is returned.
    if (position + matchMaxLen <= end) {
      lenLimit = matchMaxLen;
    }
    else {
      lenLimit = end - position;
      if (lenLimit < minAvailable) {
        moveWindow();
        return 0;
      }
    }

    int valuesWritten = 0;
    // Positions at or below this have left the history, e.g. position 5000 with cyclicSize 4097
    // gives 903.
    int matchMinPos = (position > cyclicSize) ? (position - cyclicSize) : 0;
    int offset = start + position;
    int lenBest = 1;
    int hash2Value = 0, hash3Value = 0, hashValue;

    byte[] cur = buffer;
    int[] son = this.son;

    if (bt4Mode) {
      // One running value yields the 2-, 3- and 4-byte hashes: 10 bits, 16 bits and hashMask bits.
      int temp = crcTable[cur[offset] & 0xFF] ^ (cur[offset + 1] & 0xFF);
      hash2Value = temp & 0x3FF;
      temp ^= (cur[offset + 2] & 0xFF) << 8;
      hash3Value = temp & 0xFFFF;
      hashValue = (temp ^ (crcTable[cur[offset + 3] & 0xFF] << 5)) & hashMask;
    }
    else {
      hashValue = (cur[offset] & 0xFF) ^ ((cur[offset + 1] & 0xFF) << 8);
    }

    int curMatch = hash[hashOffset + hashValue];

    if (bt4Mode) {
      int curMatch2 = hash[hash2Value];
      int curMatch3 = hash[kHash2Size + hash3Value];
      hash[hash2Value] = position;
      hash[kHash2Size + hash3Value] = position;
      // Pairs are written as length then distance minus one, so 0 means the previous byte.
      if (curMatch2 > matchMinPos && cur[start + curMatch2] == cur[offset]) {
        lenBest = 2;
        matches[valuesWritten++] = 2;
        matches[valuesWritten++] = position - curMatch2 - 1;
      }
      if (curMatch3 > matchMinPos && cur[start + curMatch3] == cur[offset]) {
        // A 3-byte hit at the same position replaces the 2-byte pair instead of adding one.
        if (curMatch3 == curMatch2) {
          valuesWritten -= 2;
        }
        lenBest = 3;
        matches[valuesWritten++] = 3;
        matches[valuesWritten++] = position - curMatch3 - 1;
        curMatch2 = curMatch3;
      }
      // If the short match is the main table's head, the tree search reports it with its full
      // length, so the pair is dropped.
      if (valuesWritten != 0 && curMatch2 == curMatch) {
        valuesWritten -= 2;
        lenBest = 1;
      }
    }

    hash[hashOffset + hashValue] = position;

    // The new position becomes the tree root; ptr0 and ptr1 are the open links where greater and
    // smaller nodes of the old tree are hung as it is split.
    int ptr0 = (cyclicPos << 1) + 1;
    int ptr1 = cyclicPos << 1;
    int len0, len1;
    len0 = len1 = extraOffset;
    // In 2-byte mode the tree loop reports only lengths above 2, so a head whose third byte
    // differs is reported here as length 2.
    if (extraOffset != 0 && curMatch > matchMinPos && cur[start + curMatch + extraOffset] != cur[offset + extraOffset]) {
      matches[valuesWritten++] = lenBest = extraOffset;
      matches[valuesWritten++] = position - curMatch - 1;
    }

    int count = this.cutValue;
    for (;;) {
      // The chain ends at an expired position or when the visit budget is used; the open links are
      // closed with 0.
      if (curMatch <= matchMinPos || count-- == 0) {
        son[ptr0] = son[ptr1] = 0;
        break;
      }
      int delta = position - curMatch;

      // E.g. cyclicPos 3, delta 5, cyclicSize 100: slot 98, array index 196.
      int cyclicIndex = ((delta <= cyclicPos) ? (cyclicPos - delta) : (cyclicPos - delta + cyclicSize)) << 1;

      int match = start + curMatch;
      // Bytes below both bound lengths are known equal to the current string, so comparison
      // resumes there.
      int len = Math.min(len0, len1);
      if (cur[match + len] == cur[offset + len]) {
        while (++len != lenLimit) {
          if (cur[match + len] != cur[offset + len]) break;
        }
        // A pair is written only when its length beats lenBest, so lengths rise strictly through
        // matches.
        if (lenBest < len) {
          lenBest = len;
          matches[valuesWritten++] = len;
          matches[valuesWritten++] = delta - 1;
          // At the full length the candidate's children take its place, removing it from the tree.
          if (len == lenLimit) {
            son[ptr1] = son[cyclicIndex];
            son[ptr0] = son[cyclicIndex + 1];
            break;
          }
        }
      }
      // The first differing byte, compared unsigned, decides whether the candidate goes to the
      // smaller or greater side.
      if ((cur[match + len] & 0xFF) < (cur[offset + len] & 0xFF)) {
        son[ptr1] = curMatch;
        ptr1 = cyclicIndex + 1;
        curMatch = son[ptr1];
        len1 = len;
      }
      else {
        son[ptr0] = curMatch;
        ptr0 = cyclicIndex;
        curMatch = son[ptr0];
        len0 = len;
      }
    }

    moveWindow();
    return valuesWritten;
  }

  /**
   * Runs the same tree insertion as getMatches without recording matches, one position per pass
   * for num positions.
   */
  public void skipBytes(int num) throws IOException {
    int[] son = this.son;
    do {
      int lenLimit;
      if (position + matchMaxLen <= end) {
        lenLimit = matchMaxLen;
      }
      else {
        lenLimit = end - position;
        if (lenLimit < minAvailable) {
          moveWindow();
          // In a do-while, continue goes to the loop test, so the passed position still counts
          // toward num.
          continue;
        }
      }

      int matchMinPos = (position > cyclicSize) ? (position - cyclicSize) : 0;
      int offset = start + position;
      int hashValue;
      byte[] cur = buffer;
      if (bt4Mode) {
        int temp = crcTable[cur[offset] & 0xFF] ^ (cur[offset + 1] & 0xFF);
        // The 2- and 3-byte heads are updated too, so later getMatches calls see this position.
        hash[temp & 0x3FF] = position;
        temp ^= (cur[offset + 2] & 0xFF) << 8;
        hash[kHash2Size + (temp & 0xFFFF)] = position;
        hashValue = (temp ^ (crcTable[cur[offset + 3] & 0xFF] << 5)) & hashMask;
      }
      else {
        hashValue = (cur[offset] & 0xFF) ^ ((cur[offset + 1] & 0xFF) << 8);
      }

      int curMatch = hash[hashOffset + hashValue];
      hash[hashOffset + hashValue] = position;

      int ptr0 = (cyclicPos << 1) + 1;
      int ptr1 = cyclicPos << 1;

      int len0, len1;
      len0 = len1 = extraOffset;
      int count = this.cutValue;
      for (;;) {
        if (curMatch <= matchMinPos || count-- == 0) {
          son[ptr0] = son[ptr1] = 0;
          break;
        }
        int delta = position - curMatch;

        int cyclicIndex = ((delta <= cyclicPos) ? (cyclicPos - delta) : (cyclicPos - delta + cyclicSize)) << 1;

        int match = start + curMatch;
        int len = Math.min(len0, len1);
        if (cur[match + len] == cur[offset + len]) {
          while (++len != lenLimit) {
            if (cur[match + len] != cur[offset + len]) break;
          }
          if (len == lenLimit) {
            son[ptr1] = son[cyclicIndex];
            son[ptr0] = son[cyclicIndex + 1];
            break;
          }
        }
        if ((cur[match + len] & 0xFF) < (cur[offset + len] & 0xFF)) {
          son[ptr1] = curMatch;
          ptr1 = cyclicIndex + 1;
          curMatch = son[ptr1];
          len1 = len;
        }
        else {
          son[ptr0] = curMatch;
          ptr0 = cyclicIndex;
          curMatch = son[ptr0];
          len0 = len;
        }
      }
      moveWindow();
    }
    while (--num != 0);
  }

  /**
   * The 2-byte and 3-byte tables fill the first 1024 + 65536 = 66560 slots of hash.
   */
  final static int kHash2Size = 1 << 10;
  final static int kHash3Size = 1 << 16;

  final static int kFixHashSize = kHash2Size + kHash3Size;

  /**
   * bt4 hashing reads four bytes, so at least four must remain.
   */
  final static int kMinMatchCheck = 4;

  final static int kCRCPoly = 0xedb88320;

  /**
   * E.g. subValue 1000: 1500 becomes 500 and 900 becomes 0, the empty marker.
   */
  void normalizeDistances(int[] distances, int numItems, int subValue) {
    for (int i = 0; i < numItems; i++) {
      int value = distances[i];
      if (value <= subValue) value = 0;
      else value -= subValue;
      distances[i] = value;
    }
  }

  void normalize() {
    // Keeps the last cyclicSize positions positive and drops older ones to 0.
    int subValue = position - cyclicSize;
    normalizeDistances(son, cyclicSize * 2, subValue);
    normalizeDistances(hash, hashSize, subValue);
    skip(subValue);
  }
}
