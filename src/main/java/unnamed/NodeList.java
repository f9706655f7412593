/*
 * Keeps a doubly linked list of ListNode items behind a sentinel head, using the links stored in
 * each node. A node with both links null counts as detached, and the add methods reject any node
 * that is not detached.
 */
package unnamed;

public final class NodeList {
	
	public final boolean isEmpty() {
		if (head.next == null)
			return true;
		else
			return false;
	}

	public final ListNode getFirst() {
		return head.next;
	}

	public final ListNode getNext(ListNode node) {
		// A detached node throws here instead of returning null, which would look like the end of
		// the list.
		if (node.next == null && node.prev == null)
			throw new IllegalArgumentException("ListNode: getNext from item not in list");
		else
			return node.next;
	}

	public final ListNode getLast() {
		// Walks from the first node, one step per element, and returns null when the list is
		// empty.
		ListNode lastNode = null;
		if ((lastNode = getFirst()) != null)
			while (lastNode.next != null) 
				lastNode = lastNode.next;

		return lastNode;
	}

	public final void unlink(ListNode node) {
	    node.unlink();
	}

	public final void addFirst(ListNode node) {
		if (node.next == null && node.prev == null) {
			node.next = head.next;
			if (node.next != null)
				node.next.prev = node;
			node.prev = head;
			head.next = node;
		} else {
			throw new IllegalArgumentException("LinkedList: addFirst item already in list");
		}
	}

	public final void addLast(ListNode node) {
		if (node.next != null || node.prev != null)
			throw new IllegalArgumentException("LinkedList: addLast item already in list");
		ListNode lastNode = null;
		if ((lastNode = getLast()) != null) {
			lastNode.next = node;
			node.prev = lastNode;
			node.next = null;
		} else {
			addFirst(node);
		}
	}

	// sentinel node; its next is the first real element
	private final ListNode head = new ListNode();
}
