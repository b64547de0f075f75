// Stand-in for the accounts server's client library: the DTO of the avatar of users without their own.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.authority.profile.DefaultAvatar;

public class DefaultavatarJSON extends BaseJSON implements DefaultAvatar {
}
