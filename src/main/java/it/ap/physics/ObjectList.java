/*
 * A growable list of objects that supports appending, bounds-checked reads and clearing. Its
 * capacity doubles from 5 whenever the array fills.
 */
package it.ap.physics;

public final class ObjectList {
	private Object[] items = new Object[5];
	private int size = 0;

	public final int getSize() {
		return this.size;
	}

	public final Object get(int i) {
		if(i >= this.size || i < 0)
			throw new ArrayIndexOutOfBoundsException(i);
		return this.items[i];
	}

	public final boolean add(Object o) {
		if(this.size >= this.items.length) {
			Object[] grown = new Object[this.items.length*2];
			for(int i = 0; i < this.items.length; i++)
				grown[i] = this.items[i];

			this.items = grown;
		}

		this.items[this.size++] = o;
		return true;
	}

	public final void clear() {
		// Every slot is nulled so the array holds no references to removed objects. The capacity
		// stays as it was.
		this.size = 0;

		for(int i = 0; i < this.items.length; i++)
			this.items[i] = null;
	}
}
