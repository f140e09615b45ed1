package net.bradano.google.voice.async;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>
 * An implementation of a typesafe enum.
 * </p>
 * 
 */
public final class GVMethod implements Serializable
{
    /**
     * 
     * <p>
     * A textual name for the GVMethod.
     * </p>
     */
    String name;

    /**
     * <p>
     * A unique identifier, used to ensure the version of the Enum that is
     * persisted is the same as the version that was written.
     * </p>
     */
    private static final long serialVersionUID = 5776633408291563058L;

    // List of instances
    private static final Map<String, GVMethod> instances = new HashMap<String, GVMethod>();

    public static final GVMethod LOGIN = new GVMethod("LOGIN");

    public static final GVMethod LOGOUT = new GVMethod("LOGOUT");

    public static final GVMethod PLACE_CALL = new GVMethod("PLACE_CALL");

    public static final GVMethod SEND_SMS = new GVMethod("SEND_SMS");

    public static final GVMethod GET_SETTING = new GVMethod("GET_SETTING");

    public static final GVMethod CHANGE_SETTING = new GVMethod("CHANGE_SETTING");

    public static final GVMethod LIST_CALLS = new GVMethod("LIST_CALLS");

    public static final GVMethod MARK_ARCHIVED = new GVMethod("MARK_ARCHIVED");

    public static final GVMethod MARK_UNARCHIVED = new GVMethod("MARK_UNARCHIVED");

    public static final GVMethod MARK_READ = new GVMethod("MARK_READ");

    public static final GVMethod MARK_UNREAD = new GVMethod("MARK_UNREAD");

    public static final GVMethod MARK_STARRED = new GVMethod("MARK_STARRED");

    public static final GVMethod MARK_UNSTARRED = new GVMethod("MARK_UNSTARRED");

    public static final GVMethod GET_SETTINGS = new GVMethod("GET_SETTINGS");

    public static final GVMethod CHANGE_SETTINGS = new GVMethod("CHANGE_SETTINGS");

    public static final GVMethod DOWNLOAD_VOICEMAIL = new GVMethod("DOWNLOAD_VOICEMAIL");

    /**
     * 
     * <p>
     * Disable the default constructor.
     * </p>
     * 
     */
    private GVMethod()
    {
        throw new AssertionError();
    }

    /**
     * 
     * <p>
     * Use this constructor to create enums.
     * </p>
     * 
     * @param name
     *            A unique name for this enum, this name should not match any
     *            other enums used by the calling code.
     */
    private GVMethod(String name)
    {
        this.name = name;
        instances.put(name, this);
    }

    /**
     * 
     * <p>
     * Returns the enums textual name.
     * </p>
     * 
     * @return The textual name of this enum.
     */
    public final String name()
    {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // two methods are equal when their names are equal
        if (this == obj)
        {
            return true;
        }

        if ((obj instanceof GVMethod) == false)
        {
            return false;
        }

        GVMethod e = (GVMethod) obj;

        if (name.equals(e.name) == false)
        {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "Method : " + name;
    }

    /**
     * 
     * <p>
     * This will ensure that the correct enum is retrieved for persisted objects
     * which contain this enum.
     * </p>
     *
     * @param name the name of the enum
     * @return the containing enum
     */
    private static GVMethod getInstance(String name)
    {
        return instances.get(name);
    }

    /**
     * 
     * <p>
     * This will ensure that the correct enum is retrieved for persisted objects
     * which contain this enum.
     * </p>
     *
     * @return the canonical instance with the same name
     */
    private Object readResolve()
    {
        // instead of the object we're on,
        // return the class variable containing the correct object
        return getInstance(this.name);
    }
}
