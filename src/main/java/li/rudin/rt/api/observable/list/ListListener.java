/*
 * Callbacks for each kind of ObservableList mutation, with the affected item and index.
 */
package li.rudin.rt.api.observable.list;

public interface ListListener<T> {

	void onAdd(T obj);

	void onAdd(T obj, int index);

	void onClear();

	void onReplace(T obj, int index);

	void onRemove(int index);

}
