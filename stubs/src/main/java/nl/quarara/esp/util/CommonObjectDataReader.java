/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Reads the properties of beans (getX/isX) for tables.
 */
package nl.quarara.esp.util;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonObjectDataReader implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Class beanClass;

  public CommonObjectDataReader(Class beanClass) throws Exception { this.beanClass = beanClass; }

  public Class<?> getType(String key) throws Exception {
    Method m = getter(beanClass, key);
    return m == null ? Object.class : m.getReturnType();
  }

  public Object getValue(Object bean, String key) throws Exception { return property(bean, key); }

  private static Method getter(Class c, String name) {
    String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (String p : new String[] { "get", "is" })
      try {
        return c.getMethod(p + n);
      } catch (NoSuchMethodException e) {
        // try the next form
      }
    return null;
  }

  /** The value of a bean's property. */
  public static Object property(Object bean, String name) throws Exception {
    Method m = getter(bean.getClass(), name);
    if (m == null)
      throw new IllegalArgumentException("No property " + name + " in " + bean.getClass().getName());
    return call(m, bean);
  }

  /** Calls a method, throwing what it throws. */
  public static Object call(Method m, Object target, Object... args) throws Exception {
    m.setAccessible(true);
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error)
        throw (Error) e.getCause();
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }
}
