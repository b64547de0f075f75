/*
 * Gives remote data access to permissions, with create, update and delete passed to the permission
 * client and reads served from the inherited item sequence. Permissions are looked up by key among
 * all items, optionally narrowed to one service after the key filter. Conversion to JSON reuses an
 * existing JSON object where it can, and can build an id-only reference.
 */
package jetbrains.jetpass.dao.remote.api.security;

import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.PermissionClient;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.remote.api.ConstraintsUtil;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemotePermissionDAO extends RemoteNamedMutableDAO<Permission, PermissionJSON, Partial.Permission> implements PermissionDAO {
    private PermissionClient myClient;

    public RemotePermissionDAO() {
        // Each permission is fetched with its id, alias ids and its service's id, which is what
        // getByKey(key, serviceId) compares against.
        super(Partial.permission(new Partial.Permission[]{Partial.Permission.ID, Partial.Permission.ALIAS_IDS, Partial.Permission.SERVICE(new Partial.Service[]{Partial.Service.ID})}));
    }

    @Override
    protected Page<PermissionJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Permission> partial) {
        return (Page) getClient().getPermissionPage(filter, partial);
    }

    @Override
    protected PermissionJSON fetchItem(String id, FieldPartial<Partial.Permission> partial) {
        return getClient().getPermission(id, partial);
    }

    @Override
    protected FieldPartial<Partial.Permission> createPartial(String fieldName) {
        return Partial.permission(new Partial.Permission[]{new Partial.Permission(fieldName)});
    }

    @Override
    protected PermissionJSON doCreate(PermissionJSON json, FieldPartial<Partial.Permission> partial) {
        return getClient().createPermission(json, partial);
    }

    @Override
    protected void doUpdate(String id, PermissionJSON change) {
        getClient().updatePermission(id, change);
    }

    @Override
    protected void doDelete(String id, @Nullable String successor) {
        // The successor argument is not passed on to the client.
        getClient().deletePermission(id);
    }

    /**
     * Returns the first permission matching both the key and the service id. An empty service id
     * fails the precondition check before any lookup.
     */
    public Permission getByKey(String key, final String serviceId) {
        ConstraintsUtil.checkNotEmpty(serviceId, "Service Id");
        return getByKey(key).where(new FilterFunction<Permission>() {
            public boolean matches(Permission it) {
                return equalServiceId(it.getService().getId(), serviceId);
            }
        }).first();
    }

    /**
     * Filters the whole item sequence by exact key match. The key must not be empty.
     */
    public Sequence<Permission> getByKey(final String key) {
        ConstraintsUtil.checkNotEmpty(key, "Key");
        return getAllItems().where(new FilterFunction<Permission>() {
            public boolean matches(Permission it) {
                return equalKey(it.getKey(), key);
            }
        });
    }

    @Override
    public PermissionJSON toJSON(Permission item) {
        // An item that already is a PermissionJSON is returned as is; any other is copied into a
        // new one.
        return (item instanceof PermissionJSON ? ((PermissionJSON) item) : new PermissionJSON(item));
    }

    /**
     * Builds a reference that carries only the id.
     */
    protected PermissionJSON toJSON(String permissionId) {
        PermissionJSON permission = new PermissionJSON();
        permission.setId(permissionId);
        return permission;
    }

    public PermissionClient getClient() {
        return this.myClient;
    }

    public void setClient(PermissionClient value) {
        this.myClient = value;
    }

    /**
     * Null-tolerant equality: null matches only null, otherwise equals() decides.
     */
    private static boolean equalServiceId(Object a, Object b) {
        return (a != null ? a.equals(b) : a == b);
    }

    private static boolean equalKey(Object a, Object b) {
        return (a != null ? a.equals(b) : a == b);
    }
}
