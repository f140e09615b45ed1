package net.bradano.google.voice.async;

/**
 * 
 * <p>
 * A generic Google Voice error.
 * </p>
 * 
 * 
 */
public class GVException extends Exception
{
    /**
     * <p>
     * A status code. Defaults to -1.
     * </p>
     */
    private int statusCode = -1;

    private static final long serialVersionUID = -2623309261327598087L;

    /**
     * 
     * <p>
     * Constructor with a message.
     * </p>
     * 
     * @param message
     *            a message to attach to the exception
     */
    public GVException(String message)
    {
        super(message);
    }
    
    public GVException(Exception cause) {
    	super(cause);
    }

    /**
     * 
     * <p>
     * Constructor with a message and a status code.
     * </p>
     * 
     * @param message
     *            a message to attach to the exception
     * @param statusCode
     *            an arbitrary status code that can be used to relate this
     *            exception to another
     */
    public GVException(String message, int statusCode)
    {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * 
     * <p>
     * Overrides {@link Throwable#toString()} to display only the message given
     * in the construction of the exception.
     * </p>
     * 
     * @return a string representation of the exception
     */
    @Override
    public String toString()
    {
        return getMessage();
    }

    /**
     * 
     * <p>
     * Constructor with a message and a {@link Exception} object.
     * </p>
     *
     * @param message
     *            a message to attach to the exception
     * @param e
     *            an exception to attach to this exception
     */
    public GVException(String message, Exception e)
    {
        super(message, e);
    }

    /**
     * 
     * <p>
     * Constructor with a message, a {@link Exception} object, and a status
     * code.
     * </p>
     * 
     * @param message
     *            a message to attach to the exception
     * @param e
     *            an exception to attach to this exception
     * @param statusCode
     *            an arbitrary status code that can be used to relate this
     *            exception to another
     */
    public GVException(String message, Exception e, int statusCode)
    {
        super(message, e);
        this.statusCode = statusCode;
    }

    /**
     * 
     * <p>
     * Get the status code.
     * </p>
     *
     * @return the statusCode
     */
    public int getStatusCode()
    {
        return statusCode;
    }

}
