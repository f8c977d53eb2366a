package motive.java.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** <b>INTERNAL INFORMATION</b>
    <p>
    This class encapsulates a ResourceBundle.  
*/

public class MessageCatalog{
    private ResourceBundle myBundle = null;
    private Locale myLocale = null;
    
    /**
     * This constructor creates a MessageCatalog.
     * @param resourceName the name of the resource file (".properties" file)
     * @exception IllegalArgumentException the resourceName is null
     * @exception MissingResourceException the .properties file did not exist 
     */
    public MessageCatalog(String resourceName)
        throws IllegalArgumentException, MissingResourceException
    {
        this(resourceName, null, null);
    }
    
    /**
     * This constructor creates a MessageCatalog.
     * @param resourceName the name of the resource file (".properties" file)
     * @param loader the ClassLoader of the loaded classes
     * @exception IllegalArgumentException the resourceName is null
     * @exception MissingResourceException the .properties file did not exist 
     */
    public MessageCatalog(String resourceName, ClassLoader loader)
        throws IllegalArgumentException, MissingResourceException
    {
        this(resourceName, loader, null);
    }
    
    
    /**
     * This constructor creates a MessageCatalog.
     * @param resourceName the name of the resource file (".properties" file)
     * @param loader the ClassLoader of the loaded classes
     * @param locale the locale to use, or null for the default locale
     * @exception IllegalArgumentException the resourceName is null
     * @exception MissingResourceException the .properties file did not exist 
     */
    public MessageCatalog(String resourceName, ClassLoader loader, Locale locale)
        throws IllegalArgumentException, MissingResourceException
    {
        // Checked here because ResourceBundle.getBundle would otherwise throw NullPointerException
        // rather than the documented exception.
        if (resourceName == null)
            throw new IllegalArgumentException();
        // The default locale is captured once, so later changes to the JVM default do not affect
        // this catalog.
        if (locale == null) {
            myLocale = Locale.getDefault();
        } else {
            myLocale = locale;
        }
        // Without a loader the bundle is looked up through the caller's class loader, which may
        // not see resources of separately loaded classes.
        if (loader == null) {
            myBundle = ResourceBundle.getBundle(resourceName, myLocale);
        } else {
            myBundle = ResourceBundle.getBundle(resourceName, myLocale, loader);
        }
    }
    
    /**
     * This method returns a message as a String
     * @param key the key mapped to the messsage;
     * @return the message associated with the key;
     */
    public String getMessage(String key) {
        // A missing key or a null key never throws; the caller gets a visible placeholder such as
        // "???greeting???" instead.
        try {
            return myBundle.getString(key);
        } catch (Exception ex) {
            return "???" + (key == null ? "(null)" : key) + "???";
        }
    }
    
    /**
     * This method returns a message as a String.  Dynamic properties of the
     * messages are updated with the Object provided.  This uses 
     * java.text.MessageFormat to format the message and must be used with 
     * a properties file with 0-num properties where num is the number of 
     * Objects within the Object array.
     *
     * @param key the key mapped to the message
     * @param argument the dynamic value to be placed in the message
     * @return the message associated with the key
     */    
    public String getMessage(String key, Object argument) {
        // The single argument fills the {0} placeholder in the message pattern.
        return getMessage(key, new Object[] { argument });
    }
    
    /**
     * This method returns a message as a String.  Dynamic properties of the
     * messages are updated with the Object array provided.  This uses 
     * java.text.MessageFormat to format the message and must be used with 
     * a properties file with 0-num properties where num is the number of 
     * Objects within the Object array.
     *
     * @param key the key mapped to the message
     * @param arguments the dynamic values to be placed in the message
     * @return the message associated with the key
     */    
    public String getMessage(String key, Object[] arguments) {
        try {
            // A new MessageFormat is built on every call, so no formatter state is shared between
            // threads. The stored locale controls number and date formatting inside the message.
            MessageFormat formatter = new MessageFormat(myBundle.getString(key), myLocale);
            // A null FieldPosition is accepted here by MessageFormat.
            return formatter.format(arguments, new StringBuffer(), null).toString();
        } catch (Exception ex) {
            return "???" + (key == null ? "(null)" : key) + "???";
        } 
    }
}
