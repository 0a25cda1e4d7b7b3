package app.viewmodel;

import spec.Spec;

import androidx.lifecycle.ViewModel;

import collection.SparseObjectArray;

public class StoreViewModel extends ViewModel {
	public static final Spec defaultSpec = new Spec(1);
	public final SparseObjectArray store = new SparseObjectArray(0);

	/**
	 * Runs when the ViewModel is destroyed. Only an empty store reaches the reset below; a
	 * non-empty one throws first.
	 */
	@Override
	public final void onCleared() {
		SparseObjectArray store = this.store;
		int count = store.size;
		if (count > 0) {
			// Stored entries never have the expected type, so any entry fails here
			store.valueAt(0).getClass();
			throw new ClassCastException();
		}
		Object[] values = store.values;
		for (int i = 0; i < count; i++) {
			values[i] = null;
		}
		store.size = 0;
	}
}
