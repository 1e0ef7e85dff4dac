/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The editor a MaintenancePanel drives: one input per attribute of the Manager's AttributeMeta,
 * values copied to data beans through their setters, business objects created with the
 * manager's create(<X>DataBean), updated with getDataBean/update and removed with delete.
 */
package nl.quarara.esp.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.persistence.Manager;

public class DefaultEditor implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Manager manager;
  private final Map<String, InputComponent> inputs = new LinkedHashMap<String, InputComponent>();
  private Object object;

  public DefaultEditor(Manager manager) throws Exception { this.manager = manager; }

  /** The input of an attribute (made once, by getNewInputComponent). */
  public InputComponent getInputComponent(String name) throws Exception {
    InputComponent c = inputs.get(name);
    if (c == null) {
      AttributeMeta am = manager.getAttribute(name);
      if (am == null)
        throw new IllegalArgumentException("No attribute " + name + " in " + manager.getClassType().getName());
      c = getNewInputComponent(am);
      c.setName(name);
      inputs.put(name, c);
    }
    return c;
  }

  protected InputComponent getNewInputComponent(AttributeMeta am) throws Exception {
    Class t = am.getJavaType();
    if (t == boolean.class || t == Boolean.class)
      return new CheckBox(am.getLabelKey());
    Field f = new Field(am.getLabelKey(), "upper".equalsIgnoreCase(am.getCaseMode()) ? "upper" : null);
    f.setLength(am.getLength());
    if (t == String.class)
      f.setMaxLength(am.getLength());
    return f;
  }

  protected UIObject getScreenForCreate() throws Exception {
    Panel p = new Panel();
    for (AttributeMeta am : manager.getAttributes()) {
      InputComponent c = getInputComponent(am.getName());
      c.setValueAsString(am.getDefaultValue());
      p.addUIObject(c);
    }
    return p;
  }

  protected UIObject getScreenForUpdate(Object bo) throws Exception {
    Panel p = new Panel();
    List<String> keys = Arrays.asList(manager.getKeyNames());
    for (AttributeMeta am : manager.getAttributes())
      if (!keys.contains(am.getName())) {
        InputComponent c = getInputComponent(am.getName());
        Object v = CommonObjectDataReader.property(bo, am.getName());
        c.setValueAsString(v == null ? "" : v.toString());
        p.addUIObject(c);
      }
    return p;
  }

  /** What MaintenancePanel calls to open the create screen. */
  public UIObject openCreateScreen() throws Exception {
    object = null;
    return getScreenForCreate();
  }

  /** What MaintenancePanel calls to open the update screen of an object. */
  public UIObject openUpdateScreen(Object bo) throws Exception {
    object = bo;
    return getScreenForUpdate(bo);
  }

  public Object getCreatedObject(UIObject screen) throws Exception {
    Class type = manager.getClassType();
    Class beanClass = Class.forName(type.getName() + "DataBean", true, type.getClassLoader());
    Object bean = beanClass.getConstructor().newInstance();
    updateObject(bean, screen);
    return invoke(manager, "create", bean);
  }

  /** Copies the values of this editor's inputs on the screen to the bean's setters. */
  public void updateObject(Object bean, UIObject screen) throws Exception { copy(bean, screen); }

  private boolean copy(Object bean, UIObject screen) throws Exception {
    List shown = screen.getUIObjects(InputComponent.class, true);
    boolean copied = false;
    for (Map.Entry<String, InputComponent> e : inputs.entrySet())
      if (shown.contains(e.getValue()) || screen == e.getValue()) {
        set(bean, e.getKey(), e.getValue().getValue());
        copied = true;
      }
    return copied;
  }

  public Object getUpdatedObject(UIObject screen) throws Exception {
    Object bean = invoke(object, "getDataBean");
    if (copy(bean, screen))
      invoke(object, "update", bean);
    return object;
  }

  public void deleteObject(Object bo) throws Exception { invoke(bo, "delete"); }
  public boolean allowEdit(Object bo) throws Exception { return true; }
  public boolean allowDelete(Object bo) throws Exception { return true; }

  private static Object invoke(Object target, String name, Object... args) throws Exception {
    for (Method m : target.getClass().getMethods())
      if (m.getName().equals(name) && m.getParameterCount() == args.length
          && (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0])))
        return CommonObjectDataReader.call(m, target, args);
    throw new NoSuchMethodException(target.getClass().getName() + "." + name);
  }

  private static void set(Object bean, String name, String v) throws Exception {
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method m : bean.getClass().getMethods())
      if (m.getName().equals(setter) && m.getParameterCount() == 1) {
        Class t = m.getParameterTypes()[0];
        String trimmed = v.trim().length() == 0 ? null : v.trim();
        Object o;
        try {
          o = t == String.class ? v : t == int.class || t == Integer.class ? Integer.valueOf(trimmed == null ? "0" : trimmed)
              : t == boolean.class || t == Boolean.class ? Boolean.valueOf(trimmed)
              : t == java.sql.Timestamp.class ? (trimmed == null ? null : java.sql.Timestamp.valueOf(trimmed)) : v;
        } catch (IllegalArgumentException e) {
          throw new UserErrorMessage(name + ": not a valid value: " + v);
        }
        CommonObjectDataReader.call(m, bean, o);
        return;
      }
  }
}
