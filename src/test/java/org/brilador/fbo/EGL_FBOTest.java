/*
 * Tests EGL_FBO render-to-texture on a GLTestCanvas. An FBO added to the scene takes what the
 * siblings after it draw, until USE_FRAME_BUFFER sends drawing back to the screen. A sub-FBO sends
 * drawing to another colour attachment of the same FBO, and EGL_TextureStorage is expected to hold
 * what the screen shows. Fill draws with scissored clears and texel reads single texels back, so
 * each case is checked by exact colours and depths. Further tests check the viewport after an FBO
 * pass, and that free deletes the framebuffer and its textures.
 */
package org.brilador.fbo;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_DirectOpenGL;
import org.brilador.shaders.EGL_Shader;
import org.brilador.textureManager.EGL_Texture;
import org.junit.Test;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

public class EGL_FBOTest {

	/** Draws by clearing a rectangle of the bound framebuffer to a colour and a depth. */
	static class Fill extends EGL_DirectOpenGL {
		/**
		 * x and w give the horizontal band in pixels; the band always covers rows 0 to 7, the
		 * height of the FBOs read here.
		 */
		final int x, w, rgb;
		final float depth;

		Fill(int x, int w, int rgb, float depth) {
			super("fill");
			this.x = x; this.w = w; this.rgb = rgb; this.depth = depth;
		}

		@Override
		public void doManualRender() {
			glEnable(GL_SCISSOR_TEST);
			glScissor(x, 0, w, 8);
			// Red is shifted without a mask, which holds only while rgb stays within 24 bits.
			glClearColor((rgb >> 16) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1);
			glClearDepth(depth);
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
			// Depth 1 and a disabled scissor are restored, so later clears of any framebuffer
			// cover it whole with the default depth.
			glClearDepth(1);
			glDisable(GL_SCISSOR_TEST);
		}
	}

	/** Texel (x, 0) of a texture as 0xRRGGBB, or as depth * 1000 for a depth texture. */
	static int texel(EGL_Texture t, int x, int w) {
		glBindTexture(t.getTarget(), t.getTextureID());
		// A texture with a non-zero depth size is read as floats; any other texture is read as
		// RGBA bytes. Both use 4 bytes per texel, so texel x sits at byte x * 4.
		boolean depth = glGetTexLevelParameteri(t.getTarget(), 0, GL14.GL_TEXTURE_DEPTH_SIZE) > 0;
		// The buffer holds w * 8 texels of 4 bytes, so it assumes a texture at most 8 rows high.
		ByteBuffer b = EGL_BufferManager.allocateByteBuffer(w * 8 * 4);
		glGetTexImage(t.getTarget(), 0, depth ? GL_DEPTH_COMPONENT : GL_RGBA, depth ? GL_FLOAT : GL_UNSIGNED_BYTE, b);
		if (depth)
			return Math.round(b.getFloat(x * 4) * 1000);
		return (b.get(x * 4) & 0xFF) << 16 | (b.get(x * 4 + 1) & 0xFF) << 8 | (b.get(x * 4 + 2) & 0xFF);
	}

