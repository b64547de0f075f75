/*
 * Builds, for one item interface, a proxy factory plus per-field lookup tables that
 * RemoteInvocationHandler relies on. The constructor only records the interface, the DTO class,
 * the store container and the field names to exclude from wrapping. init must run before any other
 * method: it resolves the item store and the proxy and DTO constructors, and scans the interface's
 * getters into the maps. newRemoteItemData then pairs a fresh DTO with a handler and a proxy. The
 * handler calls back into the package-private lookups for field indexes, value wrappers and field
 * requests sent to the store.
 */
package jetbrains.jetpass.dao.remote.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jetbrains.jetpass.api.IdItem;

/**
 * Creates generated proxy implementing item interface. Scans item interface methods to
 * store information about field name and getter/setter methods associated with field.
 * Allows to eagerly initialize wrappers for referenced item properties.
 */
public class RemoteItemAccessor<I extends IdItem, J extends I> {
  // From construction
  private Class<I> itemInterface;
  private Class<J> dtoType;
  private RemoteItemStoreContainer storeContainer;
  // From #init
  private RemoteItemStore<I, J> dataStore;
  private Constructor<I> proxyConstructor;
  private Constructor<J> dtoConstructor;
  // From construction
  @SuppressWarnings({"SetReplaceableByEnumSet"})
  private Set<String> fieldWrapExclutions;

  // From #init, derived from itemInterface
  private Map<Method, Integer> getter2fieldIndex;
  private Map<Method, String> getter2fieldName;
  /**
   * Only getters not in the exclusions get an entry here, and only those returning an IdItem or an
   * Iterable of a resolvable IdItem element type.
   */
  private Map<Method, RemoteValueWrapper> getter2wrapper;
  private Map<String, Method> fieldName2setter;
  private Map<String, Method> fieldName2getter;

  public RemoteItemAccessor(
      Class<I> itemInterface,
      Class<J> dtoType,
      RemoteItemStoreContainer storeContainer,
      String... fieldWrapExclusions
  ) {
    this.itemInterface = itemInterface;
    this.dtoType = dtoType;
    this.storeContainer = storeContainer;

    // The names are copied into a set, so duplicates collapse, and a null varargs array leaves the
    // set empty.
    fieldWrapExclutions = new HashSet<String>();

    if (fieldWrapExclusions != null) {
      for (String fieldName : fieldWrapExclusions) {
        this.fieldWrapExclutions.add(fieldName);
      }
    }
  }

  public void init() {
    // The container returns a store typed with a wildcard DTO, and it is cast to this accessor's
    // J.
    dataStore = (RemoteItemStore<I, J>) storeContainer.getRemoteDataStore(itemInterface);
    Class<?> proxyClass = Proxy.getProxyClass(itemInterface.getClassLoader(), itemInterface);

    try {
      // The proxy class implements itemInterface alone, and its public constructor takes the
      // InvocationHandler that newRemoteItemData supplies.
      proxyConstructor = (Constructor<I>) proxyClass.getConstructor(InvocationHandler.class);
      // dtoType needs a public no-argument constructor; otherwise init fails with a
      // RuntimeException wrapping NoSuchMethodException.
      dtoConstructor = dtoType.getConstructor();
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }

    getter2fieldIndex = new HashMap<Method, Integer>();
    getter2fieldName = new HashMap<Method, String>();
    getter2wrapper = new HashMap<Method, RemoteValueWrapper>();
    fieldName2setter = new HashMap<String, Method>();
    fieldName2getter = new HashMap<String, Method>();

    // Indexes run densely from 0 to n-1 over accepted getters only, in the order getMethods
    // returns them. For example, getName, isActive and a setter yield the two indexes 0 and 1.
    int fieldIndex = 0;

    for (Method itemMethod : itemInterface.getMethods()) {
      String fieldName = getGetterFieldName(itemMethod);

      if (fieldName == null) {
        continue;
      }

      getter2fieldIndex.put(itemMethod, fieldIndex);
      getter2fieldName.put(itemMethod, fieldName);

      // findSetter throws when the DTO lacks a matching setter, so every getter needs one on
      // dtoType, even when its field is excluded from wrapping. If two getters map to one field
      // name, as getX and isX do, the later one wins in the name-keyed maps while each keeps its
      // own index.
      fieldName2setter.put(fieldName, findSetter(dtoType, fieldName, itemMethod.getReturnType()));
      fieldName2getter.put(fieldName, itemMethod);

      if (false == fieldWrapExclutions.contains(fieldName)) {
        createRemoteValueWrapper(itemMethod);
      }

      fieldIndex++;
    }
  }

