/*
 * Checks EGL_Cryptage. main prints one fixed line. cryptShaders writes filter(source text, key) to
 * the destination file and returns true, or returns false when the source file is missing.
 * TemporaryFolder deletes the files after each test.
 */
package org.brilador.cryptage;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EGL_CryptageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainPrintsItsLineBack()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			EGL_Cryptage.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The expected text ends with the platform line separator, so main prints exactly this one
		// line and nothing else.
		assertEquals("\t\t// Can't do spins, since we don't know what direction to spin." + System.lineSeparator(), buf.toString());
	}

	@Test
	public void cryptShadersFiltersWithTheGivenKey() throws Exception
	{
		File src = tmp.newFile("a.glsl");
		Files.write(src.toPath(), "void main(){}\n".getBytes());
		File dst = new File(tmp.getRoot(), "a.out");
		assertTrue(EGL_Cryptage.cryptShaders(src.getPath(), dst.getPath(), 7));
		// The expected text comes from filter itself, so this checks that cryptShaders applies
		// filter with key 7 to the file's content, not what filter produces.
		assertEquals(EGL_Cryptage.filter("void main(){}\n", 7), new String(Files.readAllBytes(dst.toPath())));
		assertFalse(EGL_Cryptage.cryptShaders(new File(tmp.getRoot(), "missing.glsl").getPath(), dst.getPath(), 7));
	}
}
