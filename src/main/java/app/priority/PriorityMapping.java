/*
 * Maps transport Priority constants to small integers and back. The static block fills a HashMap
 * with three pairs and then builds the reverse SparseArray from that map, so both directions
 * agree. toValue throws IllegalStateException for a Priority absent from the map; fromValue throws
 * IllegalArgumentException for any int other than 0, 1 or 2.
 */
package app.priority;

import com.google.android.datatransport.Priority;

import text.DelimitedText;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {
	public static final SparseArray priorityByValue;
	public static final HashMap valueByPriority;

	static {
		SparseArray sparseArray = new SparseArray();
		priorityByValue = sparseArray;
		HashMap hashMap = new HashMap();
		valueByPriority = hashMap;
		hashMap.put(Priority.DEFAULT, 0);
		valueByPriority.put(Priority.VERY_LOW, 1);
		valueByPriority.put(Priority.HIGHEST, 2);
		for (Priority priority : (Set<Priority>) valueByPriority.keySet()) {
			sparseArray.append(((Integer) valueByPriority.get(priority)).intValue(), priority);
		}
	}

	public static int toValue(Priority priority) {
		Integer num = (Integer) valueByPriority.get(priority);
		if (num != null) {
			return num.intValue();
		}
		throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
	}

	public static Priority fromValue(int i) {
		Priority priority = (Priority) priorityByValue.get(i);
		if (priority != null) {
			return priority;
		}
		throw new IllegalArgumentException(DelimitedText.concat(i, "Unknown Priority for value "));
	}
}
