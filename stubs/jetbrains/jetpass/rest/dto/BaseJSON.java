// Stand-in for the accounts server's client library: base of the DTOs, copying and reading them field by field.
package jetbrains.jetpass.rest.dto;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jetbrains.jetpass.api.IdItem;

public abstract class BaseJSON {

  /**
   * Takes the item's own values; related items become id-only references.
   */
  protected void copyFrom(Object item) {
    copy(item, this, false);
  }

  /**
   * Copies each value that the source has a getter for into the target's setter of that name. DTO
   * values are copied whole, and any other item (a DAO's item, for one) becomes an id-only
   * reference. With onlyNonNull, null values are left out. Answers the names of the fields written.
   */
  public static List<String> copy(Object from, Object to, boolean onlyNonNull) {
    List<String> written = new ArrayList<String>();
    for (Method setter : to.getClass().getMethods()) {
      if (!setter.getName().startsWith("set") || setter.getParameterTypes().length != 1) {
        continue;
      }
      String field = setter.getName().substring(3);
      Method getter = getter(from.getClass(), field);
      if (getter != null) {
        Object value = convert(invoke(getter, from), setter.getGenericParameterTypes()[0]);
        if (value != null || !onlyNonNull) {
          invoke(setter, to, value);
          written.add(Character.toLowerCase(field.charAt(0)) + field.substring(1));
        }
      }
    }
    return written;
  }

  public static <T extends BaseJSON> T deepCopy(T source) {
    return (T) convert(source, source.getClass());
  }

  public static <T extends BaseJSON> T reference(Class<T> type, String id) {
    T reference = newInstance(type);
    write(reference, "id", id);
    return reference;
  }

  public static Object read(Object item, String field) {
    Method getter = getter(item.getClass(), Character.toUpperCase(field.charAt(0)) + field.substring(1));
    return getter == null ? null : invoke(getter, item);
  }

  public static void write(Object item, String field, Object value) {
    String name = "set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
    for (Method setter : item.getClass().getMethods()) {
      if (setter.getName().equals(name) && setter.getParameterTypes().length == 1) {
        invoke(setter, item, value);
        return;
      }
    }
    throw new IllegalArgumentException("No field " + field + " in " + item.getClass().getSimpleName());
  }

  public static <T> T newInstance(Class<T> type) {
    try {
      return type.getConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object convert(Object value, Type type) {
    if (value instanceof Iterable && type instanceof ParameterizedType) {
      Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
      List<Object> list = new ArrayList<Object>();
      for (Object element : (Iterable<?>) value) {
        list.add(convert(element, elementType));
      }
      return list;
    }
    if (value == null || !(type instanceof Class) || !BaseJSON.class.isAssignableFrom((Class<?>) type)) {
      return value;
    }
    Class<? extends BaseJSON> copyType = (Class<? extends BaseJSON>) (((Class<?>) type).isInstance(value) ? value.getClass() : type);
    if (value instanceof IdItem && !(value instanceof BaseJSON)) {
      return reference(copyType, ((IdItem) value).getId());
    }
    BaseJSON copy = newInstance(copyType);
    copy(value, copy, false);
    return copy;
  }

  private static Method getter(Class<?> type, String field) {
    for (String prefix : new String[]{"get", "is"}) {
      try {
        return type.getMethod(prefix + field);
      } catch (NoSuchMethodException e) {
        // try the next prefix
      }
    }
    return null;
  }

  private static Object invoke(Method method, Object target, Object... args) {
    try {
      method.setAccessible(true);
      return method.invoke(target, args);
    } catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
