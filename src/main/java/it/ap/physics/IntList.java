/*
 * A growable list of int values that supports appending and bounds-checked reads.
 */
package it.ap.physics;

public final class IntList {
	private int[] items = new int[5];
	private int size = 0;

	public final int getSize() {
		return this.size;
	}

	public final boolean add(int i) {
		if(this.size >= this.items.length) {
			// When the array is full its capacity doubles, from 5 to 10 to 20.
			int[] tmp = new int[this.items.length*2];
			for(int j = 0; j < this.items.length; j++)
				tmp[j] = this.items[j];

			this.items = tmp;
		}

		this.items[this.size++] = i;
		return true;
	}

	public final int get(int i) {
		// An index at or past size throws, even if the backing array is large enough to hold it.
		if(i < this.size && i >= 0) return this.items[i];
		throw new ArrayIndexOutOfBoundsException(i);
	}
}
