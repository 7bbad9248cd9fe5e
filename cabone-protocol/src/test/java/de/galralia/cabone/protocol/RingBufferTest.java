/*
 * Checks a character ring buffer of fixed capacity. Block puts and gets wrap past the end of its
 * array, find and peek work over the unread characters, and a put that does not fit throws without
 * storing anything.
 */
package de.galralia.cabone.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class RingBufferTest {

	@Test
	void blocksWrapAroundTheEnd() {
		RingBuffer rb = new RingBuffer(8);
		rb.put("abcdef".toCharArray());
		char[] out = new char[5];
		assertEquals(5, rb.get(out));
		assertEquals("abcde", new String(out));
		// 6 and 7 take "gh", "ijkl" wraps to 0..3
		rb.put("ghijkl".toCharArray());
		// A capacity of 8 holding 7 unread characters leaves exactly one slot free.
		assertEquals(1, rb.free());
		assertEquals("fghijkl", rb.toString());
		assertEquals(4, rb.find("jk"));
		assertEquals(-1, rb.find("lm"));
		assertEquals('f', rb.peek(0));
		// Only indices 0 to 6 hold unread characters, so peeking at 7 gives -1.
		assertEquals(-1, rb.peek(7));

		out = new char[10];
		assertEquals(7, rb.get(out));
		assertEquals("fghijkl", new String(out, 0, 7));
		// Once every character has been taken, a single get returns -1.
		assertEquals(-1, rb.get());
	}

	@Test
	void singleCharsWrapAndOverflowThrows() {
		RingBuffer rb = new RingBuffer(3);
		rb.put("xyz".toCharArray());
		assertThrows(RuntimeException.class, () -> rb.put('!'));
		assertEquals('x', rb.get());
		rb.put('w');
		assertEquals("yzw", rb.toString());
		// No slot is free, so the two-character block does not fit, and the unchanged contents
		// show that none of it was stored.
		assertThrows(RuntimeException.class, () -> rb.put("ab".toCharArray()));
		assertEquals("yzw", rb.toString());
	}
}
