package motive.java.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/*
 * This class acts as a InvocationHandler for dynamic proxies so a Map can back a JavaBean interface proxy.
 * Only getXXX() and setXXX() method calls w/ a argument if setXXX() are handled. An exception is thrown
 * if the call is not handled.
 */
public class MapInvocationHandler implements InvocationHandler {

  private Map myMap;

  public MapInvocationHandler(Map map) {
    myMap = map;
  }

  /**
   * Handles Object methods first so hashCode, equals and toString on the proxy never reach the
   * map.
   */
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getDeclaringClass() == Object.class) {
      if (method.getName().equals("hashCode") && method.getReturnType().equals(int.class) && (args == null||args.length==0)) {
        return new Integer(hashCode());
      } else if (method.getName().equals("equals") && method.getReturnType().equals(boolean.class) && (args!=null&&args.length==1)) {
        // Equality is identity: a proxy equals only itself.
        return (args[0] == proxy) ? Boolean.TRUE : Boolean.FALSE;
      } else if (method.getName().equals("toString") && method.getParameterTypes().length==0) {
        return myMap.toString();
      }
    }
    
    // A get with no arguments and a non-void return reads the property named by
    // Reflection.toPropertyName.
    if (method.getName().startsWith("get") && (args==null || args.length == 0) && method.getReturnType()!=void.class) {
      return myMap.get(Reflection.toPropertyName(method.getName()));
    } else if (method.getName().startsWith("set") && (args!=null && args.length == 1)) {
      myMap.put(Reflection.toPropertyName(method.getName()),args[0]);
      return null;
    } else
      throw new UnsupportedOperationException();
  }

  public Object get(Object key) {
    return myMap.get(key);
  }
  
  public Object put(Object key, Object value) {
    return myMap.put(key, value);
  }
}
