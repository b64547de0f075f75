// Stand-in for the accounts server: keeps the items of one base URL in memory and reports every change as an event.
package jetbrains.jetpass.client.accounts;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import com.intellij.hub.auth.oauth2.OAuthRequestValidator;
import com.intellij.hub.auth.oauth2.token.AccessToken;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.auth.module.core.rest.client.json.CoreauthmoduleJSON;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.rest.dto.BackupSettingsJSON;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.ChangeJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.ErrorJSON;
import jetbrains.jetpass.rest.dto.EventJSON;
import jetbrains.jetpass.rest.dto.ImportSettingsJSON;
import jetbrains.jetpass.rest.dto.ItemJSON;
import jetbrains.jetpass.rest.dto.JabberSettingsJSON;
import jetbrains.jetpass.rest.dto.LicenseJSON;
import jetbrains.jetpass.rest.dto.MetricsJSON;
import jetbrains.jetpass.rest.dto.NamedJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.PublicSettingsJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SmtpSettingsJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.SortOrder;

public class AccountsServer {
  private static final Map<String, AccountsServer> SERVERS = new HashMap<String, AccountsServer>();
  private static final Pattern QUERY_TERM = Pattern.compile("(\\w+):\\s*(\\{[^}]*\\}|\\S+)");
  private static final Pattern NUMBER = Pattern.compile("-?\\d{1,18}");
  private static final String SERVER_AUTHOR = "server";

  /**
   * Items by kind, the topmost concrete DTO class of an item, each in creation order.
   */
  private final Map<Class<?>, Map<String, ItemJSON>> myItems = new HashMap<Class<?>, Map<String, ItemJSON>>();
  private final Map<String, AccessToken> myTokens = new ConcurrentHashMap<String, AccessToken>();
  private long myLastEventId;
  private final String myRootGroupId;
  private final String myGuestId;
  private final String myGlobalProjectId;
  private final String myGlobalSpaceId;

  private AccountsServer() {
    myRootGroupId = create(SERVER_AUTHOR, named(new UserGroupJSON(), "All Users")).getId();
    myGuestId = create(SERVER_AUTHOR, named(new UserJSON(), "guest")).getId();
    myGlobalProjectId = create(SERVER_AUTHOR, named(new ProjectJSON(), "Global")).getId();
    myGlobalSpaceId = create(SERVER_AUTHOR, named(new SpaceJSON(), "Global")).getId();
    create(SERVER_AUTHOR, named(new CoreauthmoduleJSON(), "Core"));
    MetricsJSON metrics = new MetricsJSON();
    metrics.setServerStartTime(Calendar.getInstance());
    create(SERVER_AUTHOR, metrics);
    for (ItemJSON settings : Arrays.asList(new LicenseJSON(), new PublicSettingsJSON(), new SmtpSettingsJSON(),
        new JabberSettingsJSON(), new BackupSettingsJSON(), new ImportSettingsJSON())) {
      create(SERVER_AUTHOR, settings);
    }
  }

  public static synchronized AccountsServer forUrl(String baseUrl) {
    AccountsServer server = SERVERS.get(baseUrl);
    if (server == null) {
      server = new AccountsServer();
      SERVERS.put(baseUrl, server);
    }
    return server;
  }

  public synchronized <J extends ItemJSON> Page<J> page(Class<J> kind, BaseFilter filter) {
    List<ItemJSON> found = new ArrayList<ItemJSON>();
    for (ItemJSON item : items(kind).values()) {
      if ((filter.isArchived() || !Boolean.TRUE.equals(BaseJSON.read(item, "archived"))) && matches(item, filter.getQuery())) {
        found.add(item);
      }
    }
    if (filter.getOrderBy() != null) {
      sort(found, filter.getOrderBy());
    }
    Page<ItemJSON> slice = pageOf(found, filter);
    List<J> items = new ArrayList<J>();
    for (ItemJSON item : slice.getItems()) {
      items.add((J) answer(item));
    }
    return new Page<J>(items, slice.getNext());
  }

  /**
   * The items from the filter's skip, at most its top; next is set while more remain.
   */
  static <T> Page<T> pageOf(List<T> items, BaseFilter filter) {
    int from = Math.min(filter.getSkip(), items.size());
    int to = (int) Math.min((long) from + filter.getTop(), items.size());
    return new Page<T>(new ArrayList<T>(items.subList(from, to)), to < items.size() ? String.valueOf(to) : null);
  }

