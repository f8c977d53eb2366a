/*
 * Reflection helpers for JavaBeans-style properties: recognizing simple getters and setters by
 * name and signature, pairing them, collecting them by property name, and reading or writing
 * values. Dotted paths such as "address.city" are split into segments and resolved one getter at a
 * time. Checked reflection exceptions are rethrown through Exceptions.wrap.
 */
package motive.java.beans;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.java.lang.Exceptions;

public final class Beans
{
  // =-=-=-=-=-=-=-=-=-=-=-=- BeanInfo =-=-=-=-=-=-=-=-=-=-=-=-
  public static BeanInfo  getBeanInfo(Class clazz)
  {
    try
    {
      return Introspector.getBeanInfo(clazz);
    }
    catch (Exception e)
    {
      throw Exceptions.wrap(e);
    }
  }
  
  // =-=-=-=-=-=-=-=-=-=-=-=- Methods & MethodNames (private) =-=-=-=-=-=-=-=-=-=-=-=-
  private static boolean isNameGet(String name)
  {
    // An uppercase letter must follow the prefix, so "get" alone or "getaway" is not a getter
    // name; the is and set checks follow the same rule.
    return name.startsWith("get") && name.length()>3 && Character.isUpperCase(name.charAt(3));
  }
  private static boolean isNameIs(String name)
  {
    return name.startsWith("is") && name.length()>2 && Character.isUpperCase(name.charAt(2));
  }
  private static boolean isNameSet(String name)
  {
    return name.startsWith("set") && name.length()>3 && Character.isUpperCase(name.charAt(3));
  }
  private static boolean isPublicNonStatic(Method method)
  {
    int mods = method.getModifiers();
    return Modifier.isPublic(mods) && ! Modifier.isStatic(mods);
  }

  // =-=-=-=-=-=-=-=-=-=-=-=- Simple Get Methods =-=-=-=-=-=-=-=-=-=-=-=-%
  public static boolean isSimpleGetter(Method method)
  {
    String mname = method.getName();
    // Only public instance methods with no arguments qualify.
    if (isPublicNonStatic(method) && method.getParameterTypes().length == 0 )
    {
      // A get-prefixed method needs a non-void, non-array return; an is-prefixed one must return
      // primitive boolean, so a Boolean wrapper return does not count.
      if (isNameGet(mname))
        return method.getReturnType() != Void.TYPE && ! method.getReturnType().isArray();
      else if (isNameIs(mname))
        return method.getReturnType() == Boolean.TYPE;
    }
    return false;
  }

  
  private static String capitalize(String beanPropertyName)
  {
    return Character.toUpperCase(beanPropertyName.charAt(0)) + beanPropertyName.substring(1);
  }

  // the getter for a setter, or the setter for a getter
  public static Method getSimpleInverse(Method method)
  {
    // The property name and type are derived from the given method and used to name and type-check
    // its counterpart.
    String propNameBase = capitalize(getBeanPropertyName(method));
    Class  propType     = getBeanPropertyType(method);
    
    if (isSimpleSetter(method))
    {
      Method get = null;
      try
      {
        // getDeclaredMethod finds only methods declared in the same class, so an inherited
        // counterpart is not found.
        get = method.getDeclaringClass().getDeclaredMethod("get"+propNameBase);
        // A get method of the wrong type or signature makes the whole lookup return null, without
        // falling back to an is method.
        if (get.getReturnType() != propType || ! isSimpleGetter(get))
          return null;
      }
      catch (NoSuchMethodException n) { } // ignore
      
      Method is = null;
      // An is-getter is only searched for when the property is primitive boolean.
      if (propType==Boolean.TYPE)
      {
        try
        {
          is = method.getDeclaringClass().getDeclaredMethod("is"+propNameBase);
          if (is.getReturnType() != propType || ! isSimpleGetter(is))
            return null;
        }
        catch (NoSuchMethodException n) { } // ignore
      }
      // For example, setFlag(boolean) with only isFlag returns isFlag; with both getFlag and
      // isFlag present the result is null.
      if (get==null)
        return is;
      else if (is==null)
        return get;
      return null; // both get and is were found - ambiguous
    }
    
    else if (isSimpleGetter(method))
    {
      try
      {
        // The setter is looked up with a parameter type equal to the getter's return type exactly.
        Method set = method.getDeclaringClass().getDeclaredMethod("set"+propNameBase,new Class []{propType});
        if (! isSimpleSetter(set))
          return null;
        return set;
      }
      catch (NoSuchMethodException n) { } // ignore
      return null;
    }
    
    return null;
  }
  
  // =-=-=-=-=-=-=-=-=-=-=-=- Simple Set Methods =-=-=-=-=-=-=-=-=-=-=-=-%

  public static boolean isSimpleSetter(Method method)
  {
    // A setter takes one non-array parameter, returns void and has a set-prefixed name.
    if (isPublicNonStatic(method) && method.getParameterTypes().length == 1)
      return  isNameSet(method.getName()) && ! method.getParameterTypes()[0].isArray()
                            && method.getReturnType() == Void.TYPE;
    return false;
  }

