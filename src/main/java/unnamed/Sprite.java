package unnamed;

/**
 * A game object kept in a NodeList.
 */
public class Sprite extends ListNode {

	/**
	 * Takes the sprite out of its list.
	 */
	public final void remove() {
		unlink();
	}
}
