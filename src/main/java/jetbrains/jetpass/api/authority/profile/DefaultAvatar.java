/*
 * Type returned by UserDAO.getDefaultAvatar; it declares no methods.
 */
package jetbrains.jetpass.api.authority.profile;

public interface DefaultAvatar {
}
