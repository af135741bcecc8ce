/*
 * Builds lookup tables from the ordinals of UserRole and BookingStatus to small case numbers
 * starting at 1, so code can branch on an int. Each entry is set in its own try because a constant
 * missing at run time throws NoSuchFieldError. That entry then stays 0.
 */
package unnamed;

import com.beldania.laynfleet.core.model.BookingStatus;
import com.beldania.laynfleet.core.model.UserRole;

public abstract class EnumSwitchMaps {
  public static final int[] $SwitchMap$com$beldania$laynfleet$core$model$UserRole;
  public static final int[] $SwitchMap$com$beldania$laynfleet$core$model$BookingStatus;

  static {
    int[] userRoles = new int[UserRole.values().length];
    try {
      userRoles[UserRole.DRIVER.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      userRoles[UserRole.RIDER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$beldania$laynfleet$core$model$UserRole = userRoles;
    // Every BookingStatus constant not listed here keeps the value 0.
    int[] bookingStatuses = new int[BookingStatus.values().length];
    try {
      bookingStatuses[BookingStatus.COMPLETED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      bookingStatuses[BookingStatus.CANCELLED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      bookingStatuses[BookingStatus.CANCELLED_NO_DRIVER.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      bookingStatuses[BookingStatus.CANCELLED_EXPIRED.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      bookingStatuses[BookingStatus.DRIVER_UNAVAILABLE.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$beldania$laynfleet$core$model$BookingStatus = bookingStatuses;
  }
}
