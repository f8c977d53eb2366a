/*
 * Prints one labelled line for each of several library utilities: a GUID string round trip, XML
 * encoding, elapsed-time formatting, Lisp-style pairs, LRU eviction and bean property reflection.
 */
import java.util.Map;

import motive.java.beans.Beans;
import motive.java.text.ElapsedTimeFormat;
import motive.java.util.GUID;
import motive.java.util.LRUCache;
import motive.java.util.Pair;
import motive.java.xml.XML;

/**
 * A short tour of the library: run against the built classes and their dependencies.
 */
public class Example {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		GUID guid = new GUID();
		System.out.println("guid:     " + guid + " reads back equal: " + guid.equals(new GUID(guid.toString())));

		String xml = XML.encode("<a href=\"x\">Tom & Jerry</a>");
		System.out.println("xml:      " + xml + " -> " + XML.decode(xml));

		// 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, that is 1 day, 1 hour, 1 minute, 1
		// second and 1 ms.
		System.out.println("elapsed:  " + new ElapsedTimeFormat().format(90061001L));

		System.out.println("pair:     " + Pair.list("a", Pair.list(1, 2), Pair.cons(3, 4)));

		Map cache = new LRUCache(2);
		cache.put("one", "1");
		cache.put("two", "2");
		// Reading "one" makes it the most recently used, so the put of "three" into the two-entry
		// cache evicts "two".
		cache.get("one");
		cache.put("three", "3");
		System.out.println("lru:      " + cache.keySet() + " (\"two\" was least recently used)");

		System.out.println("bean:     " + Beans.getGetters(Thread.class).keySet().contains("name")
			+ ", Thread.name = " + Beans.getValue("name", Thread.currentThread()));
	}
}
