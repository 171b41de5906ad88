/*
 * BER element whose constructor only replaces the inherited tag with a fixed value.
 */
package VelreBex;

class ByteCodeToken extends BerElement  {
	
    public ByteCodeToken() {
    	super();
        tag = 0x81 | 0x20;
    }
}
