package it.quamezo.db;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts keys by the order of their FieldsDescriptor in the map. Every compared key must be in the
 * map.
 */
public class FieldsComparator implements Comparator<Object> {
	Map<String, FieldsDescriptor> map;
	public FieldsComparator(Map<String, FieldsDescriptor> map) {
		this.map = map;
	}
	@Override
	public int compare(Object o1, Object o2) {
		// uguale ordine non ritorna mai 0, così le chiavi con lo stesso ordine non vengono perse
		if (map.get(o1).getOrder() == map.get(o2).getOrder())
			return 1;
		return Long.valueOf(map.get(o1).getOrder()).compareTo(Long.valueOf(map.get(o2).getOrder()));
	}
}
