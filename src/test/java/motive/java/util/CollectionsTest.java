/*
 * Tests collection utilities: an LRU cache with a changeable capacity, wrappers that report each
 * update to a listener before and after it, set helpers and a set made of disjoint parts,
 * Lisp-style pairs, and a time-zone comparator with its reverse.
 */
package motive.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

public class CollectionsTest {

	private static Set set(Object[] elements) {
		return new HashSet(Arrays.asList(elements));
	}

	@Test
	public void lruCacheEvictsTheLeastRecentlyUsed() {
		LRUCache cache = new LRUCache(3);
		cache.put("a", "1");
		cache.put("b", "2");
		cache.put("c", "3");
		// After a, b, c were put, reading a leaves b least recent.
		assertEquals("1", cache.get("a"));
		// containsKey counts as a use: b moves after a, so the put of d evicts c, leaving a, b, d.
		assertTrue(cache.containsKey("b"));
		cache.put("d", "4");
		assertEquals(set(new Object[] { "a", "b", "d" }), cache.keySet());
		// Putting an existing key returns the old value.
		assertEquals("4", cache.put("d", "5"));

		// Use order is now a, b, d with d refreshed by its put, so shrinking to 2 drops a.
		cache.setCapacity(2);
		assertEquals(set(new Object[] { "b", "d" }), cache.keySet());

		// Removing through the entry-set iterator takes b out of the cache.
		for (Iterator i = cache.entrySet().iterator(); i.hasNext();) {
			if (((Map.Entry) i.next()).getKey().equals("b"))
				i.remove();
		}
		assertEquals("5", cache.remove("d"));
		// At capacity 2, e is evicted by the put of g, leaving f and g.
		cache.put("e", "6");
		cache.put("f", "7");
		cache.put("g", "8");
		assertEquals(set(new Object[] { "f", "g" }), cache.keySet());
	}

	/** Records each reported call as before:name and after:name. */
	static class Recorder implements UpdateListener {
		List myCalls = new ArrayList();

		public void beforeUpdate(Object object, Method method, Object[] args) {
			myCalls.add("before:" + method.getName());
		}

		public void afterUpdate(Object object, Method method, Object[] args) {
			myCalls.add("after:" + method.getName());
		}
	}

	@Test
	public void wrappedCollectionsReportUpdates() {
		Recorder recorder = new Recorder();
		Map orig = new TreeMap();
		Map map = CollectionUpdateDetection.map(orig, recorder);
		// The put shows as before:put and after:put, while the get adds nothing.
		map.put("k", "v");
		assertEquals("v", map.get("k"));
		assertEquals(Arrays.asList(new Object[] { "before:put", "after:put" }), recorder.myCalls);
		// An array larger than the map gets null right after the last entry, as toArray requires.
		Object[] entries = map.entrySet().toArray(new Object[3]);
		assertEquals("k", ((Map.Entry) entries[0]).getKey());
		assertNull(entries[1]);

		// Updates through the entry, key and value views are all reported, even a remove of a
		// missing key, and reach the map underneath.
		recorder.myCalls.clear();
		((Map.Entry) map.entrySet().iterator().next()).setValue("w");
		map.keySet().remove("missing");
		Iterator values = map.values().iterator();
		values.next();
		values.remove();
		assertEquals(Arrays.asList(new Object[] { "before:setValue", "after:setValue",
				"before:remove", "after:remove", "before:remove", "after:remove" }), recorder.myCalls);
		assertTrue(orig.isEmpty());

		recorder.myCalls.clear();
		Set set = CollectionUpdateDetection.set(new HashSet(), recorder);
		set.add("x");
		assertTrue(set.contains("x"));
		// The wrapped list refuses add: the before call is reported but no after, because the
		// update threw.
		Collection fixed = CollectionUpdateDetection.collection(Collections.EMPTY_LIST, recorder);
		try {
			fixed.add("y");
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
		assertEquals(Arrays.asList(new Object[] { "before:add", "after:add", "before:add" }), recorder.myCalls);
	}

	@Test
	public void setsAndCompositeSets() {
		Set one = set(new Object[] { "a", "b" });
		Set two = set(new Object[] { "b", "c", "d" });
		assertTrue(Sets.containsAny(one, two));
		assertFalse(Sets.containsAny(one, set(new Object[] { "z" })));
		// A null set has nothing in common with any set.
		assertFalse(Sets.containsAny(one, null));
		assertEquals(set(new Object[] { "b" }), Sets.intersection(two, one));
		// An empty first set gives back that same empty instance.
		assertSame(Collections.EMPTY_SET, Sets.intersection(Collections.EMPTY_SET, one));

		Set composite = new CompositeSet(one, set(new Object[] { "c" }));
		assertEquals(3, composite.size());
		assertEquals(set(new Object[] { "a", "b", "c" }), new HashSet(composite));
		assertTrue(composite.contains("c"));
		try {
			// The parts must not overlap, so b in both is refused.
			new CompositeSet(one, two);
			fail();
		}
		catch (IllegalArgumentException expected) {
			assertEquals("Duplicate Object : b", expected.getMessage());
		}
		try {
			composite.add("e");
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
		// Clearing empties the composite while the part set one keeps its two elements.
		composite.clear();
		assertTrue(composite.isEmpty());
		assertEquals(2, one.size());
	}

	@Test
	public void pairsPrintAsLispLists() {
		assertEquals("(\"a\" (1 2) 3)", Pair.list("a", Pair.list(1, 2), Long.valueOf(3)).toString());
		assertEquals("(1 . 2)", Pair.cons(1, 2).toString());
		assertEquals("(\"x\" . \"y\")", Pair.cons("x", "y").toString());
		assertEquals("()", Pair.NIL.toString());
		// An empty Pair prints as a list holding the empty list.
		assertEquals("(())", new Pair().toString());
		// Backslashes and quotes in strings are escaped; the literal "say \"hi\" \\n" holds a
		// backslash then n, not a newline.
		assertEquals("(\"ends in \\\\\")", Pair.list("ends in \\").toString());
		assertEquals("(\"say \\\"hi\\\" \\n\")", Pair.list("say \"hi\" \\n").toString());
		assertEquals(Pair.list(1, 2), Pair.list(1, 2));
		assertEquals(Pair.list(1, 2).hashCode(), Pair.list(1, 2).hashCode());
		assertFalse(Pair.list(1, 2).equals(Pair.list(2, 1)));
	}

	@Test
	public void comparatorsOrderTimeZones() {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
		TimeZone newYork = TimeZone.getTimeZone("America/New_York");
		Set zones = new TreeSet(TimeZoneComparator.getInstance());
		zones.addAll(Arrays.asList(new Object[] { paris, utc, newYork, gmt }));
		// The expected order runs west to east, from New York through GMT and UTC to Paris, with
		// GMT before UTC.
		assertEquals(Arrays.asList(new Object[] { newYork, gmt, utc, paris }), new ArrayList(zones));
		// null sorts before any zone.
		assertTrue(TimeZoneComparator.getInstance().compare(null, utc) < 0);

		List reversed = new ArrayList(zones);
		Collections.sort(reversed, new ReverseComparator(TimeZoneComparator.getInstance()));
		assertEquals(Arrays.asList(new Object[] { paris, utc, gmt, newYork }), reversed);
	}
}