  /**
   * A copy of the item with this id or alias id, or null.
   */
  public synchronized <J extends ItemJSON> J get(Class<J> kind, String id) {
    ItemJSON item = find(kind, id);
    return item == null ? null : (J) answer(item);
  }

  /**
   * Any author string is accepted and no permission is checked, here and in every other method
   * that changes items, unlike the accounts server, which refuses a change that the caller's
   * rights do not allow.
   */
  public synchronized <J extends ItemJSON> J create(String author, J json) {
    Class<?> kind = kindOf(json.getClass());
    if (json instanceof NamedJSON) {
      String name = ((NamedJSON) json).getName();
      if (name == null || name.length() == 0) {
        throw error(400, "Name is required");
      }
      for (ItemJSON item : items(kind).values()) {
        if (name.equals(((NamedJSON) item).getName())) {
          throw error(409, "Name " + name + " is already used");
        }
      }
    }
    J item = (J) BaseJSON.newInstance(json.getClass());
    BaseJSON.copy(json, item, false);
    item.setId(UUID.randomUUID().toString());
    item.setAliasIds(new ArrayList<String>());
    fillEmptyFields(item);
    if (item instanceof UserJSON && myRootGroupId != null) {
      ((UserJSON) item).getGroups().add(BaseJSON.reference(UserGroupJSON.class, myRootGroupId));
    }
    items(kind).put(item.getId(), item);
    event(author, Event.Type.CREATE, item, Collections.<String>emptyList());
    return (J) answer(item);
  }

  /**
   * Takes the non-null fields of the change.
   */
  public synchronized void update(String author, Class<?> kind, String id, Object change) {
    ItemJSON item = master(kind, id);
    List<String> aliasIds = item.getAliasIds();
    String itemId = item.getId();
    List<String> changed = BaseJSON.copy(change, item, true);
    item.setId(itemId);
    item.setAliasIds(aliasIds);
    changed.removeAll(Arrays.asList("id", "aliasIds"));
    changed(author, item, changed);
  }

  public synchronized void delete(String author, Class<?> kind, String id, String successor) {
    ItemJSON item = master(kind, id);
    if (successor != null) {
      master(kind, successor);
    }
    remove(author, item);
  }

  /**
   * The first item takes the list values (memberships, roles, permissions, resources) of the
   * others and every reference to them; the others are removed and their ids become its alias ids.
   */
  public synchronized <J extends ItemJSON> J merge(String author, Class<J> kind, J[] items) {
    ItemJSON first = master(kind, items[0].getId());
    Set<String> changed = new LinkedHashSet<String>();
    for (J each : items) {
      ItemJSON other = master(kind, each.getId());
      if (other == first) {
        continue;
      }
      for (String field : listFields(other)) {
        if (!field.equals("aliasIds")) {
          for (Object value : (List<?>) BaseJSON.read(other, field)) {
            List<Object> list = (List<Object>) BaseJSON.read(first, field);
            if (!(value instanceof IdItem) || indexOf(list, ((IdItem) value).getId()) < 0) {
              list.add(value);
            }
          }
          changed.add(field);
        }
      }
      items(kind).remove(other.getId());
      event(author, Event.Type.REMOVE, other, Collections.<String>emptyList());
      replaceReferences(author, other.getId(), first);
      first.getAliasIds().add(other.getId());
      first.getAliasIds().addAll(other.getAliasIds());
      changed.add("aliasIds");
    }
    changed(author, first, new ArrayList<String>(changed));
    removeRepeatedRoles(author);
    return (J) answer(first);
  }

  /**
   * Adds a reference to the target to a list field of the owner, or removes it.
   */
  public synchronized void link(String author, Class<?> kind, String id, String field, Class<?> targetKind, String targetId, boolean add) {
    ItemJSON owner = master(kind, id);
    ItemJSON target = master(targetKind, targetId);
    List<Object> list = (List<Object>) BaseJSON.read(owner, field);
    int index = indexOf(list, target.getId());
    if (add && index < 0) {
      list.add(BaseJSON.reference(target.getClass(), target.getId()));
    } else if (!add && index >= 0) {
      list.remove(index);
    } else if (!add) {
      throw error(404, targetKind.getSimpleName() + " " + targetId + " is not in " + field);
    } else {
      return;
    }
    changed(author, owner, Collections.singletonList(field));
  }