  // properties and methods
  public static String getBeanPropertyName(Method method)
  {
    String name = method.getName();
    // Names are decapitalized by Introspector rules: "getFooBar" gives "fooBar", while "getURL"
    // keeps "URL". The signature is not checked here.
    if (isNameGet(name) || isNameSet(name))
        return Introspector.decapitalize(name.substring(3));
    else if (isNameIs(name))
        return Introspector.decapitalize(name.substring(2));
    return null;
  }
  
  
  public static Class getBeanPropertyType(Method method)
  {
    // Setters are checked first; a method that is neither returns null.
    if (isSimpleSetter(method))
      return method.getParameterTypes()[0];
    if (isSimpleGetter(method))
      return method.getReturnType();
    return null;
  }
  
  
  public static Class getBeanPropertyType(Class clazz,String beanPropertyName)
  {
    // For "address.city" the getter for address is found on clazz, its return type becomes the
    // next class, and the result is the return type of getCity on that class.
    List   props = getPropertyChain(beanPropertyName);
    
    for (Iterator iter=props.iterator();iter.hasNext();)
    {
      Method mth = getGetter(clazz,(String)iter.next());
      clazz = getBeanPropertyType(mth);
    }
    return clazz;
  }
  
  
  
  
  public static Method  getGetter(Class clazz,String beanPropertyName)
  {
    Method  retval = null;
    try
    {
      // getMethod searches public methods including inherited ones; when no get method exists the
      // is form is tried, and null is returned if neither exists. The return type is not checked.
      String methodName = "get" + Character.toUpperCase(beanPropertyName.charAt(0))
                        + beanPropertyName.substring(1);
      retval = clazz.getMethod(methodName);
    }
    catch (NoSuchMethodException e)
    {
      try
      {
        String methodName = "is" + Character.toUpperCase(beanPropertyName.charAt(0))
                          + beanPropertyName.substring(1);
        retval = clazz.getMethod(methodName);
      }
      catch (NoSuchMethodException ee){}
    }
    return retval;
  }
  
  
  public static Map   getGetters(Class clazz)
  {
    Map retval = new HashMap();
    
    Method[] mths = clazz.getMethods();
    for (int ii=0;ii<mths.length;ii++)
    {
      // Methods declared by Object are excluded, so getClass does not appear as a "class"
      // property. When two methods give the same property name, the one later in getMethods order
      // wins.
      if (isSimpleGetter(mths[ii]) && mths[ii].getDeclaringClass()!=Object.class)
        retval.put(getBeanPropertyName(mths[ii]),mths[ii]);
    }
    return retval;
  }
  
  public static Map   getSetters(Class clazz)
  {
    Map retval = new HashMap();
    
    Method[] mths = clazz.getMethods();
    for (int ii=0;ii<mths.length;ii++)
    {
      if (isSimpleSetter(mths[ii]) && mths[ii].getDeclaringClass()!=Object.class)
        retval.put(getBeanPropertyName(mths[ii]),mths[ii]);
    }
    return retval;
  }
  
  public static Object      getValue(Method mth,Object obj)
  {
    assert(null!=mth);
    assert(null!=obj);
    try
    {
      // Failures, including exceptions thrown by the getter itself, come back wrapped as unchecked
      // exceptions.
      return mth.invoke(obj);
    }
    catch (Exception e)
    {
      throw Exceptions.wrap(e);
    }
  }
  
  
  public static Object      getValue(String beanPropertyName,Object obj)
  {
    assert(null!=beanPropertyName);
    assert(beanPropertyName.length()>0);
    assert(null!=obj);
    
    // Each step looks up the getter on the runtime class of the current object, not on a declared
    // type.
    List   props = getPropertyChain(beanPropertyName);
    
    for (Iterator iter=props.iterator();iter.hasNext();)
    {
      Method mth = getGetter(obj.getClass(),(String)iter.next());
      obj        = getValue(mth,obj);
      // A null value part way along the path ends the walk with null instead of an error.
      if (null==obj)
        return null;
    }
    return obj;
  }
  
  // throws exception
  public static  void       setValue(Method mth,Object obj,Object value)
  {
    assert null!=mth;
    assert null!=obj;
    try
    {
      // Primitive parameters are unboxed from the wrapper by reflection; a mismatched value type
      // fails and is wrapped.
      mth.invoke(obj,value);
    }
    catch (Exception e)
    {
      throw Exceptions.wrap(e);
    }
  }
  

  
  private static List  getPropertyChain(String beanPropertyName)
  {
    // "a.b.c" gives ["a","b","c"], a name without dots gives one element, and "a..b" keeps an
    // empty middle segment.
    List   retval=new ArrayList();
    
    int    index=0;
    while(-1!=(index=beanPropertyName.indexOf('.')))
    {
      retval.add(beanPropertyName.substring(0,index));
      beanPropertyName = beanPropertyName.substring(index+1);
    }
    retval.add(beanPropertyName);
    
    return retval;
  }
}
