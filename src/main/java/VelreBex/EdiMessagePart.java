/*
 * Holds the content and MIME header fields of one message part, with defaults for an EDI X12 body
 * named rfc1767.edi. Most setters call setAppendable(true) before storing their value.
 * setContentType re-derives charset from the content type's parameters. setFilePath stores the
 * path and derives the name from its last element. setName strips surrounding double quotes and
 * ignores a null or empty argument. Nested MimePart objects are collected in parts through
 * addPart.
 */
package VelreBex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Defines the details and content of a single MIME-style part.
 */
public class EdiMessagePart extends Record
{
	private byte[] content = EdiMessagePart.EMPTY_CONTENT;
	private String contentType = "application/edi-x12";
	private String path = "";
	private String name = "rfc1767.edi";
	private String description = "";
	private String charset = null;
	private String transferEncoding = null;
	private String contentId = "";
	private boolean appendable = true;
	private String fileName = "";
    private InputStream input = null;
    private OutputStream output = null;
    private boolean opened = false;
    
	protected Vector parts = new Vector();

    public void setContent(byte[] content)
    {
    	setAppendable(true);
        this.content = content;
    }
	
	public void setContentType(String contentType)
	{
		setAppendable(true);
		this.contentType = contentType;
		// charset is cleared before the parameters are scanned, so a content type without a
		// charset parameter leaves it null rather than keeping an earlier value.
		this.charset = null;
		
		// look for the character set
		Vector paramList = MimeParameter.parse(contentType);
		for (int j=0; j<paramList.size(); j++)
		{
			MimeParameter p = (MimeParameter)paramList.elementAt(j);
			// The loop does not stop at the first match, so when several charset parameters
			// appear, the last one wins.
			if (p.hasName("charset"))
				this.charset = p.getValue();
		}
	}

	public String getFileName()
    {
    	return this.fileName;
    }
    
    public void setFileName(String fileName)
    {
        // Unlike the other setters, setFileName leaves the appendable flag as it is.
        this.fileName = fileName;
    }
    
	public String getContentId()
	{
		return this.contentId;
	}
	
	public void setContentId(String contentId)
	{
		setAppendable(true);
		this.contentId = contentId;
	}
	
	/**
	 * Sets the file path for the part and sets the name from it.
	 * 
	 * @param path the file path.
	 */
	public void setFilePath(String path)
	{
		setAppendable(true);
		this.path = path;
		// File.getName keeps only the last path element, so "in/orders.edi" gives the name
		// "orders.edi". Because it goes through setName, surrounding quotes are trimmed as well.
		setName(new File(path).getName());
	}
	
	/**
	 * Sets the file path.  No name is set.
	 * 
	 * @param path the file path.
	 */
	public void setRawPath(String path)
	{
		setAppendable(true);
		this.path = path;
	}
	
	public void setDescription(String description)
	{
		setAppendable(true);
		this.description = description;
	}
	
    public OutputStream getOutput()
    {
    	return this.output;
    }

	public String getName()
    {
    	return this.name;
    }
    
    public void setName(String name)
    {
    	setAppendable(true);

        // A null or empty name leaves the current name unchanged rather than clearing it.
        if (name != null && !name.equals(""))
        {
        	// trim quotes
			int index1 = 0;
			int index2 = name.length();
			
			// For the 7-character input "a.edi" wrapped in quotes, index1 stops at 1 and index2 at
			// 6, so substring(1, 6) gives a.edi. Unbalanced quotes are stripped on either side. A
			// name made only of quotes becomes empty, because index2 never drops below index1.
			while(index1<name.length() && name.charAt(index1) == '"')
				index1++;
			
			while(index2>index1 && name.charAt(index2-1) == '"')
				index2--;
			
			this.name = name.substring(index1, index2);
		}
    }
	
	@Override
	public String getCharset()
	{
		return this.charset;
	}
	
	public String getTransferEncoding()
	{
		return this.transferEncoding;
	}
	
	public void setTransferEncoding(String transferEncoding)
	{
		setAppendable(true);
		this.transferEncoding = transferEncoding;
	}

	public void addPart(MimePart mimePart)
	{
		setAppendable(true);
		// parts is a raw Vector, so nothing checks the element type beyond this method's MimePart
		// parameter.
		parts.add(mimePart);
	}
	
	public void setAppendable(boolean appendable)
	{
		this.appendable = appendable;
	}
	
	public boolean isAppendable()
	{
		return this.appendable;
	}
}
