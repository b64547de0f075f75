// Stand-in for the accounts server's client library: the client of the users.
package jetbrains.jetpass.client.accounts;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.ProfileJSON;
import jetbrains.jetpass.rest.dto.SshPublicKeyJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

/**
 * Works on the in-memory server. Every partial argument is ignored here, in invite, merge,
 * verifyContact and the nested key and detail clients too, though in the library it picks which
 * fields are returned. So answers are not trimmed to the requested fields.
 */
public class UserClient extends ItemClient<UserJSON> {

  public UserClient(AccountsServer server, String author) {
    super(server, author, UserJSON.class);
  }

  public Page<UserJSON> getUserPage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public UserJSON getUser(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public UserJSON createUser(UserJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateUser(String id, UserJSON change) {
    update(id, change);
  }

  public void deleteUser(String id, String successor) {
    delete(id, successor);
  }

  public RolesClient getRolesClient(String id) {
    return new RolesClient(myServer, myAuthor, UserJSON.class, id);
  }

  public RolesClient getProjectrolesClient(String id) {
    return getRolesClient(id);
  }

  public UserJSON guest(FieldPartial<?> partial) {
    return get(myServer.getGuestId());
  }

  /**
   * The user of each address; an address that no user has yet gets a new user (no message is sent).
   */
  public List<UserJSON> invite(List<String> emails, String message, FieldPartial<?> partial) {
    synchronized (myServer) {
      List<UserJSON> invited = new ArrayList<UserJSON>();
      for (String email : emails) {
        UserJSON user = null;
        for (UserJSON each : myServer.all(UserJSON.class)) {
          if (each.getProfile() != null && email.equals(each.getProfile().getEmail())) {
            user = get(each.getId());
          }
        }
        if (user == null) {
          user = new UserJSON();
          user.setName(email);
          user.setLogin(email);
          user.setProfile(new ProfileJSON());
          user.getProfile().setEmail(email);
          user = create(user);
        }
        invited.add(user);
      }
      return invited;
    }
  }

  public UserJSON merge(String login, String name, String email, String jabber, Boolean banned, UserJSON[] users, FieldPartial<?> partial) {
    synchronized (myServer) {
      UserJSON merged = myServer.merge(myAuthor, UserJSON.class, users);
      UserJSON change = new UserJSON();
      change.setLogin(login);
      change.setName(name);
      change.setBanned(banned);
      if (email != null || jabber != null) {
        change.setProfile(merged.getProfile() == null ? new ProfileJSON() : merged.getProfile());
        change.getProfile().setEmail(email == null ? change.getProfile().getEmail() : email);
        change.getProfile().setJabber(jabber == null ? change.getProfile().getJabber() : jabber);
      }
      update(merged.getId(), change);
      return get(merged.getId());
    }
  }

  /**
   * Stores the contacts of the profile in the user's profile and answers that profile.
   */
  public ProfileJSON verifyContact(String id, ProfileJSON profile, FieldPartial<?> partial) {
    synchronized (myServer) {
      UserJSON user = myServer.master(UserJSON.class, id);
      UserJSON change = new UserJSON();
      change.setProfile(user.getProfile() == null ? new ProfileJSON() : BaseJSON.deepCopy(user.getProfile()));
      BaseJSON.copy(profile, change.getProfile(), true);
      update(user.getId(), change);
      return BaseJSON.deepCopy(change.getProfile());
    }
  }

  public UserDetailsClient getUserdetailsClient(String id) {
    return new UserDetailsClient(id);
  }

  public SshPublicKeysClient getSshpublickeysClient(String id) {
    return new SshPublicKeysClient(id);
  }

  public class UserDetailsClient {
    private final String myUserId;

    private UserDetailsClient(String userId) {
      myUserId = userId;
    }

    public DetailsJSON addUserDetail(DetailsJSON details, FieldPartial<?> partial) {
      DetailsJSON json = BaseJSON.deepCopy(details);
      json.setUser(BaseJSON.reference(UserJSON.class, myServer.master(UserJSON.class, myUserId).getId()));
      return new UserDetailClient(myServer, myAuthor).createUserDetail(json, partial);
    }

    public void removeUserDetail(String detailsId) {
      myServer.removeOwned(myAuthor, DetailsJSON.class, detailsId, "user", UserJSON.class, myUserId);
    }
  }

  /**
   * SSH keys are values held by the user, so a change to them is an update of the user.
   */
  public class SshPublicKeysClient {
    private final String myUserId;

    private SshPublicKeysClient(String userId) {
      myUserId = userId;
    }

    public SshPublicKeyJSON addSshPublicKey(SshPublicKeyJSON key, FieldPartial<?> partial) {
      synchronized (myServer) {
        UserJSON user = myServer.master(UserJSON.class, myUserId);
        SshPublicKeyJSON stored = BaseJSON.deepCopy(key);
        stored.setFingerPrint(fingerPrint(stored.getOpenSshKey() != null ? stored.getOpenSshKey() : stored.getData()));
        user.getSshPublicKeys().add(stored);
        myServer.changed(myAuthor, user, Collections.singletonList("sshPublicKeys"));
        return BaseJSON.deepCopy(stored);
      }
    }

    public void removeSshPublicKey(String fingerPrint) {
      synchronized (myServer) {
        UserJSON user = myServer.master(UserJSON.class, myUserId);
        for (SshPublicKeyJSON key : user.getSshPublicKeys()) {
          if (key.getFingerPrint().equals(fingerPrint)) {
            user.getSshPublicKeys().remove(key);
            myServer.changed(myAuthor, user, Collections.singletonList("sshPublicKeys"));
            return;
          }
        }
        throw AccountsServer.error(404, "SSH key " + fingerPrint + " not found");
      }
    }
  }

  /**
   * The SHA-256 fingerprint of an OpenSSH key ("type base64 [comment]") or of its base64 data;
   * 400 when the key can't be decoded.
   */
  static String fingerPrint(String key) {
    String[] parts = key == null ? new String[0] : key.trim().split("\\s+");
    try {
      byte[] blob = Base64.getDecoder().decode(parts[parts.length > 1 ? 1 : 0]);
      int typeLength = ByteBuffer.wrap(blob).getInt();
      if (typeLength <= 0 || typeLength > blob.length - 4
          || parts.length > 1 && !parts[0].equals(new String(blob, 4, typeLength, StandardCharsets.US_ASCII))) {
        throw new IllegalArgumentException("Not an SSH public key");
      }
      return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(blob));
    } catch (RuntimeException e) {
      throw AccountsServer.error(400, "Can't decode the SSH public key");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
