/*
 * Checks the uniform classes by drawing one quad with uniforms.glsl. In that shader, each uniform
 * kind owns a 4-pixel column that turns green when the values it receives match. Further tests
 * check packed byte sizes, the matrix inverse, that a texture clone keeps its ID, the GL 4.0
 * double-matrix setter and the enabling of a vertex attribute.
 */
package org.brilador.shaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.GLTestCanvas;
import org.brilador.shaders.uniform.*;
import org.brilador.textureManager.EGL_TextureLoader;
import org.brilador.ubo.EGL_UBO;
import org.junit.Test;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL40;

public class UniformsTest {

	/**
	 * Returns v, v+1, ..., v+n-1; seq(4, 1) is {1, 2, 3, 4}.
	 */
	static float[] seq(int n, float v) {
		float[] r = new float[n];
		for (int i = 0; i < n; i++) r[i] = v + i;
		return r;
	}

	/** uniforms.glsl checks each value against 2 + its index: built with 1, then set to 2. */
	@Test
	public void everyUniformKindReachesTheProgramAndFollowsItsNewValue() throws Exception {
		// The order matches the shader's columns: 18 names of 4 pixels fill the 72-pixel width.
		String[] names = { "float", "int", "vec2", "vec3", "vec4", "mat2", "mat3", "mat4", "float[]", "vec2[]", "vec3[]",
				"vec4[]", "mat2[]", "mat3[]", "mat4[]", "sampler2D", "sampler2DRect", "uniform block" };
		// Holds the value-changing code built during setup so it can run later through onGL.
		Runnable[] update = new Runnable[1];
		GLTestCanvas c = new GLTestCanvas(72, 8, cv -> {
			EGL_Shader s = new EGL_Shader(new File("src/test/resources/shaders/uniforms.glsl"), "VP", "FS");
			EGL_Shader_Uniform_Float f = new EGL_Shader_Uniform_Float("u_f", 1);
			EGL_Shader_Uniform_Integer i = new EGL_Shader_Uniform_Integer("u_i", 1);
			EGL_Shader_Uniform_Vec2 v2 = new EGL_Shader_Uniform_Vec2("u_v2", 1, 2);
			EGL_Shader_Uniform_Vec3 v3 = new EGL_Shader_Uniform_Vec3("u_v3", 1, 2, 3);
			EGL_Shader_Uniform_Vec4 v4 = new EGL_Shader_Uniform_Vec4("u_v4", 1, 2, 3, 4);
			EGL_Shader_Uniform_Mat2 m2 = new EGL_Shader_Uniform_Mat2("u_m2", seq(4, 1), false);
			EGL_Shader_Uniform_Mat3 m3 = new EGL_Shader_Uniform_Mat3("u_m3", seq(9, 1), false);
			EGL_Shader_Uniform_Mat4 m4 = new EGL_Shader_Uniform_Mat4("u_m4", seq(16, 1), false);
			// Each array has two elements: 2 floats, then 4, 6, 8, 8, 18 and 32 floats for vec2
			// through mat4.
			EGL_Shader_Uniform_Array_Float af = new EGL_Shader_Uniform_Array_Float("a_f", seq(2, 1));
			EGL_Shader_Uniform_Array_Vec2 av2 = new EGL_Shader_Uniform_Array_Vec2("a_v2", seq(4, 1));
			EGL_Shader_Uniform_Array_Vec3 av3 = new EGL_Shader_Uniform_Array_Vec3("a_v3", seq(6, 1));
			EGL_Shader_Uniform_Array_Vec4 av4 = new EGL_Shader_Uniform_Array_Vec4("a_v4", seq(8, 1));
			EGL_Shader_Uniform_Array_Mat2 am2 = new EGL_Shader_Uniform_Array_Mat2("a_m2", seq(8, 1));
			EGL_Shader_Uniform_Array_Mat3 am3 = new EGL_Shader_Uniform_Array_Mat3("a_m3", seq(18, 1));
			EGL_Shader_Uniform_Array_Mat4 am4 = new EGL_Shader_Uniform_Array_Mat4("a_m4", seq(32, 1));
			EGL_Shader_Uniform_Vec4 b0 = new EGL_Shader_Uniform_Vec4("b0", 1, 2, 3, 4);
			EGL_Shader_Uniform_Vec4 b1 = new EGL_Shader_Uniform_Vec4("b1", 5, 6, 7, 8);
			// The two vec4 members are packed into a UBO that backs the uniform block named
			// "Block".
			Vector<EGL_Shader_Uniform> block = new Vector<EGL_Shader_Uniform>();
			block.add(b0);
			block.add(b1);
			BufferedImage yellow = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			for (int p = 0; p < 16; p++) yellow.setRGB(p % 4, p / 4, 0xFFFF00);
			for (EGL_Shader_Uniform u : new EGL_Shader_Uniform[] { f, i, v2, v3, v4, m2, m3, m4, af, av2, av3, av4, am2, am3, am4,
					new EGL_Shader_Uniform_Texture2D("t_2d", EGL_TextureLoader.generateColorTexture(cv, 4, 4, Color.cyan)),
					new EGL_Shader_Uniform_TextureRECT("t_rect", EGL_TextureLoader.loadTextureRect(cv, yellow, false)),
					new EGL_Shader_Uniform_Block("Block", new EGL_UBO(block)) })
				s.addUniform(u);
			// Every new value is the old one plus 1, matching the shader's "2 + index" check, so a
			// column stays green only if the change reaches the program.
			update[0] = () -> {
				f.setValue(2);
				i.setValue(2);
				v2.setValue(2, 3);
				v3.setValue(2, 3, 4);
				v4.setValue(2, 3, 4, 5);
				m2.setValue(seq(4, 2));
				m3.setValue(seq(9, 2));
				m4.setValue(seq(16, 2));
				af.setValue(seq(2, 2));
				av2.setValue(seq(4, 2));
				av3.setValue(seq(6, 2));
				av4.setValue(seq(8, 2));
				am2.setValue(seq(8, 2));
				am3.setValue(seq(18, 2));
				am4.setValue(seq(32, 2));
				b0.setValue(2, 3, 4, 5);
				b1.setValue(6, 7, 8, 9);
			};
			cv.scene.addChild(new GLTestCanvas.Quad(cv, s, 1));
		});
		try {
			c.open().waitFrames(2);
			// The change runs through onGL, and two more frames are awaited so the pixels read
			// come from a frame drawn after it.
			c.onGL(() -> { update[0].run(); return null; });
			c.waitFrames(2);
			String failed = "";
			// Column col is sampled at its centre, x = 4 * col + 2; all failing names are gathered
			// so one assertion reports them together.
			for (int col = 0; col < names.length; col++)
				if (c.pixel(4 * col + 2, 4) != 0x00FF00) failed += names[col] + " ";
			assertEquals("", failed);
		} finally {
			c.close();
		}
	}

