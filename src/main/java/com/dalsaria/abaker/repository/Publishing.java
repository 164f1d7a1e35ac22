package com.dalsaria.abaker.repository;

/**
 * Item types and states kept in the status table. The codes are the stored INTEGER values; the
 * converters store a null enum as 0, so no code here is 0.
 */
public class Publishing {

  /**
   * The codes are fixed by the DAO queries (type = 1 for magazines, type = 2 for publications).
   */
  public enum Type {
    MAGAZINE(1),
    PUBLICATION(2);

    private int code;

    Type(int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }

    /**
     * Returns null for a code no type has.
     */
    public static Type type(int code) {
      for (Type type : values()) {
        if (type.code == code) {
          return type;
        }
      }
      return null;
    }
  }

  public enum State {
    HISTORY(1),
    FAVOURITES(2),
    DOWNLOADED(3);

    private int code;

    State(int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }

    /**
     * Returns null for a code no state has.
     */
    public static State state(int code) {
      for (State state : values()) {
        if (state.code == code) {
          return state;
        }
      }
      return null;
    }
  }
}
