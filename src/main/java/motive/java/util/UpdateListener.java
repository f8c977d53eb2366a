/*
 * Callbacks invoked before and after a method call, receiving the target, Method and arguments.
 */
package motive.java.util;

import java.lang.reflect.Method;

public interface UpdateListener {

    public void beforeUpdate(Object object, Method method, Object[] args);
    public void afterUpdate(Object object, Method method, Object[] args);

}
