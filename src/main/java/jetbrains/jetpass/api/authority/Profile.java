package jetbrains.jetpass.api.authority;

/**
 * Contact data of a user, held inside the user.
 */
public interface Profile {
}
