/*
 * Checks the user and user group DAOs: invitations, merges, contact verification, user details and
 * SSH keys. It also checks that user lists of groups already held are refreshed after later
 * changes. The second test keeps root, parent and merged group objects across many changes and
 * rereads their users each time. Those reads are expected to follow creations, membership edits,
 * subgroup changes, merges and deletions without fetching the group again.
 */
package jetbrains.jetpass.dao.remote;

import java.util.Arrays;

import jetbrains.jetpass.api.authority.Profile;
import jetbrains.jetpass.api.authority.SshPublicKey;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.rest.dto.ProfileJSON;
import jetbrains.jetpass.rest.dto.SshPublicKeyJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.*;

public class UsersAndGroupsTest extends HubAPITestBase {
  /**
   * A full OpenSSH public key line. The test only adds it and then removes it by the fingerprint
   * the server returns.
   */
  private static final String KEY = "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOMqqnkVzrm0SdG6UOoqKLsabgH5C9okWi0dh2l9GKJl alice@host";

  @Test
  public void managesUsers() {
    UserDAO users = api.getUserDAO();
    assertEquals("guest", users.getGuest().getName());
    assertNotNull(users.getDefaultAvatar());
    User invited = users.invite("carol@example.com");
    assertEquals("carol@example.com", invited.getName());
    // Inviting the same address twice must return the already invited user, not a second one.
    assertEquals(invited.getId(), users.invite("carol@example.com").getId());

    User alice = users.create(named(UserJSON.class, "alice"));
    User bob = users.create(named(UserJSON.class, "bob"));
    UserGroup group = api.getUserGroupDAO().create(named(UserGroupJSON.class, "developers"));
    // Bob joins the group before the merge, so the merged user's groups show that the absorbed
    // user's memberships carry over.
    api.getUserGroupDAO().addUser(group.getId(), bob.getId());
    // alice is listed first, so she survives. The merged user gets the given name, and the given
    // address ends up as the profile e-mail.
    User merged = users.merge(Arrays.asList(alice, bob), "al", "Alice Bobson", "al@example.com", null, null);
    assertEquals(alice.getId(), merged.getId());
    assertEquals("Alice Bobson", merged.getName());
    assertEquals(alice.getId(), users.get(bob.getId()).getId());
    assertTrue(ids(merged.getGroups()).contains(group.getId()));
    assertEquals("al@example.com", ((ProfileJSON) merged.getProfile()).getEmail());

    ProfileJSON contact = new ProfileJSON();
    contact.setJabber("al@jabber.example.com");
    Profile verified = users.verifyContact(alice.getId(), contact);
    assertEquals("al@jabber.example.com", ((ProfileJSON) verified).getJabber());
    // The stored user is read only after syncNow, so this check covers the verified contact as
    // seen after a sync.
    api.syncNow();
    assertEquals("al@jabber.example.com", ((ProfileJSON) users.get(alice.getId()).getProfile()).getJabber());

    LoginuserdetailsJSON details = new LoginuserdetailsJSON();
    details.setLogin("al");
    String detailsId = users.addUserDetails(alice.getId(), details).getId();
    assertEquals(Arrays.asList(detailsId), ids(api.getUserDetailsDAO().getDetails(users.get(alice.getId()))));
    users.removeUserDetails(alice.getId(), detailsId);
    assertFalse(api.getUserDetailsDAO().getDetails(users.get(alice.getId())).isNotEmpty());

    SshPublicKeyJSON key = new SshPublicKeyJSON();
    key.setOpenSshKey(KEY);
    SshPublicKey added = users.addSshPublicKey(alice.getId(), key);
    // Removal is by the fingerprint the server computed for the added key, not by the key text.
    users.removeSshPublicKey(alice.getId(), added.getFingerPrint());
  }

  @Test
  public void managesGroupsAndRefreshesTheirUsers() {
    UserGroupDAO groups = api.getUserGroupDAO();
    UserGroup root = groups.getRootUserGroup();
    // A fresh server's root group holds only the guest user.
    assertEquals(Arrays.asList(api.getUserDAO().getGuest().getId()), ids(root.getUsers()));
    User alice = api.getUserDAO().create(named(UserJSON.class, "alice"));
    assertTrue("root users refreshed after a user is created", ids(root.getUsers()).contains(alice.getId()));
    // The count is 2: guest plus alice.
    assertEquals(Integer.valueOf(2), root.getUserCount());

    UserGroup parent = groups.create(named(UserGroupJSON.class, "engineering"));
    UserGroup child = groups.create(named(UserGroupJSON.class, "developers"));
    groups.addSubgroup(parent.getId(), child.getId());
    assertEquals(parent.getId(), groups.get(child.getId()).getParent().getId());
    assertTrue(ids(parent.getUsers()).isEmpty());
    groups.addUser(child.getId(), alice.getId());
    // The parent's users include the users of its subgroups, so alice appears there while she is
    // in the child.
    assertTrue("parent users refreshed after a subgroup changes", ids(parent.getUsers()).contains(alice.getId()));
    assertTrue(ids(api.getUserDAO().get(alice.getId()).getGroups()).contains(child.getId()));
    groups.removeUser(child.getId(), alice.getId());
    assertTrue(ids(parent.getUsers()).isEmpty());
    groups.removeSubgroup(parent.getId(), child.getId());
    // Removing the subgroup clears the child's parent to null.
    assertNull(groups.get(child.getId()).getParent());

    User bob = api.getUserDAO().create(named(UserJSON.class, "bob"));
    groups.addUser(child.getId(), bob.getId());
    // The parent comes first in the list, so it survives, renamed to "team". Only bob remains in
    // the child at this point, so only bob is in the merged group.
    UserGroup merged = groups.merge(Arrays.asList(parent, child), "team", "the merged team", null, null, null);
    assertEquals(parent.getId(), merged.getId());
    assertEquals("team", merged.getName());
    assertEquals(parent.getId(), groups.get(child.getId()).getId());
    assertEquals(Arrays.asList(bob.getId()), ids(merged.getUsers()));

    api.getUserDAO().delete(bob.getId());
    // Deleting a user must remove it from both the root group and the merged group objects held
    // since earlier.
    assertFalse("root users refreshed after a user is removed", ids(root.getUsers()).contains(bob.getId()));
    assertTrue("group users refreshed after a member is removed", ids(merged.getUsers()).isEmpty());
  }
}
