/*
 * Resolves methods, bean properties and public fields by name through reflection, and caches the
 * results in static maps shared by all threads. A class is scanned once, on the first lookup that
 * misses, by loadClassInfo. The scan records the class's declared methods under their simple names
 * and its bean properties and public fields as descriptors, then walks up to its superclasses.
 * invoke chooses among same-named methods by trying each one whose declaring class fits until one
 * accepts the arguments. getObject and setObject try a public field first, then an accessor, then
 * a map-backed proxy. The ourLoadedClasses lock is always taken before ourMethodsForName whenever
 * both are held.
 */
package motive.java.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class Reflection {
    /**
    * Invoke the given method on the specified object.
    *
    * @param obj instance to invoke
    * @param methodName method name
    * @param args arguments
    * @exception IllegalAccessException method cannot be accessed
    * @exception InvocationTargetException method throws an exception
    * @exception NoSuchMethodException method cannot be found
    */
    public static Object invoke(Object obj, String methodName, List args) 
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // obj must be non-null because its runtime class decides which cached methods are
        // candidates.
        return invoke(obj, obj.getClass(), methodName, args);
    }

    public static Object invokeStaticMethod(Class c, String methodName, List args)
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // A null target suits only static methods, and the given class alone decides which cached
        // methods are candidates.
        return invoke(null, c, methodName, args);
    }

    public static Object invoke(Object obj, Class c, String methodName, List args) 
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        // A null args list becomes a null array, which Method.invoke treats as no arguments.
        Object[] argArray = (args != null) ? args.toArray() : null;
        // The loop runs at most twice: once over what is already cached, and a second time only if
        // nothing matched and loadClassInfo(c) has just scanned c and its superclasses for the
        // first time.
        for (int i = 0; i < 2; i++) {
            // Lookup is by simple name across every loaded class, so the declaring-class check
            // below filters out methods of unrelated classes. The list is copied under the lock
            // that loadClassInfo holds while it adds to it.
            List m;
            synchronized (ourLoadedClasses) {
                m = new ArrayList(getMethodsForName(methodName, false));
            }
            for (Iterator j = m.iterator(); j.hasNext(); ) {
                Method method = (Method) j.next();
                // isAssignableFrom accepts methods declared on c, on a superclass or on an
                // interface it implements. The first of these that does not reject the arguments
                // wins, so among overloads the cache order matters. For example, Integer.parseInt
                // with one String argument skips the two-argument overload and runs the
                // one-argument one.
                if (method.getDeclaringClass().isAssignableFrom(c)) {
                    try {
                        // Only IllegalArgumentException, meaning a wrong argument count or type,
                        // moves on to the next candidate. An exception thrown by the method itself
                        // arrives as InvocationTargetException and leaves at once, as does
                        // IllegalAccessException.
                        return method.invoke(obj, argArray);
                    } catch (IllegalArgumentException ok) {
                    }
                }
            }
            // else if we haven't tried loading the class's info, try that now
            if (i > 0 || !loadClassInfo(c)) break;
        }

        // Reached when no pass found an accepting method, including when c was already scanned
        // before the first pass. The message is the class name followed by the method name.
        throw new NoSuchMethodException(c.getName() + "." + methodName);
    }

    public static List getMethodsForName(String name) {
        // The view reads the shared cached list, so methods added by later class scans show
        // through it. An unknown name gives an empty list.
        return Collections.unmodifiableList(getMethodsForName(name, false));
    }

    /**
     * With create false, a miss returns the shared empty list without storing it, so failed
     * lookups do not grow the map. With create true, the new list is stored and then filled by
     * addMethod.
     */
    private static List getMethodsForName(String name, boolean create) {
        synchronized (ourMethodsForName) {
            List m = (List) ourMethodsForName.get(name);
            if (m == null) {
                if (create) {
                    m = new ArrayList(3);
                    ourMethodsForName.put(name, m);
                } else {
                    m = Collections.EMPTY_LIST;
                }
            }
            return m;
        }
    }

    /**
     * Each method's parameter types are computed on the first request and then served from the
     * cache. Method equality is the key, so equal Method objects share one entry.
     */
    public static List getParameterTypesForMethod(Method m) {
        synchronized (ourParameterTypesForMethod) {
            List types = (List) ourParameterTypesForMethod.get(m);
            if (types == null) {
                types = Collections.unmodifiableList(Arrays.asList(m.getParameterTypes()));
                ourParameterTypesForMethod.put(m, types);
            }
            return types;
        }
    }

    /**
     * Assumes a three-letter prefix. For example, "setFooBar" becomes "fooBar", "setURL"
     * becomes "URL" and "setX" becomes "x". A name shorter than four characters is only
     * lowercased, so "set" becomes "set".
     */
    public static String toPropertyName(String methodName) {
        // set<Propname> -> <propname>
        for (int i = methodName.length() - 1; i >= 4; i--) {
            // Any lowercase letter after the first character past the prefix marks a mixed-case
            // name, and only that first character is lowercased: "setURLName" becomes "uRLName".
            if (Character.isLowerCase(methodName.charAt(i))) {
                return Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
            }
        }

        // set<PROPNAME> -> <PROPNAME>, set<X> -> <x>
        return 
            (methodName.length() > 4) ? methodName.substring(3)
                : methodName.substring(methodName.length() == 4 ? 3 : 0).toLowerCase();
    }

    public static Object getObject(Object bean, String property)
        throws IllegalAccessException, NoSuchMethodException {

        // bean must be non-null. The lookup uses its runtime class, so properties of a subclass or
        // a proxy class are found.
        PropertyDescriptor pd = findPropertyDescriptor(bean.getClass(), property);
            
        try {
            // A public field wins over an accessor of the same name, because addFields stores
            // fields over the bean properties.
            if (pd instanceof FieldDescriptor) {
                return ((FieldDescriptor) pd).getField().get(bean);
            } else if (pd != null && pd.getReadMethod() != null) {
                return pd.getReadMethod().invoke(bean, (Object[]) null);
            } else if (
                Proxy.isProxyClass(bean.getClass())
                    && Proxy.getInvocationHandler(bean) instanceof MapInvocationHandler) {
                // Only a proxy whose handler is a MapInvocationHandler is served, through the
                // handler's get with the property name.
                return 
                    ((MapInvocationHandler) Proxy.getInvocationHandler(bean)).get(property);
            }
        } catch (IllegalAccessException e) {
            // IllegalAccessException passes through unchanged. Any other failure, including one
            // thrown by the getter itself, is wrapped in RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // No field, no read method and no matching proxy; a write-only property also ends here.
        throw new NoSuchMethodException();
    }

    public static void setObject(Object bean, String property, Object value) 
        throws IllegalAccessException, NoSuchMethodException {

        PropertyDescriptor pd = findPropertyDescriptor(bean.getClass(), property);
        
        try {
            // Field.set unwraps wrapper values for primitive fields. A null or mismatched value
            // raises IllegalArgumentException, which is wrapped below.
            if (pd instanceof FieldDescriptor) {
                ((FieldDescriptor) pd).getField().set(bean, value);
                return;
            } else if (pd != null && pd.getWriteMethod() != null) {
                pd.getWriteMethod().invoke(bean, value);
                return;
            } else if (
                Proxy.isProxyClass(bean.getClass())
                    && Proxy.getInvocationHandler(bean) instanceof MapInvocationHandler) {
                ((MapInvocationHandler) Proxy.getInvocationHandler(bean)).put(property, value);
                return;
            }
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // A read-only property with no field and no proxy also ends here.
        throw new NoSuchMethodException();
    }

    public static PropertyDescriptor getPropertyDescriptor(
        Class c, String property) {
        PropertyDescriptor p = findPropertyDescriptor(c, property);
        if (p == null) {
            // Unlike findPropertyDescriptor, a missing property raises an exception instead of
            // returning null.
            throw new NoSuchElementException();
        }
        return p;
    }

    public static Method getPropertyReader(Class c, String property)
        throws NoSuchMethodException {
        PropertyDescriptor p = findPropertyDescriptor(c, property);
        // Public fields never pass this check, since a FieldDescriptor has no read method.
        if (p != null && p.getReadMethod() != null) {
            return p.getReadMethod();
        }
        // The message spells the conventional getter, for example c's name followed by ".getBar"
        // for "bar". An empty property name makes charAt(0) throw StringIndexOutOfBoundsException
        // instead.
        throw new NoSuchMethodException(
            c.getName()
                + ".get"
                + Character.toUpperCase(property.charAt(0))
                + property.substring(1));
    }

    public static Method getPropertyWriter(Class c, String property)
        throws NoSuchMethodException {
        PropertyDescriptor p = findPropertyDescriptor(c, property);
        // Public fields never pass this check, since a FieldDescriptor has no write method.
        if (p != null && p.getWriteMethod() != null) {
            return p.getWriteMethod();
        }
        throw new NoSuchMethodException(
            c.getName()
                + ".set"
                + Character.toUpperCase(property.charAt(0))
                + property.substring(1));
    }

    public static PropertyDescriptor findPropertyDescriptor(Class c, String property) {
        // Keys join the full class name and the property, so property bar of a.b.Foo is stored as
        // "a.b.Foo.bar".
        String fullPropertyName = c.getName() + "." + property;
        // The descriptor maps are filled by loadClassInfo under this same lock.
        synchronized (ourLoadedClasses) {
            PropertyDescriptor p = (PropertyDescriptor) ourPropertyDescriptorsForName.get(fullPropertyName);
            // Only the first lookup for a class starts a scan; once c is loaded, a miss returns
            // null without rescanning. Bean introspection and getFields both include inherited
            // members, so c's own entries already cover its superclasses.
            if (p == null && loadClassInfo(c)) {
                p = (PropertyDescriptor) ourPropertyDescriptorsForName.get(fullPropertyName);
            }
            return p;
        }
    }

    public static boolean isReadableProperty(Class c, String property) {
        PropertyDescriptor p = findPropertyDescriptor(c, property);
        if (p == null) return false;
        // Public fields count as both readable and writable.
        return p.getReadMethod() != null || p instanceof FieldDescriptor;
    }

    public static boolean isWritableProperty(Class c, String property) {
        PropertyDescriptor p = findPropertyDescriptor(c, property);
        if (p == null) return false;
        return p.getWriteMethod() != null || p instanceof FieldDescriptor;
    }

    public static Map getPropertyDescriptors(Class c) {
        synchronized (ourLoadedClasses) {
            // The map is keyed by property name. It is null if c was marked loaded but its scan
            // failed before the map was stored.
            Map properties = (Map) ourPropertyDescriptorsForClass.get(c);
            if (properties == null && loadClassInfo(c)) {
                properties = (Map) ourPropertyDescriptorsForClass.get(c);
            }
            return properties;
        }
    }

    public static boolean isPrimitiveType(String inType) {
        // Names are those that Class.getName gives primitives, such as "int" or "void";
        // "java.lang.Integer" does not match.
        return sPrimitiveTypes.contains(inType);
    }

    public static Class getClassForPrimitiveType(String inType) {
        // "int" gives Integer.class and "void" gives Void.class; other names give null.
        return (Class) sClassForPrimitiveType.get(inType);
    }

    public static Class getPrimitiveClassForPrimitiveType(String inType) {
        // "int" gives int.class itself; other names give null.
        return (Class) sPrimitiveClassForPrimitiveType.get(inType);
    }

    /**
     * Returns true only on the first call for a class. Later callers see false and rely on what is
     * already cached. Holds the ourLoadedClasses lock, which guards the method lists and the
     * descriptor maps it fills.
     */
    private static boolean loadClassInfo(Class c) {
        synchronized (ourLoadedClasses) {
            // The class is marked before it is scanned, so later callers see it as loaded even if
            // the scan fails. An IntrospectionException leaves its methods cached, but no
            // descriptor map is stored and no superclass is scanned.
            if (ourLoadedClasses.add(c)) {
                // Takes the methods declared directly on c; its superclass is loaded below, after
                // them, so inherited methods are found too.
                Method[] methods = c.getDeclaredMethods();
                for (int i = 0; i < methods.length; i++) {
                    addMethod(methods[i]);
                }

                try {
                    // addBeanInfo must run first: addFields puts fields into the per-class map
                    // that addBeanInfo creates, and overwrites any bean property of the same name.
                    addBeanInfo(c);
                    addFields(c);
                } catch (IntrospectionException e) {
                    throw new RuntimeException(e);
                }
                // The walk stops at Object and at interfaces, whose getSuperclass is null, so
                // superinterfaces are not scanned. A superclass that is already loaded returns at
                // once.
                if (c.getSuperclass() != null)
                    loadClassInfo(c.getSuperclass());

                return true;
            }
        }

        return false;
    }

    private static void addMethod(Method m) {
        // Each class is scanned once, so each Method is appended once to the list for its simple
        // name.
        getMethodsForName(m.getName(), true).add(m);
    }

    private static void addBeanInfo(Class beanClass) throws IntrospectionException {
        // Introspector also reports inherited properties, including "class" from getClass.
        BeanInfo info = Introspector.getBeanInfo(beanClass);                
        addPropertyDescriptors(beanClass, info.getPropertyDescriptors());
    }

    private static void addFields(Class beanClass) throws IntrospectionException {
        Map map = (Map) ourPropertyDescriptorsForClass.get(beanClass);
        // getFields returns public fields only, both inherited and static ones.
        Field[] fields = beanClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            FieldDescriptor fd = new FieldDescriptor(fields[i]);
            map.put(fd.getName(), fd);
            ourPropertyDescriptorsForName.put(beanClass.getName() + "." + fd.getName(), fd);
        }
    }

    private static void addPropertyDescriptors(Class beanClass, PropertyDescriptor[] descriptors) {
        // Each descriptor is stored twice: in this per-class map and in the name-keyed map.
        HashMap map = new HashMap();
        for (int i = 0; i < descriptors.length; i++) {
            map.put(descriptors[i].getName(), descriptors[i]);
            ourPropertyDescriptorsForName.put(beanClass.getName() + "." + descriptors[i].getName(), descriptors[i]);
        }

        ourPropertyDescriptorsForClass.put(beanClass, map);
    }

    /**
     * Maps a simple method name to the Methods of that name from every scanned class, in the order
     * they were added.
     */
    private static Map ourMethodsForName = new HashMap();
    
    /**
     * Holds the classes already scanned, and serves as the lock for the descriptor maps and for
     * copying method lists.
     */
    private static Set ourLoadedClasses = new HashSet();

    private static Map ourParameterTypesForMethod = new HashMap();

    /**
     * Maps a class to a map from property name to descriptor.
     */
    private static Map ourPropertyDescriptorsForClass = new HashMap();

    /**
     * Maps "className.property" to its descriptor, for single lookups.
     */
    private static Map ourPropertyDescriptorsForName = new HashMap();

    /**
     * These three are filled once in the static block and only read afterwards, without locking.
     */
    private static HashSet sPrimitiveTypes = new HashSet();

    private static HashMap sPrimitiveClassForPrimitiveType = new HashMap();

    private static HashMap sClassForPrimitiveType = new HashMap();

    static {
        sPrimitiveTypes.add(boolean.class.getName());
        sPrimitiveTypes.add(char.class.getName());
        sPrimitiveTypes.add(byte.class.getName());
        sPrimitiveTypes.add(short.class.getName());
        sPrimitiveTypes.add(int.class.getName());
        sPrimitiveTypes.add(long.class.getName());
        sPrimitiveTypes.add(float.class.getName());
        sPrimitiveTypes.add(double.class.getName());
        sPrimitiveTypes.add(void.class.getName());

        sPrimitiveClassForPrimitiveType.put(boolean.class.getName(), boolean.class);
        sPrimitiveClassForPrimitiveType.put(char.class.getName(), char.class);
        sPrimitiveClassForPrimitiveType.put(byte.class.getName(), byte.class);
        sPrimitiveClassForPrimitiveType.put(short.class.getName(), short.class);
        sPrimitiveClassForPrimitiveType.put(int.class.getName(), int.class);
        sPrimitiveClassForPrimitiveType.put(long.class.getName(), long.class);
        sPrimitiveClassForPrimitiveType.put(float.class.getName(), float.class);
        sPrimitiveClassForPrimitiveType.put(double.class.getName(), double.class);
        sPrimitiveClassForPrimitiveType.put(void.class.getName(), void.class);

        sClassForPrimitiveType.put(boolean.class.getName(), Boolean.class);
        sClassForPrimitiveType.put(char.class.getName(), Character.class);
        sClassForPrimitiveType.put(byte.class.getName(), Byte.class);
        sClassForPrimitiveType.put(short.class.getName(), Short.class);
        sClassForPrimitiveType.put(int.class.getName(), Integer.class);
        sClassForPrimitiveType.put(long.class.getName(), Long.class);
        sClassForPrimitiveType.put(float.class.getName(), Float.class);
        sClassForPrimitiveType.put(double.class.getName(), Double.class);
        sClassForPrimitiveType.put(void.class.getName(), Void.class);
    }

    /**
     * Prints where two class files resolve as resources, or null when not found. It then runs a
     * static method named on the command line, with the remaining words as String arguments:
     * "invokeStaticMethod java.lang.Integer parseInt 42" prints 42. Exits with 1 on bad usage or
     * any exception, 0 otherwise.
     */
    public static void main(String[] args) {
        try {
            System.out.println(Object.class.getResource("/java/lang/Object.class"));
            System.out.println(Object.class.getResource("/javax/servlet/ServletException.class"));

            if (args.length >= 3 && args[0].equals("invokeStaticMethod")) {
                // With exactly three words the tail is empty, so the method is called with no
                // arguments.
                List tail = Arrays.asList(args).subList(3, args.length);
                Object result = 
                    invokeStaticMethod(Class.forName(args[1]), args[2], tail);
                System.out.println(result);

            } else {
                System.err.println("usage: java " 
                    + Reflection.class.getName()
                    + " invokeStaticMethod className methodName [args]");
                System.exit(1);
            }

        } catch (Exception e) {
            System.err.println("error: " + e);
            e.printStackTrace(System.err);
            System.exit(1);
        }
        
        System.exit(0);
    }

    /**
     * Presents a public field as a property descriptor with no read or write method, so getObject
     * and setObject recognise it by type and use the field directly. Its type comes from the
     * field, since the base descriptor has no accessor to take one from.
     */
    public static class FieldDescriptor extends PropertyDescriptor {
        public FieldDescriptor(Field f) throws IntrospectionException {
            super(f.getName(), null, null);
            myField = f;
        }

        public Class getPropertyType() {
            return myField.getType();
        }

        public String getName() {
            return myField.getName();
        }

        public Field getField() {
            return myField;
        }

        private Field myField;
    }
}
