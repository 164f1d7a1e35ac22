package pl.telleria.multikiosk;

public final class Manifest {
  /**
   * The permission string is the application id followed by ".permission.C2D_MESSAGE".
   */
  public static final class permission {
    /**
     * Permission to receive remote notifications from Google Play Services
     */
    public static final String C2D_MESSAGE = "pl.telleria.multikiosk.permission.C2D_MESSAGE";
  }
}
