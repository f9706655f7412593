package unnamed;

/**
 * Element of a NodeList. A node outside any list has both links null.
 */
public class ListNode {

	/**
	 * Takes the node out of its list and clears both links.
	 */
	public final void unlink() {
		if (prev != null)
			prev.next = next;
		if (next != null)
			next.prev = prev;
		next = null;
		prev = null;
	}

	public ListNode next;
	public ListNode prev;
}
