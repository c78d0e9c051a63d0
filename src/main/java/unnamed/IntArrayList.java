/*
 * List over a primitive int array; lookups accept only Integer arguments and return false or -1
 * for anything else, null included.
 */
package unnamed;

import java.util.RandomAccess;

public final class IntArrayList extends ListBase implements RandomAccess {
	public final int[] values;

	public IntArrayList(int[] values) {
		super(0);
		// The array is stored as given, not copied, so later writes to it show through the list.
		this.values = values;
	}

	@Override
	public final int getSize() {
		return this.values.length;
	}

	@Override
	public final boolean contains(Object value) {
		if (!(value instanceof Integer)) {
			return false;
		}
		int intValue = ((Integer) value).intValue();
		for (int element : this.values) {
			if (intValue == element) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final Object get(int index) {
		// Autoboxes the element; an index outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException.
		return this.values[index];
	}

	@Override
	public final int indexOf(Object value) {
		if (!(value instanceof Integer)) {
			return -1;
		} else {
			int intValue = ((Integer) value).intValue();
			int[] array = this.values;

			// Forward scan, first match wins; values {5, 7, 5} give indexOf(5) = 0.
			for (int i = 0; i < array.length; ++i) {
				if (intValue == array[i]) {
					return i;
				}
			}

			return -1;
		}
	}

	@Override
	public final boolean isEmpty() {
		return this.values.length == 0;
	}

	@Override
	public final int lastIndexOf(Object value) {
		if (value instanceof Integer) {
			int intValue = ((Integer) value).intValue();
			int[] array = this.values;

			// Backward scan, so the same values give lastIndexOf(5) = 2.
			for (int i = this.values.length - 1; i >= 0; --i) {
				if (intValue == array[i]) {
					return i;
				}
			}
		}

		return -1;
	}
}
