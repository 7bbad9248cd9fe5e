/*
 * Iterator wrapper that hands out a shallow clone of each element of the base iterator, so callers
 * edit copies. hasNext and remove act on the base, and remove deletes the underlying element.
 */
package de.galralia.cabone.util;

import de.galralia.cabone.entity.CaboneEntity;

import java.util.Iterator;

public class CloningIterator<T extends CaboneEntity<T>> implements Iterator<T> {
	private final Iterator<T> baseIterator;
	
	public CloningIterator(Iterator<T> baseIterator) {
		this.baseIterator = baseIterator;
	}
	
	@Override
	public boolean hasNext() {
		return baseIterator.hasNext();
	}

	@Override
	public T next() {
		try {
			return baseIterator.next().clone();
		} catch (CloneNotSupportedException e) {
			throw new UnsupportedOperationException(e.getMessage(), e);
		}
	}

	@Override
	public void remove() {
		baseIterator.remove();
	}

}
