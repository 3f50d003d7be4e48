/*
 * Writes shader source to temporary files and checks the stage text that getProgramCode extracts.
 * The section is picked by a "#?" marker in the path, or else by the stage name. Defines go after
 * a #version line, or on top when there is none. An absent section or file yields an empty string.
 */
package org.brilador.shaders;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EGL_ShaderManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call makes a new temporary file, which the rule deletes after the test, and returns its
	 * path for getProgramCode to read.
	 */
	String write(String text) throws Exception {
		File f = folder.newFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@Test
	public void sectionsAndDefinesMakeTheStageText() throws Exception {
		String path = write("// shared comment\n#?VP\n#version 330\nvp\n#?FS\nfs 1\nfs 2\n");
		// The "#?VP" in the path wins over the "GS" stage argument. The text before the first
		// marker, "// shared comment", is left out.
		assertEquals("#version 330\n#define A 1\n#define B\nvp\n", EGL_ShaderManager.getProgramCode(path + "#?VP", "GS", new String[] { "A 1", "B" }));
		// Without a section in the path, the stage names it; no #version: the defines go on top.
		assertEquals("#define C\nfs 1\nfs 2\n", EGL_ShaderManager.getProgramCode(path, "FS", new String[] { "C" }));
		assertEquals("", EGL_ShaderManager.getProgramCode(path + "#?TES", "TES", null));
	}

	@Test
	public void aFileWithoutSectionsIsTakenWholeAndAMissingOneGivesNothing() throws Exception {
		String path = write("#version 400\nbody\n");
		// A file with no markers is returned whole even though the path names a VP section.
		assertEquals("#version 400\n#define D\nbody\n", EGL_ShaderManager.getProgramCode(path + "#?VP", "VP", new String[] { "D" }));
		assertEquals("", EGL_ShaderManager.getProgramCode(path + ".missing", "VP", null));
	}
}
