/*
 * Vector-backed list of Layers with deferred removal: markForRemoval queues items, and
 * removeMarked later drops them, calling onRemove and decrementing count only for items still
 * present.
 */
import java.util.Vector;

public class GameObjectPool
{
	private Vector items;
	private Vector removed;
	private int count;

	public GameObjectPool(int capacity)
	{
		items = new Vector(capacity);
		removed = new Vector(capacity);
	}

	public void add(Layer item)
	{
		items.addElement(item);
		count++;
	}

	public void clear()
	{
		removed.removeAllElements();
		items.removeAllElements();
		count = 0;
	}

	public Object get(int index)
	{
		return items.elementAt(index);
	}

	public void markForRemoval(Layer item)
	{
		removed.addElement(item);
	}

	public void removeMarked()
	{
		int size = removed.size();
		for (int i = 0; i < size; i++)
		{
			Layer item = (Layer) removed.elementAt(i);
			// An item marked twice is removed and counted once, since the second removeElement
			// finds nothing.
			if (items.removeElement(item))
			{
				item.onRemove();
				count--;
			}
		}
		removed.removeAllElements();
	}

	public int size()
	{
		return count;
	}

	public Object first()
	{
		return items.elementAt(0);
	}
}