	/** A texture uniform with no texture is reported and not sent: the frame is still drawn. */
	@Test
	public void aNullTextureLeavesTheFrameDrawn() throws Exception {
		GLTestCanvas c = new GLTestCanvas(8, 8, cv -> {
			EGL_Shader s = new EGL_Shader(ShaderTest.PATH + "#?VP", ShaderTest.PATH + "#?FS");
			// A texture uniform with a null texture; the blue of stages.glsl FS must still appear.
			s.addUniform(new EGL_Shader_Uniform_Texture2D("none", null));
			cv.scene.addChild(new GLTestCanvas.Quad(cv, s, 2));
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0x0000FF, c.pixel(4, 4));
		} finally {
			c.close();
		}
	}

	/** Packed, each uniform writes the bytes getSize reports; an inverting mat4 packs its inverse; a clone keeps its unit. */
	@Test
	public void uniformsPackWhatTheyReport() {
		// The mat4 has diagonal 2, 2, 2, 1 and its third argument set to true.
		EGL_Shader_Uniform[] all = { new EGL_Shader_Uniform_Mat2("m2", seq(4, 1), false), new EGL_Shader_Uniform_Mat3("m3", seq(9, 1), false),
				new EGL_Shader_Uniform_Array_Vec4("a4", seq(8, 1)),
				new EGL_Shader_Uniform_Mat4("m4", new float[] { 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1 }, true) };
		ByteBuffer b = EGL_BufferManager.allocateByteBuffer(256);
		for (EGL_Shader_Uniform u : all) {
			// Resetting the position to 0 makes the position after pushData equal to the bytes
			// written, which must match getSize.
			b.clear();
			u.pushData(b);
			assertEquals(u.getName(), b.position(), u.getSize());
		}
		// b still holds the last, inverting mat4 from index 0; the inverse of diag(2, 2, 2, 1) is
		// diag(0.5, 0.5, 0.5, 1), so the first float is 0.5.
		assertEquals(0.5f, b.getFloat(0), 0);
		EGL_Shader_Uniform_Texture2D t = new EGL_Shader_Uniform_Texture2D("t", null, 3);
		assertEquals(t.getID(), t.clone().getID());
	}

	/** The GL 4.0 setter takes two dmat3; a vec4 buffer attribute bound by name is enabled. */
	@Test
	public void settersTakeLongArraysAndEnableBufferAttributes() throws Exception {
		GLTestCanvas c = new GLTestCanvas(8, 8, null);
		try {
			c.open().waitFrames(1);
			assertTrue(c.onGL(() -> {
				int p = new EGL_Shader(new File(ShaderTest.PATH), "VP", "FSD").getShaderID();
				// 18 floats, 1 to 18, fill two dmat3; reading d_m3[1] back gives 10 to 18, so
				// element 8 is 18.
				new EGL_GL40_SetShaderValue().setUniformMat3Array("d_m3", p, EGL_BufferManager.allocateFloatBuffer(seq(18, 1)));
				DoubleBuffer d = EGL_BufferManager.allocateDoubleBuffer(9);
				GL40.glGetUniform(p, GL20.glGetUniformLocation(p, "d_m3[1]"), d);
				int at = GL20.glGetAttribLocation(p, "vx_Position");
				// The attribute is disabled first and a fresh buffer is bound, so an enabled flag
				// read back afterwards can only come from glVertexAttribPointer4fv.
				GL20.glDisableVertexAttribArray(at);
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, GL15.glGenBuffers());
				new EGL_SetShaderValue().glVertexAttribPointer4fv("vx_Position", p, 0);
				IntBuffer on = EGL_BufferManager.allocateIntBuffer(4);
				GL20.glGetVertexAttrib(at, GL20.GL_VERTEX_ATTRIB_ARRAY_ENABLED, on);
				return d.get(8) == 18 && on.get(0) == 1;
			}));
		} finally {
			c.close();
		}
	}
}