  /**
   * Adds the user to the group or takes it out; both items change.
   */
  public synchronized void join(String author, String userId, String groupId, boolean add) {
    link(author, UserJSON.class, userId, "groups", UserGroupJSON.class, groupId, add);
    changed(author, master(UserGroupJSON.class, groupId), Collections.singletonList("users"));
  }

  /**
   * The stored item with this id or alias id; 404 for an unknown one.
   */
  synchronized <J extends ItemJSON> J master(Class<?> kind, String id) {
    ItemJSON item = find(kind, id);
    if (item == null) {
      throw error(404, kind.getSimpleName() + " " + id + " not found");
    }
    return (J) item;
  }

  synchronized <J extends ItemJSON> List<J> all(Class<J> kind) {
    return new ArrayList<J>((Collection<J>) items(kind).values());
  }

  synchronized void changed(String author, ItemJSON item, List<String> fields) {
    if (!fields.isEmpty()) {
      event(author, Event.Type.UPDATE, item, fields);
    }
  }

  synchronized void remove(String author, ItemJSON item) {
    List<ItemJSON> groups = new ArrayList<ItemJSON>();
    for (ItemJSON group : item instanceof UserJSON ? items(UserGroupJSON.class).values() : Collections.<ItemJSON>emptyList()) {
      if (isMember((UserJSON) item, group.getId())) {
        groups.add(group);
      }
    }
    items(kindOf(item.getClass())).remove(item.getId());
    event(author, Event.Type.REMOVE, item, Collections.<String>emptyList());
    for (Class<?> dependent : Arrays.asList(ProjectRoleJSON.class, SpaceRoleJSON.class, DetailsJSON.class)) {
      for (ItemJSON other : all((Class<ItemJSON>) dependent)) {
        for (String field : find(dependent, other.getId()) == null ? Collections.<String>emptyList() : referenceFields(other)) {
          if (item.getId().equals(((IdItem) BaseJSON.read(other, field)).getId())) {
            remove(author, other);
            break;
          }
        }
      }
    }
    replaceReferences(author, item.getId(), null);
    for (ItemJSON group : groups) {
      changed(author, group, Collections.singletonList("users"));
    }
  }

  /**
   * Removes the item whose owner field names this owner; 404 for an item of another owner.
   */
  synchronized void removeOwned(String author, Class<?> kind, String id, String ownerField, Class<?> ownerKind, String ownerId) {
    ItemJSON item = master(kind, id);
    IdItem owner = (IdItem) BaseJSON.read(item, ownerField);
    if (owner == null || !owner.getId().equals(master(ownerKind, ownerId).getId())) {
      throw error(404, kind.getSimpleName() + " " + id + " is not of " + ownerField + " " + ownerId);
    }
    remove(author, item);
  }

  /**
   * A copy of the item; a group also lists the users of its subgroups, and the root group all users.
   */
  synchronized BaseJSON answer(ItemJSON item) {
    ItemJSON answer = BaseJSON.deepCopy(item);
    if (answer instanceof UserGroupJSON) {
      List<UserJSON> users = new ArrayList<UserJSON>();
      for (ItemJSON user : items(UserJSON.class).values()) {
        if (isMember((UserJSON) user, item.getId())) {
          users.add(BaseJSON.reference(UserJSON.class, user.getId()));
        }
      }
      ((UserGroupJSON) answer).setUsers(users);
      ((UserGroupJSON) answer).setUserCount(users.size());
    }
    return answer;
  }

  synchronized boolean isMember(UserJSON user, String groupId) {
    for (UserGroupJSON group : user.getGroups()) {
      for (String id = group.getId(); id != null; ) {
        if (id.equals(groupId)) {
          return true;
        }
        UserGroupJSON current = (UserGroupJSON) find(UserGroupJSON.class, id);
        id = current == null || current.getParent() == null ? null : current.getParent().getId();
      }
    }
    return false;
  }

  String getRootGroupId() {
    return myRootGroupId;
  }

  String getGuestId() {
    return myGuestId;
  }

  String getGlobalProjectId() {
    return myGlobalProjectId;
  }

