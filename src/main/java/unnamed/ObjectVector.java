/*
 * Keeps a growable list of object references in a backing array whose live prefix is
 * items[0..count), and grows it by exactly one slot whenever an add finds it full. Public mutators
 * are synchronized, bad indexes are ignored or answered with null, and removed slots are set to
 * null so the list keeps no reference to objects it no longer holds.
 */
package unnamed;

/**
 * <p>Title: 对象向量</p>
 * <p>Description: 对象向量</p>
 */

public final class ObjectVector
{
	private int capacity = 1;// 数组的容量
	private int count = 0;// 向量中的元素个数
	private Object[] items;// 存储数据的数组


	public ObjectVector()
	{
		items = new Object[capacity];
	}



	public ObjectVector(int capacity_)
	{
        capacity = capacity_;
		items = new Object[capacity];
	}



    /**
     * Requests below count are ignored, and only the live prefix is copied into the new array.
     */
    private synchronized void ensureCapacity(int capacity_)
	{
		if (capacity_ < count)
		{
			return;
		}
		else if (count > 0)
		{
			Object[] old = items;
			items = new Object[capacity_];
			System.arraycopy(old, 0, items, 0, count);
		}
		else
		{
			items = new Object[capacity_];
		}

		capacity = capacity_;
	}



	public final synchronized boolean add(Object object)
	{
		try
		{
			if (count >= capacity)
			{
				ensureCapacity(capacity + 1);
			}

			items[count] = object;
			count += 1;
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}



	public final synchronized Object get(int index)
	{
		if (index < 0 || index >= count)
		{
			// Out of range yields null, the same as a stored null element.
			return null;
		}

		return items[index];
	}



	public final synchronized void remove(int index)
	{
		if (index < 0 || index >= count)
		{
			return;
		}

		System.arraycopy(items, index+1, items, index, count-index-1);
		count -= 1;
		// Nulls the slot vacated by the shift so the removed object is no longer referenced from
		// here.
		items[count] = null;
	}



	public final synchronized void clear()
	{
		// Only the live prefix needs clearing, since remove already nulls the slots past count;
		// capacity is kept.
		for (int i = 0; i < count; i++)
		{
			items[i] = null;
		}
		count = 0;
	}



	public final int size()
	{
		return count;
	}
}
