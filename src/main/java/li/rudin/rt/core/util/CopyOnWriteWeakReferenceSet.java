/*
 * Set that holds its elements only through weak references, so an element dropped by the garbage
 * collector simply disappears. live() snapshots the referents that are still reachable. Writers
 * serialize on the set's monitor, rebuild a new reference list from that snapshot and publish it
 * through the volatile field. Readers therefore iterate a stable copy without locking.
 */
package li.rudin.rt.core.util;

import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CopyOnWriteWeakReferenceSet<E> extends AbstractSet<E> {

	/**
	 * Replaced as a whole by store() and never mutated in place, so an iteration in progress keeps
	 * its own list.
	 */
	private volatile List<WeakReference<E>> refs = new ArrayList<>();

	private List<E> live() {
		List<E> elements = new ArrayList<>();
		for(WeakReference<E> ref : refs) {
			E e = ref.get();
			if(e != null) elements.add(e);
		}
		return elements;
	}

	private void store(List<E> elements) {
		List<WeakReference<E>> copy = new ArrayList<>();
		for(E e : elements) copy.add(new WeakReference<>(e));
		refs = copy;
	}

	@Override
	public synchronized boolean add(E e) {
		List<E> elements = live();
		// Duplicates are found with equals among live elements; each write also prunes cleared
		// references, because store() keeps only the live snapshot.
		if(elements.contains(e)) return false;
		elements.add(e);
		store(elements);
		return true;
	}

	@Override
	public synchronized boolean remove(Object o) {
		List<E> elements = live();
		if(!elements.remove(o)) return false;
		store(elements);
		return true;
	}

	@Override
	public Iterator<E> iterator() {
		// Iterates a detached snapshot, so remove() through the iterator is rejected and later
		// writes don't affect it.
		return Collections.unmodifiableList(live()).iterator();
	}

	@Override
	public int size() {
		return live().size();
	}
}
