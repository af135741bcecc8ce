package unnamed;

public abstract class ItemDiffCallback {

  /** @return {@code true} if the items represent the same item */
  public abstract boolean areItemsTheSame(Object oldItem, Object newItem);

  /** @return {@code true} if the items have contents equal to each other */
  public abstract boolean areContentsTheSame(Object oldItem, Object newItem);

  /** @return the change payload, or {@code null} if no payload exists */
  public Object getChangePayload(Object oldItem, Object newItem) {
    return null;
  }
}
