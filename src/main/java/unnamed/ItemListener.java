package unnamed;

/** Told when a list item is activated. */
public interface ItemListener {

	void onItemChanged(ListItem item);
}