  public RemoteItemData<I, J> newRemoteItemData() {
    try {
      // Each item gets its own empty DTO, which the handler holds together with this accessor.
      RemoteInvocationHandler<I, J> handler = new RemoteInvocationHandler<I, J>(this, dtoConstructor.newInstance());
      I item = proxyConstructor.newInstance(handler);
      return new RemoteItemData<I, J>(item, handler);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void setFieldValue(RemoteItemData<I, J> data, String fieldName, J dto) {
    Method setter = fieldName2setter.get(fieldName);
    Method getter = fieldName2getter.get(fieldName);
    Integer fieldIndex = getter2fieldIndex.get(getter);

    // A missing lookup means the name is not a getter-derived field of itemInterface.
    if (fieldIndex == null || setter == null || getter == null){
      throw new IllegalStateException("Unknown field " + fieldName);
    }

    try {
      // The interface getter runs against the source DTO, which works because J implements I. The
      // value is then written through the handler at that field's index.
      Object value = getter.invoke(dto);
      data.getHandler().setFieldValue(fieldIndex, setter, value);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  RemoteValueWrapper<?> getValueWrapper(Method getter) {
    return getter2wrapper.get(getter);
  }

  /**
   * Returns field index, associated with getter method, or -1.
   */
  int getFieldGetterIndex(Method method) {
    Integer fieldIndex = getter2fieldIndex.get(method);
    return fieldIndex == null ? -1 : fieldIndex;
  }

  /**
   * Returns null, not -1, for an unknown field name.
   */
  Integer getFieldIndex(String fieldName) {
    Method getter = fieldName2getter.get(fieldName);
    if (getter == null) {
      return null;
    } else {
      return getter2fieldIndex.get(getter);
    }
  }

  /**
   * Asks this item type's store to load one field of the item with the DTO's id. The field name
   * comes from the init scan, so a getter not seen there yields a null name.
   */
  void requestFieldValue(J dto, Method getter) {
    String id = dto.getId();
    String fieldName = getter2fieldName.get(getter);
    dataStore.requestFieldValue(id, fieldName);
  }

  /**
   * Maps isActive to active and getName to name, whatever the return type. Methods with
   * parameters, a void return, names that are exactly "is" or "get", or any other prefix give null
   * and are not fields.
   */
  private String getGetterFieldName(Method method) {
    if (method.getParameterTypes().length > 0) {
      return null;
    }

    if (void.class.equals(method.getReturnType())) {
      return null;
    }

    String methodName = method.getName();

    if ("getClass".equals(methodName)) {
      return null;
    }

    if (methodName.startsWith("is") && methodName.length() >= 3) {
      return Character.toLowerCase(methodName.charAt(2)) + methodName.substring(3);
    }

    if (methodName.startsWith("get") && methodName.length() >= 4) {
      return Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
    }

    return null;
  }

  private Method findSetter(Class<?> type, String fieldName, Class fieldType) {
    // fieldName is never empty here, because a character must follow the prefix. For example, name
    // becomes setName.
    String setterName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    Method[] methods = type.getMethods();

    for (Method method : methods) {
      // The parameter must be the getter's return type or a subtype of it, and the first match in
      // getMethods order is taken.
      if (setterName.equals(method.getName()) &&
          method.getParameterTypes().length == 1 &&
          fieldType.isAssignableFrom(method.getParameterTypes()[0])
          ) {
        return method;
      }
    }

    throw new IllegalStateException("Can't find setter method for field " + fieldName + " in class " + type.getName());
  }

  /**
   * A plain IdItem return type gets a RemoteItemWrapper from that type's store. For an Iterable,
   * the element wrapper, when one exists, is wrapped in RemoteIterableWrapper and replaces any
   * item wrapper. Other types get no entry, so getValueWrapper returns null for them.
   */
  private void createRemoteValueWrapper(Method getter) {
    Class<?> returnType = getter.getReturnType();
    RemoteValueWrapper wrapper = getItemWrapper(returnType);

    if (Iterable.class.isAssignableFrom(returnType)) {
      Class elemetType = getElementType(getter.getGenericReturnType());
      RemoteValueWrapper valueWrapper = getItemWrapper(elemetType);

      if (valueWrapper != null) {
        wrapper = new RemoteIterableWrapper<IdItem>(valueWrapper);
      }
    }

    if (wrapper != null) {
      getter2wrapper.put(getter, wrapper);
    }
  }

  /**
   * returnType is null when getElementType could not resolve an element class.
   */
  private RemoteValueWrapper getItemWrapper(Class<?> returnType) {
    if (returnType !=null && IdItem.class.isAssignableFrom(returnType)) {
      RemoteItemStore store = storeContainer.getRemoteDataStore((Class) returnType);
      return new RemoteItemWrapper<IdItem>(store);
    }

    return null;
  }

  /**
   * Resolves Iterable<X> and Iterable<? extends X> to X. Raw types, type variables and nested
   * arguments such as Iterable<List<X>> give null. Iterable<? super X> gives Object, which
   * getItemWrapper then ignores.
   */
  private Class getElementType(Type iterableType) {
    if (false == iterableType instanceof ParameterizedType) {
      // Iterable or Iterable<?>
      return null;
    }

    ParameterizedType parameterizedType = (ParameterizedType) iterableType;
    Type[] typeArgs = parameterizedType.getActualTypeArguments();

    if (typeArgs.length != 1) {
      // just in case
      return null;
    }

    Type elementType = typeArgs[0];

    if (elementType instanceof Class) {
      // Iterable<Superclass> or Iterable<Superclass[]>
      return (Class) elementType;
    }

    if (elementType instanceof WildcardType) {
      // Iterable<? extends Superclass>
      WildcardType wildcardType = (WildcardType) elementType;
      Type[] upperBounds = wildcardType.getUpperBounds();

      if (upperBounds.length != 1) {
        // just in case
        return null;
      }

      if (false == upperBounds[0] instanceof  Class) {
        return null;
      }

      return (Class) upperBounds[0];
    }

    return null;
  }

  public Class<I> getItemType() {
    return itemInterface;
  }

  public RemoteItemStore<I, J> getDataStore() {
    return dataStore;
  }
}
