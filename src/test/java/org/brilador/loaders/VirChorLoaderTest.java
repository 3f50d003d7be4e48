package org.brilador.loaders;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_DirectOpenGL;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class VirChorLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A square from x0 to x0 + 0.5 and y 0.2 to 0.8, counter-clockwise, in two faces; normals (0, 0, nz) when nz is not 0. */
	static String square(float x0, int nz) {
		StringBuilder s = new StringBuilder("<subdivision><tabvertex>");
		float[] xy = { x0, 0.2f, x0 + 0.5f, 0.2f, x0 + 0.5f, 0.8f, x0, 0.8f };
		for (int i = 0; i < 8; i += 2)
			s.append("<vertex x='" + xy[i] + "' y='" + xy[i + 1] + "' z='0'/>");
		s.append("</tabvertex><tabface><face>1 2 3</face><face>1 3 4</face>");
		if (nz != 0) {
			s.append("<facenormal>1 2 3</facenormal><facenormal>1 3 4</facenormal></tabface><tabnormal>");
			for (int i = 0; i < 4; i++)
				s.append("<normal x='0' y='0' z='" + nz + "'/>");
			s.append("</tabnormal>");
		} else s.append("</tabface>");
		return s.append("</subdivision>").toString();
	}

	/** The level of a grey 0xRRGGBB, -1 for any other colour. */
	static int grey(int rgb) {
		return (rgb >> 16) == (rgb & 0xFF) && (rgb >> 8 & 0xFF) == (rgb & 0xFF) ? rgb & 0xFF : -1;
	}

	void write(String name, String xml) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), xml.getBytes("UTF-8"));
	}

	/**
	 * Three squares: without normals, with normals facing away from the light, and one included
	 * by an included file. The top row is drawn smooth from a copy named bare in the working
	 * directory, the bottom row flat.
	 */
	@Test
	public void includedFacesAreDrawnWithTheNormalsOfTheirFile() throws Exception {
		write("main.xml", "<model>" + square(-0.9f, 0) + square(-0.25f, -1) + "<include href='inc1.xml'/></model>");
		write("inc1.xml", "<group><include href='inc2.xml'/></group>");
		write("inc2.xml", square(0.4f, 1));
		String main = new File(tmp.getRoot(), "main.xml").getPath();
		File bare = new File("virchor-main.xml");
		String inc2 = new File("").getAbsoluteFile().toPath().relativize(tmp.getRoot().toPath()) + "/inc2.xml";
		Files.write(bare.toPath(), ("<model>" + square(-0.9f, 0) + square(-0.25f, -1) + "<include href='" + inc2 + "'/></model>").getBytes("UTF-8"));
		GLTestCanvas c = new GLTestCanvas(96, 64, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			cv.scene.addChild(new EGL_DirectOpenGL("virchor") {
				public void doManualRender() {
					GL20.glUseProgram(0);
					GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
					GL11.glMatrixMode(GL11.GL_PROJECTION);
					GL11.glPushMatrix();
					GL11.glLoadIdentity();
					GL11.glMatrixMode(GL11.GL_MODELVIEW);
					GL11.glPushMatrix();
					GL11.glLoadIdentity();
					// Light 0 shines along -z, white; the default material is grey.
					GL11.glEnable(GL11.GL_LIGHTING);
					GL11.glEnable(GL11.GL_LIGHT0);
					VirChorLoader.loadSubdivision(bare.getName());
					GL11.glTranslatef(0, -1, 0);
					VirChorLoader.loadSubdivision(main, false);
					GL11.glPopMatrix();
					GL11.glMatrixMode(GL11.GL_PROJECTION);
					GL11.glPopMatrix();
					GL11.glMatrixMode(GL11.GL_MODELVIEW);
					GL11.glPopAttrib();
				}
			});
		});
		try {
			c.open().waitFrames(2);
			for (int y : new int[] { 16, 48 }) {
				int[] rgb = { c.pixel(17, y), c.pixel(48, y), c.pixel(79, y) };
				String seen = String.format("row %d: %06x %06x %06x", y, rgb[0], rgb[1], rgb[2]);
				// Lit grey, only the ambient light (normals away from the light), lit grey.
				assertTrue(seen, grey(rgb[0]) > 200 && grey(rgb[1]) >= 0 && grey(rgb[1]) < 30 && grey(rgb[2]) > 200);
			}
		} finally {
			c.close();
			bare.delete();
		}
	}
}
