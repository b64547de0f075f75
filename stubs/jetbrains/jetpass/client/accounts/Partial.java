// Stand-in for the accounts server's client library: the partials (field lists) of requests, one field class per item type.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseField;
import jetbrains.jetpass.client.FieldPartial;

/**
 * The stand-in server answers whole items, so a field that names sub-fields keeps only its own name.
 */
public class Partial<F extends BaseField> extends FieldPartial<F> {

  public Partial(F... fields) {
    super(fields);
  }

  public static Partial<Service> service(Service... fields) {
    return new Partial<Service>(fields);
  }

  public static Partial<Role> role(Role... fields) {
    return new Partial<Role>(fields);
  }

  public static Partial<Permission> permission(Permission... fields) {
    return new Partial<Permission>(fields);
  }

  public static Partial<ProjectRole> projectRole(ProjectRole... fields) {
    return new Partial<ProjectRole>(fields);
  }

  public static Partial<SpaceRole> spaceRole(SpaceRole... fields) {
    return new Partial<SpaceRole>(fields);
  }

  public static Partial<Event> event(Event... fields) {
    return new Partial<Event>(fields);
  }

  public static Partial<Metrics> metrics(Metrics... fields) {
    return new Partial<Metrics>(fields);
  }

  public static Partial<Settings> settings(Settings... fields) {
    return new Partial<Settings>(fields);
  }

  public static Partial<Certificate> certificate(Certificate... fields) {
    return new Partial<Certificate>(fields);
  }

  public static Partial<KeyStore> keyStore(KeyStore... fields) {
    return new Partial<KeyStore>(fields);
  }

  public static Partial<Resource> resource(Resource... fields) {
    return new Partial<Resource>(fields);
  }

  public static Partial<Space> space(Space... fields) {
    return new Partial<Space>(fields);
  }

  public static Partial<Project> project(Project... fields) {
    return new Partial<Project>(fields);
  }

  public static Partial<User> user(User... fields) {
    return new Partial<User>(fields);
  }

  public static Partial<UserGroup> userGroup(UserGroup... fields) {
    return new Partial<UserGroup>(fields);
  }

  public static Partial<Details> details(Details... fields) {
    return new Partial<Details>(fields);
  }

  public static Partial<Authmodule> authmodule(Authmodule... fields) {
    return new Partial<Authmodule>(fields);
  }

  public static Partial<SshPublicKey> sshPublicKey(SshPublicKey... fields) {
    return new Partial<SshPublicKey>(fields);
  }

  public static Partial<HeaderItem> headerItem(HeaderItem... fields) {
    return new Partial<HeaderItem>(fields);
  }

  public static Partial<Team> team(Team... fields) {
    return new Partial<Team>(fields);
  }

  public static class Service extends BaseField {
    public static final Service ID = new Service("id");
    public static final Service ALIAS_IDS = new Service("aliasIds");

    public Service(String name) {
      super(name);
    }

    /**
     * Sub-fields are dropped, so this gives plain "projectRoles"; the Hub client writes a nested
     * field such as projectRoles(id,name) into its fields request.
     */
    public static Service PROJECT_ROLES(ProjectRole... fields) {
      return new Service("projectRoles");
    }

    public static Service DEFAULT_ROLES(Role... fields) {
      return new Service("defaultRoles");
    }
  }

  public static class Role extends BaseField {
    public static final Role ID = new Role("id");
    public static final Role ALIAS_IDS = new Role("aliasIds");
    public static final Role NAME = new Role("name");
    public static final Role DESCRIPTION = new Role("description");

    public Role(String name) {
      super(name);
    }

    /**
     * Any Permission sub-fields passed here are ignored, as in every sub-field method of this
     * stub; the Hub client would request only those nested fields.
     */
    public static Role PERMISSIONS(Permission... fields) {
      return new Role("permissions");
    }
  }

  public static class Permission extends BaseField {
    public static final Permission ID = new Permission("id");
    public static final Permission ALIAS_IDS = new Permission("aliasIds");

    public Permission(String name) {
      super(name);
    }

    public static Permission SERVICE(Service... fields) {
      return new Permission("service");
    }
  }

  public static class ProjectRole extends BaseField {
    public static final ProjectRole ID = new ProjectRole("id");

    public ProjectRole(String name) {
      super(name);
    }

    public static ProjectRole ROLE(Role... fields) {
      return new ProjectRole("role");
    }

    public static ProjectRole PROJECT(Project... fields) {
      return new ProjectRole("project");
    }
  }

  public static class SpaceRole extends BaseField {
    public static final SpaceRole ID = new SpaceRole("id");

