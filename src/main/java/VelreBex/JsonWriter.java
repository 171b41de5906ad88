/*
 * Wraps a JsonCore and gives it a simpler, unchecked API: each write or query call that can raise
 * ErrorCodeException rethrows it as WrappedException. The writer also relays JsonCore's callbacks
 * to an optional JsonListener, since it passes itself to JsonCore as the callback. Construction
 * runs a fixed series of settings and empty writes while JsonCore.initializing is true.
 */
package VelreBex;

public class JsonWriter implements JsonCallback {
    private JsonCore writer = null;
    private JsonListener listener = null;
    
    public JsonWriter () {
        this (null);
    }
    
    public JsonWriter (JsonListener listener) {
        this(listener, null);
    }
    
    /**
     * When obj is null, the writer itself is passed as JsonCore's second argument as well as its
     * callback.
     */
    public JsonWriter (JsonListener listener, Object obj) {
        this.listener = listener;
        try {
            writer = new JsonCore (this, obj==null?this:obj);
            writer.initializing = true;
            writer.setEscapeNonAscii (false);
            writer.putBoolean (true);
            writer.putString ("");
            writer.putKey ("");
            writer.setIndent ("");
            writer.setNewline ("");
            writer.setCompact (false);
            writer.setQuoteKeys (true);
            writer.setPrefix ("");
            writer.setSuffix ("");
            writer.putRaw ("");
            writer.setSeparator ("");
        } catch (ErrorCodeException e) {
        }
        writer.initializing = false;
    }
    
    /**
     * The listener can be swapped at any time; events raised while it is null are dropped.
     */
    public void setListener (JsonListener listener) {
        this.listener = listener;
    }
    
    public void writeBoolean (boolean val) {
        try {
            writer.putBoolean (val);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public void writeStringValue (String val) {
        try {
            writer.putString (val);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public void writeKey (String key) {
        try {
            writer.putKey (key);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public int memberCount () {
        // nameAt and valueAt index the same member list that this counts, so valid indexes run
        // from 0 to memberCount() - 1.
        return writer.getMembers().size();
    }
    
    public String nameAt (int index) {
        return writer.getMembers().elementAt(index).getName();
    }
    
    public String valueAt (int index) {
        return writer.getMembers().elementAt(index).getValue();
    }
    
    public String currentName () {
        return writer.getCurrentName();
    }
    
    public int typeCode () {
        return writer.getType();
    }
    
    public String typeName () {
        try {
            int type = typeCode();
            // Codes 0 to 5 map to names. Any other code raises ErrorCodeException, which is
            // wrapped at once; e.g. 7 reaches the caller as WrappedException with "The Enum value
            // '7' is invalid.".
            switch (type) {
                case 0: return "OBJECT";
                case 1: return "ARRAY";
                case 2: return "STRING";
                case 3: return "NUMBER";
                case 4: return "BOOL";
                case 5: return "NULL";
            }
            throw new ErrorCodeException ("The Enum value '" + type + "' is invalid.");
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public String currentValue () {
        return writer.getCurrentValue();
    }
    
    public void writeRaw (String val) {
        try {
            writer.putRaw (val);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public String currentLength () {
        return writer.getCurrentLength();
    }
    
    public void writeChars (char buffer[], int index, int count) {
        try {
            // Passes index and count through unchanged to select the slice of buffer to write.
            writer.putChars (buffer, index, count);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public String escape (String value) {
        try {
            return writer.escape (value);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public boolean hasKey (String key) {
        try {
            return writer.hasKey (key);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public void startObject () {
        try {
            writer.startObject ();
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public void endObject () {
        try {
            writer.endObject ();
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public boolean hasMember (String key) {
        try {
            return writer.hasMember (key);
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    public void close () {
        try {
            // Does nothing when there is no JsonCore. There is no closed flag, so each call
            // delegates to JsonCore.close again.
            if (writer != null) {
                writer.close ();
            }
        } catch (ErrorCodeException e) {
            throw new WrappedException (e);
        }
    }
    
    @Override
    public void onText (String val) {
        // Each callback below forwards to the listener only when one is set.
        if (listener != null) {
            listener.onText (val);
        }
    }
    
    @Override
    public void onEnd () {
        if (listener != null) {
            listener.onEnd ();
        }
    }
    
    @Override
    public void onName (String val) {
        if (listener != null) {
            listener.onName (val);
        }
    }
    
    @Override
    public void onValue (int type, String val) {
        if (listener != null) {
            listener.onValue (type, val);
        }
    }
    
    @Override
    public void onPrimitive (String val) {
        if (listener != null) {
            listener.onPrimitive (val);
        }
    }
    
    @Override
    public void onRaw (String val) {
        if (listener != null) {
            listener.onRaw (val);
        }
    }
    
    @Override
    public void onNull () {
        if (listener != null) {
            listener.onNull ();
        }
    }
    
    @Override
    public void onBoolean (String val) {
        if (listener != null) {
            listener.onBoolean (val);
        }
    }
}