	@Test
	public void anFBOInTheSceneTakesWhatItsSiblingsDraw() throws Exception {
		EGL_FBO[] fbo = new EGL_FBO[1];
		EGL_TextureStorage[] storage = new EGL_TextureStorage[1];
		GLTestCanvas c = new GLTestCanvas(32, 32, cv -> {
			// A 16x8 FBO with two colour textures, as the null from getColorTexture(2) below
			// confirms.
			fbo[0] = EGL_FBO.newFBO(cv, "fbo", 16, 8, EGL_FBO.COLOR_RGBA, 2, true, true, true);
			fbo[0].setClearColor(0, Color.green);
			// Attachment 1 clears to blue (0, 0, 1), so any half that no Fill touches keeps green
			// in texture 0 and blue in texture 1.
			fbo[0].setClearColor(1, 0, 0, 1);
			cv.scene.addChild(fbo[0]);
			cv.scene.addChild(new Fill(0, 8, 0xFF0000, 0.25f));
			// From here the right-half Fill goes to attachment 1, so texture 0 gets only the red
			// left half and texture 1 only the yellow right half.
			cv.scene.addChild(fbo[0].createSubFBO(1));
			cv.scene.addChild(new Fill(8, 8, 0xFFFF00, 0.75f));
			cv.scene.addChild(EGL_FBRendering.USE_FRAME_BUFFER);
			// After USE_FRAME_BUFFER this magenta Fill reaches the screen, which the first
			// assertion and the storage copy both check.
			cv.scene.addChild(new Fill(0, 8, 0xFF00FF, 1));
			cv.scene.addChild(storage[0] = new EGL_TextureStorage(cv, "copy", 8, 8));
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0xFF00FF, c.pixel(4, 28));
			c.onGL(() -> {
				EGL_FBO f = fbo[0];
				assertEquals(GL31.GL_TEXTURE_RECTANGLE, f.getColorTexture(0).getTarget());
				assertEquals(0xFF0000, texel(f.getColorTexture(0), 4, 16));
				assertEquals(0x00FF00, texel(f.getColorTexture(0), 12, 16));
				assertEquals(0x0000FF, texel(f.getColorTexture(1), 4, 16));
				assertEquals(0xFFFF00, texel(f.getColorTexture(1), 12, 16));
				assertNull(f.getColorTexture(2));
				// The left half was drawn at depth 0.25, yet it reads 1000 because the sub-FBO's
				// clear reset the shared depth. The right half keeps the 0.75 of the later Fill.
				assertEquals(1000, texel(f.getDepthTexture(), 4, 16)); // the sub-FBO clears the shared depth
				assertEquals(750, texel(f.getDepthTexture(), 12, 16));
				assertEquals(0xFF00FF, texel(storage[0].getColorTexture(), 4, 8));
				FloatBuffer grey = EGL_BufferManager.allocateFloatBuffer(16 * 8 * 4);
				while (grey.hasRemaining())
					grey.put(0.5f);
				grey.rewind();
				// All 16 * 8 * 4 floats are 0.5, which becomes byte 128 (0.5 * 255 = 127.5,
				// rounded up), hence 0x808080.
				f.setPixels(grey);
				assertEquals(0x808080, texel(f.getColorTexture(0), 12, 16));
				return null;
			});
		} finally {
			c.close();
		}
	}

	/** After a render-to-texture pass the screen is drawn in the default viewport, not the one set before. */
	@Test
	public void theDefaultViewportHoldsAfterAnFBOPass() throws Exception {
		GLTestCanvas c = new GLTestCanvas(32, 32, cv -> {
			cv.scene.addChild(EGL_FBO.newFBO(cv, "fbo", 4, 4, EGL_FBO.COLOR_RGBA, true, true, true, true));
			cv.scene.addChild(EGL_FBRendering.USE_FRAME_BUFFER);
			// Pixel (2, 28) has x below 8, so it lies outside the 8,8,16,16 viewport set next.
			// Blue there shows the quad was drawn in the default viewport.
			cv.scene.addChild(new GLTestCanvas.Quad(cv, new EGL_Shader("src/test/resources/shaders/stages.glsl#?VP", "src/test/resources/shaders/stages.glsl#?FS"), 2));
			cv.setViewport(8, 8, 16, 16);
			cv.setDefaultViewPort();
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0x0000FF, c.pixel(2, 28));
		} finally {
			c.close();
		}
	}

	@Test
	public void freeReleasesWhatTheFBOMade() throws Exception {
		GLTestCanvas c = new GLTestCanvas(16, 16, null);
		try {
			c.open().waitFrames(1);
			c.onGL(() -> {
				EGL_FBO f = EGL_FBO.newFBO(c, "f", 4, 4, EGL_FBO.COLOR_RGBA, true, true, true, true);
				EGL_FBO sub = f.createSubFBO(0);
				// The parent is bound before the sub-FBO is freed. Freeing the sub-FBO deletes
				// only its framebuffer, and the colour texture it shares with the parent stays.
				f.bind();
				sub.free();
				assertFalse(GL30.glIsFramebuffer(sub.FBO_ID));
				assertTrue(glIsTexture(f.COLOR_ID[0]));
				f.bind();
				f.free();
				assertFalse(GL30.glIsFramebuffer(f.FBO_ID));
				assertFalse(glIsTexture(f.COLOR_ID[0]));
				assertFalse(glIsTexture(f.DEPTH_ID));
				// f was bound when freed, and afterwards the binding is back to the default
				// framebuffer 0.
				assertEquals(0, glGetInteger(GL30.GL_FRAMEBUFFER_BINDING));
				// Neither colour nor depth asked: one colour buffer all the same.
				EGL_FBO none = EGL_FBO.newFBO(c, "n", 4, 4, EGL_FBO.COLOR_RGBA, false, true, false, true);
				none.bind();
				// A complete status shows the FBO got a colour attachment even though neither
				// colour nor depth was requested.
				assertEquals(GL30.GL_FRAMEBUFFER_COMPLETE, GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER));
				none.free();
				assertFalse(glIsTexture(none.COLOR_ID[0]));
				return null;
			});
		} finally {
			c.close();
		}
	}
}
