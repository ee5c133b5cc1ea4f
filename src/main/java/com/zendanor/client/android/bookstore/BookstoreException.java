/*
 * Checked bookstore exception that can carry a numeric code; the code-and-message constructor
 * builds "404 : Not found" from 404 and "Not found", while the other constructors leave the code
 * at 0.
 */
package com.zendanor.client.android.bookstore;

public class BookstoreException extends Exception
{

	private static final long serialVersionUID = 1L;

	private int errorcode;

	public BookstoreException()
	{
	}

	public BookstoreException(int errorcode, String detailMessage)
	{
		super(errorcode + " : " + detailMessage);
		this.errorcode=errorcode;
	}

	public BookstoreException(Exception e)
	{
		super(e.getMessage(), e);
	}

    public BookstoreException(String detailMessage)
    {
        super(detailMessage);
    }

    public int getErrorcode()
    {
		return errorcode;
	}

}