  String getGlobalSpaceId() {
    return myGlobalSpaceId;
  }

  public String issueToken(String userId, String serviceId) {
    String token = UUID.randomUUID().toString();
    myTokens.put(token, new AccessToken(userId, serviceId));
    return token;
  }

  public OAuthRequestValidator getOAuthRequestValidator() {
    return new OAuthRequestValidator(myTokens);
  }

  static WebApplicationException error(int status, String message) {
    return new WebApplicationException(message, Response.status(status).entity(new ErrorJSON(message)).build());
  }

  private ItemJSON find(Class<?> kind, String id) {
    ItemJSON item = id == null ? null : items(kind).get(id);
    if (item == null && id != null) {
      for (ItemJSON each : items(kind).values()) {
        if (each.getAliasIds().contains(id)) {
          return each;
        }
      }
    }
    return item;
  }

  /**
   * Drops every reference to the removed id, or points it at the replacement; each item changed so
   * gets its own event.
   */
  private void replaceReferences(String author, String removedId, ItemJSON replacement) {
    for (Class<?> kind : new ArrayList<Class<?>>(myItems.keySet())) {
      if (kind == EventJSON.class) {
        continue;
      }
      for (ItemJSON item : all((Class<ItemJSON>) kind)) {
        List<String> changed = new ArrayList<String>();
        for (String field : referenceFields(item)) {
          if (removedId.equals(((IdItem) BaseJSON.read(item, field)).getId())) {
            BaseJSON.write(item, field, replacement == null ? null : BaseJSON.reference(replacement.getClass(), replacement.getId()));
            changed.add(field);
          }
        }
        for (String field : listFields(item)) {
          List<Object> list = (List<Object>) BaseJSON.read(item, field);
          int index = indexOf(list, removedId);
          if (index >= 0) {
            list.remove(index);
            if (replacement != null && indexOf(list, replacement.getId()) < 0) {
              list.add(BaseJSON.reference(replacement.getClass(), replacement.getId()));
            }
            changed.add(field);
          }
        }
        changed(author, item, changed);
      }
    }
  }

  /**
   * Removes each project role or space role that repeats one its holder already has (same role and target).
   */
  private void removeRepeatedRoles(String author) {
    for (Class<?> kind : Arrays.asList(UserJSON.class, UserGroupJSON.class, ServiceJSON.class)) {
      for (ItemJSON holder : all((Class<ItemJSON>) kind)) {
        Set<String> held = new HashSet<String>();
        for (String field : new String[]{"projectRoles", "roles"}) {
          for (IdItem reference : new ArrayList<IdItem>((List<IdItem>) BaseJSON.read(holder, field))) {
            ItemJSON role = master(field.equals("roles") ? SpaceRoleJSON.class : ProjectRoleJSON.class, reference.getId());
            String key = field;
            for (String target : referenceFields(role)) {
              key += "/" + ((IdItem) BaseJSON.read(role, target)).getId();
            }
            if (!held.add(key)) {
              remove(author, role);
            }
          }
        }
      }
    }
  }

  private Map<String, ItemJSON> items(Class<?> kind) {
    Map<String, ItemJSON> items = myItems.get(kind);
    if (items == null) {
      items = new LinkedHashMap<String, ItemJSON>();
      myItems.put(kind, items);
    }
    return items;
  }

  private void event(String author, Event.Type type, ItemJSON item, List<String> fields) {
    EventJSON event = new EventJSON();
    event.setId(String.valueOf(++myLastEventId));
    event.setAliasIds(new ArrayList<String>());
    event.setType(type.getName());
    event.setTargetType(item.getClass().getInterfaces()[0].getSimpleName());
    event.setTargetId(item.getId());
    event.setTargetPresentation(item instanceof NamedJSON ? ((NamedJSON) item).getName() : item.getId());
    event.setTimestamp(Calendar.getInstance());
    event.setAuthor(author);
    event.setAuthorPresentation(author);
    event.setAuthorType("service");
    List<ChangeJSON> changes = new ArrayList<ChangeJSON>();
    for (String field : fields) {
      ChangeJSON change = new ChangeJSON();
      change.setFieldName(field);
      changes.add(change);
    }
    event.setChanges(changes);
    items(EventJSON.class).put(event.getId(), event);
  }

