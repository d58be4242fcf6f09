/*
 * Keeps a growable list of ints in a backing array whose live prefix is items[0..count). When an
 * add or insert finds the array full, it is replaced by one exactly one slot larger and the live
 * prefix is copied over. Public methods are synchronized on the instance and report bad indexes by
 * returning a default rather than throwing.
 */
package unnamed;

/**
 * <p>Title: 整数向量</p>
 * <p>Description: 整数向量</p>
 */

public final class IntVector
{
	private int capacity = 1;// 数组的容量
	public int count = 0;// 向量中的元素个数
	private int[] items;// 存储数据的数组


	public IntVector()
	{
		items = new int[capacity];
	}



	public IntVector(int capacity_)
	{
        capacity = capacity_;
		items = new int[capacity];
	}



    /**
     * Requests smaller than count are ignored so no live element is dropped, and only the first
     * count slots are copied into the new array.
     */
    private synchronized void ensureCapacity(int capacity_)
	{
		if (capacity_ < count)
		{
			return;
		}
		else if (count > 0)
		{
			int[] old = items;
			items = new int[capacity_];
			System.arraycopy(old, 0, items, 0, count);
		}
		else
		{
			items = new int[capacity_];
		}

		capacity = capacity_;
	}



	public final synchronized boolean addElement(int element)
	{
		try
		{
			if (count >= capacity)
			{
				// Growth is one slot at a time, so each add on a full vector copies the whole
				// array; a vector built up from the default capacity of 1 to 100 elements is
				// copied 99 times.
				ensureCapacity(capacity + 1);
			}

			items[count] = element;
			count += 1;
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}



	public final synchronized int elementAt(int index)
	{
		// Out of range yields 0, which callers cannot tell apart from a stored 0.
		if (index < 0 || index >= count)
		{
			return 0;
		}

		return items[index];
	}



	public final synchronized boolean insertElementAt(int element, int index)
	{
		try
		{
			if (count >= capacity)
			{
				ensureCapacity(capacity + 1);
			}

			// The index is clamped to 0..count, so index 9 with count 3 appends at position 3 and
			// a negative index inserts at the front.
			if (index < 0)
			{
				index = 0;
			}
			if (index > count)
			{
				index = count;
			}
			System.arraycopy(items, index, items, index+1, count-index);

			items[index] = element;
			count += 1;
		}
		catch (Exception ex)
		{
			System.out.println("lIntegerVector_insertElementAt" + ex.toString());
			return false;
		}

		return true;
	}



	public final synchronized int indexOf(int element)
	{
		for (int i = 0; i < count; i++)
		{
			if (items[i] == element)
			{
				return i;
			}
		}

		return -1;
	}



	public final synchronized void removeElementAt(int index)
	{
		if (index < 0 || index >= count)
		{
			return;
		}

		// Shifts the tail left by one; the old last slot keeps its value but is outside count.
		System.arraycopy(items, index+1, items, index, count-index-1);
		count -= 1;
	}



	public final synchronized void removeElement(int element)
	{
		int index = 0;
		// Only the first matching element is removed.
		if ((index = indexOf(element)) != -1)
		{
			removeElementAt(index);
		}
	}



	public final synchronized void removeAllElements()
	{
		count = 0;
		// Clears every slot of the backing array, not just the live prefix; capacity stays as it
		// was.
		for (int i = 0; i < items.length; i++)
		{
			items[i] = 0;
		}
	}



	public final int size()
	{
		return count;
	}
}