    public SpaceRole(String name) {
      super(name);
    }

    public static SpaceRole ROLE(Role... fields) {
      return new SpaceRole("role");
    }

    public static SpaceRole SPACE(Space... fields) {
      return new SpaceRole("space");
    }
  }

  public static class Event extends BaseField {
    public static final Event ID = new Event("id");
    public static final Event TARGET_TYPE = new Event("targetType");
    public static final Event TARGET_ID = new Event("targetId");
    public static final Event TYPE = new Event("type");

    public Event(String name) {
      super(name);
    }
  }

  public static class Metrics extends BaseField {
    public static final Metrics ID = new Metrics("id");
    public static final Metrics SERVER_START_TIME = new Metrics("serverStartTime");

    public Metrics(String name) {
      super(name);
    }
  }

  public static class Settings extends BaseField {
    public static final Settings ID = new Settings("id");
    public static final Settings ALIAS_IDS = new Settings("aliasIds");

    public Settings(String name) {
      super(name);
    }
  }

  public static class Certificate extends BaseField {
    public static final Certificate ID = new Certificate("id");
    public static final Certificate ALIAS_IDS = new Certificate("aliasIds");
    public static final Certificate NAME = new Certificate("name");

    public Certificate(String name) {
      super(name);
    }
  }

  public static class KeyStore extends BaseField {
    public static final KeyStore ID = new KeyStore("id");
    public static final KeyStore ALIAS_IDS = new KeyStore("aliasIds");
    public static final KeyStore NAME = new KeyStore("name");

    public KeyStore(String name) {
      super(name);
    }
  }

  public static class Resource extends BaseField {
    public static final Resource ID = new Resource("id");
    public static final Resource ALIAS_IDS = new Resource("aliasIds");

    public Resource(String name) {
      super(name);
    }
  }

  public static class Space extends BaseField {
    public static final Space ID = new Space("id");
    public static final Space NAME = new Space("name");

    public Space(String name) {
      super(name);
    }
  }

  public static class Project extends BaseField {
    public static final Project ID = new Project("id");
    public static final Project ALIAS_IDS = new Project("aliasIds");
    public static final Project NAME = new Project("name");

    public Project(String name) {
      super(name);
    }
  }

  public static class User extends BaseField {
    public static final User ID = new User("id");
    public static final User ALIAS_IDS = new User("aliasIds");

    public User(String name) {
      super(name);
    }

    public static User GROUPS(UserGroup... fields) {
      return new User("groups");
    }

    public static User PROJECT_ROLES(ProjectRole... fields) {
      return new User("projectRoles");
    }

    public static User PROFILE() {
      return new User("profile");
    }
  }

  public static class UserGroup extends BaseField {
    public static final UserGroup ID = new UserGroup("id");
    public static final UserGroup ALIAS_IDS = new UserGroup("aliasIds");
    public static final UserGroup USER_COUNT = new UserGroup("userCount");

    public UserGroup(String name) {
      super(name);
    }

    public static UserGroup PARENT(UserGroup... fields) {
      return new UserGroup("parent");
    }

    public static UserGroup PROJECT_ROLES(ProjectRole... fields) {
      return new UserGroup("projectRoles");
    }

    public static UserGroup USERS(User... fields) {
      return new UserGroup("users");
    }
  }

  public static class Details extends BaseField {
    public static final Details ID = new Details("id");

    public Details(String name) {
      super(name);
    }
  }

  public static class Authmodule extends BaseField {
    public static final Authmodule ID = new Authmodule("id");
    public static final Authmodule ALIAS_IDS = new Authmodule("aliasIds");

    public Authmodule(String name) {
      super(name);
    }
  }

  public static class SshPublicKey extends BaseField {
    public static final SshPublicKey FINGER_PRINT = new SshPublicKey("fingerPrint");

    public SshPublicKey(String name) {
      super(name);
    }
  }

  public static class HeaderItem extends BaseField {
    public static final HeaderItem ID = new HeaderItem("id");
    public static final HeaderItem NAME = new HeaderItem("name");
    public static final HeaderItem HOME_URL = new HeaderItem("homeUrl");
    public static final HeaderItem ICON_URL = new HeaderItem("iconUrl");

    public HeaderItem(String name) {
      super(name);
    }
  }

  public static class Team extends BaseField {
    public Team(String name) {
      super(name);
    }

    public static Team ROLE(Role... fields) {
      return new Team("role");
    }

    public static Team USERS(User... fields) {
      return new Team("users");
    }

    public static Team GROUPS(UserGroup... fields) {
      return new Team("groups");
    }
  }
}