  /**
   * Terms "field: value" or "field: {value}", all of which must match; "afterId: {N}" matches ids above N.
   */
  private static boolean matches(ItemJSON item, String query) {
    Matcher term = QUERY_TERM.matcher(query == null ? "" : query);
    while (term.find()) {
      String value = term.group(2).replaceAll("^\\{|\\}$", "");
      if (term.group(1).equals("afterId")) {
        if (Long.parseLong(item.getId()) <= Long.parseLong(value)) {
          return false;
        }
      } else if (!valueMatches(BaseJSON.read(item, term.group(1)), value)) {
        return false;
      }
    }
    return true;
  }

  private static boolean valueMatches(Object actual, String value) {
    if (actual instanceof Iterable) {
      for (Object element : (Iterable<?>) actual) {
        if (valueMatches(element, value)) {
          return true;
        }
      }
      return false;
    }
    return actual instanceof IdItem ? value.equals(((IdItem) actual).getId()) : actual != null && value.equals(String.valueOf(actual));
  }

  private static void sort(List<ItemJSON> items, final OrderBy orderBy) {
    Collections.sort(items, new Comparator<ItemJSON>() {
      @Override
      public int compare(ItemJSON left, ItemJSON right) {
        Object leftValue = BaseJSON.read(left, orderBy.getField());
        Object rightValue = BaseJSON.read(right, orderBy.getField());
        int result;
        if (leftValue == null || rightValue == null) {
          result = leftValue == null ? (rightValue == null ? 0 : -1) : 1;
        } else if (NUMBER.matcher(leftValue.toString()).matches() && NUMBER.matcher(rightValue.toString()).matches()) {
          result = Long.valueOf(leftValue.toString()).compareTo(Long.valueOf(rightValue.toString()));
        } else {
          result = ((Comparable) leftValue).compareTo(rightValue);
        }
        return orderBy.getOrder() == SortOrder.DESCENDING ? -result : result;
      }
    });
  }

  /**
   * New items get empty lists and false flags where the caller gave none.
   */
  private static void fillEmptyFields(ItemJSON item) {
    for (Method setter : item.getClass().getMethods()) {
      Class<?>[] parameters = setter.getParameterTypes();
      if (setter.getName().startsWith("set") && parameters.length == 1 && (parameters[0] == List.class || parameters[0] == Boolean.class)) {
        String field = setter.getName().substring(3);
        if (BaseJSON.read(item, field) == null) {
          BaseJSON.write(item, field, parameters[0] == List.class ? new ArrayList<Object>() : Boolean.FALSE);
        }
      }
    }
  }

  /**
   * Fields holding a single related item, with a value.
   */
  private static List<String> referenceFields(ItemJSON item) {
    List<String> fields = new ArrayList<String>();
    for (Method setter : item.getClass().getMethods()) {
      Class<?>[] parameters = setter.getParameterTypes();
      if (setter.getName().startsWith("set") && parameters.length == 1 && IdItem.class.isAssignableFrom(parameters[0])) {
        String field = setter.getName().substring(3);
        if (BaseJSON.read(item, field) != null) {
          fields.add(Character.toLowerCase(field.charAt(0)) + field.substring(1));
        }
      }
    }
    return fields;
  }

  private static List<String> listFields(ItemJSON item) {
    List<String> fields = new ArrayList<String>();
    for (Method setter : item.getClass().getMethods()) {
      if (setter.getName().startsWith("set") && setter.getParameterTypes().length == 1 && setter.getParameterTypes()[0] == List.class
          && BaseJSON.read(item, setter.getName().substring(3)) != null) {
        String field = setter.getName().substring(3);
        fields.add(Character.toLowerCase(field.charAt(0)) + field.substring(1));
      }
    }
    return fields;
  }

  static int indexOf(List<?> list, String id) {
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i) instanceof IdItem && id.equals(((IdItem) list.get(i)).getId())) {
        return i;
      }
    }
    return -1;
  }

  private static Class<?> kindOf(Class<?> type) {
    Class<?> kind = type;
    for (Class<?> each = type; each != null; each = each.getSuperclass()) {
      if (ItemJSON.class.isAssignableFrom(each) && !Modifier.isAbstract(each.getModifiers())) {
        kind = each;
      }
    }
    return kind;
  }

  private static <J extends NamedJSON> J named(J item, String name) {
    item.setName(name);
    return item;
  }
}
