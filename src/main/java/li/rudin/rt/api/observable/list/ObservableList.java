/*
 * Copy-on-write list that applies each mutation first and then announces it to every listener, so
 * a listener already sees the changed list. Both the contents and the listener list can be read
 * while other threads write. getList returns a snapshot copy that callers may change without
 * touching this list.
 */
package li.rudin.rt.api.observable.list;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableList<T> {

	private final List<T> list = new CopyOnWriteArrayList<>();
	private final List<ListListener<T>> listeners = new CopyOnWriteArrayList<>();

	public List<T> getList() {
		return new ArrayList<>(list);
	}

	public void addListListener(ListListener<T> listener) {
		listeners.add(listener);
	}

	/**
	 * An append has its own callback without an index, kept apart from an insert at a position.
	 */
	public void add(T obj) {
		list.add(obj);
		for(ListListener<T> l : listeners) l.onAdd(obj);
	}

	/**
	 * An out-of-range index throws here, before any listener is called.
	 */
	public void add(int index, T obj) {
		list.add(index, obj);
		for(ListListener<T> l : listeners) l.onAdd(obj, index);
	}

	public void clear() {
		list.clear();
		for(ListListener<T> l : listeners) l.onClear();
	}

	public void set(int index, T obj) {
		list.set(index, obj);
		for(ListListener<T> l : listeners) l.onReplace(obj, index);
	}

	/**
	 * Listeners get only the removed index, not the removed item.
	 */
	public void remove(int index) {
		list.remove(index);
		for(ListListener<T> l : listeners) l.onRemove(index);
	}
}
