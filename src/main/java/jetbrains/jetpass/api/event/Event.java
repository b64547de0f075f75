/*
 * Exposes who changed which item and how: target and author each by id, type and presentation, the
 * changed fields, a type string and a timestamp. The nested Type enum pairs each kind with its
 * lowercase name.
 */
package jetbrains.jetpass.api.event;

import java.util.Calendar;

import jetbrains.jetpass.api.IdItem;

/**
 * A change on the server: the creation, update or removal of one item.
 */
public interface Event extends IdItem {
  String getTargetId();

  String getTargetType();

  String getTargetPresentation();

  Iterable<? extends Change> getChanges();

  String getType();

  Calendar getTimestamp();

  String getAuthor();

  String getAuthorPresentation();

  String getAuthorType();

  enum Type {
    CREATE("create"),
    UPDATE("update"),
    REMOVE("remove");

    private final String name;

    Type(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    /**
     * Matches case-insensitively, so "Update" gives UPDATE; null or an unknown name throws
     * IllegalArgumentException.
     */
    public static Type fromString(String name) {
      for (Type type : values()) {
        if (type.name.equalsIgnoreCase(name)) {
          return type;
        }
      }
      throw new IllegalArgumentException("Unknown event type: " + name);
    }
  }
}
