/*
 * Writes ints, a long, a float, doubles and strings with BinaryOutputFile into a temporary file,
 * then reads them back with BinaryInputFile in the same order and checks each value exactly.
 * "héllo" checks that a character outside ASCII survives, and "" checks a string of length zero.
 */
package org.brilador.libs;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valuesWrittenComeBackInOrder() throws Exception {
		String name = new File(tmp.getRoot(), "values.bin").getPath();
		BinaryOutputFile out = new BinaryOutputFile(name);
		out.writeInts(7, -3);
		out.writeLongs(1L << 40);
		out.writeFloats(2.5f);
		out.writeDoubles(-0.125, Math.PI);
		out.writeStrings("héllo", "");

		BinaryInputFile in = new BinaryInputFile(name);
		assertEquals(7, in.readInt());
		assertEquals(-3, in.readInt());
		assertEquals(1L << 40, in.readLong());
		assertEquals(2.5f, in.readFloat(), 0);
		assertEquals(-0.125, in.readDouble(), 0);
		assertEquals(Math.PI, in.readDouble(), 0);
		assertEquals("héllo", in.readString());
		assertEquals("", in.readString());
	}
}
