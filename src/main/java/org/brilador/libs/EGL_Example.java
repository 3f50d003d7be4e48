package org.brilador.libs;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.IntBuffer;

import javax.swing.JFrame;

import org.brilador.scene.EGL_Light;
import org.brilador.scene.EGL_Material;
import org.brilador.scene.EGL_Shape;
import org.brilador.vbo.EGL_VBO;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.GL11;

/**
 * The engine's smallest program: a window with an EGL_DisplayCanvas subclass whose initScene
 * builds a mesh (a pyramid drawn through an EGL_VBO) with the default shader, a material, a light
 * and a camera looking at the mesh.
 */
public class EGL_Example extends EGL_DisplayCanvas {

	private static final long serialVersionUID = 1L;

	/**
	 * A square pyramid of height 1 on a 1x1 base centred on the origin, one flat triangle a side.
	 */
	public static class Pyramid extends EGL_Shape {

		public Pyramid(EGL_Display canvas) {
			super(canvas, null, "Pyramid", true);
		}

		@Override
		public void build() {
			float[] top = { 0, 1, 0 };
			float[][] base = { { -0.5f, 0, 0.5f }, { 0.5f, 0, 0.5f }, { 0.5f, 0, -0.5f }, { -0.5f, 0, -0.5f } };
			float[] positions = new float[36], normals = new float[36];
			int[] faces = new int[12];
			for (int side = 0; side < 4; side++) {
				float[][] corners = { base[side], base[(side + 1) % 4], top };
				// The side's normal: the cross product of two of its edges, normalised.
				float ax = corners[1][0] - corners[0][0], ay = corners[1][1] - corners[0][1], az = corners[1][2] - corners[0][2];
				float bx = corners[2][0] - corners[0][0], by = corners[2][1] - corners[0][1], bz = corners[2][2] - corners[0][2];
				float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
				float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
				for (int v = 0; v < 3; v++) {
					int at = side * 9 + v * 3;
					System.arraycopy(corners[v], 0, positions, at, 3);
					normals[at] = nx / length;
					normals[at + 1] = ny / length;
					normals[at + 2] = nz / length;
					faces[side * 3 + v] = side * 3 + v;
				}
			}
			vbo = new EGL_VBO("Pyramid", getShader(), GL11.GL_TRIANGLES, faces.length);
			vbo.addVertexAttribute3f(EGL_BufferManager.allocateFloatBuffer(positions));
			vbo.addNormalAttribute(EGL_BufferManager.allocateFloatBuffer(normals));
			IntBuffer indices = EGL_BufferManager.allocateIntBuffer(faces.length);
			indices.put(faces).rewind();
			vbo.setFaces(indices);
		}

		@Override
		public void renderShape() {
			vbo.draw(scene);
		}

		@Override
		public void freeMemory() {
		}

		@Override
		public EGL_Shape clone(String newName) {
			return new Pyramid(display);
		}
	}

	public EGL_Example() throws LWJGLException {
		super(640, 480, false);
	}

	@Override
	public void initScene() {
		setBackground(new Color(30, 30, 50));
		EGL_Shape pyramid = new Pyramid(this).setMaterial(new EGL_Material().setDiffuse(1, 0.6f, 0.1f, 1));
		scene.addChild(pyramid);
		scene.addChild(new EGL_Light("Light").setLocation(3, 4, 5));
		camera.setFrustum(-0.4f, 0.4f, -0.3f, 0.3f, 1, 100);
		camera.matrice[12] = 1.5f;
		camera.matrice[13] = 2;
		camera.matrice[14] = 3;
		camera.setViewTarget(pyramid);
	}

	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("EGL example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		EGL_Example canvas = new EGL_Example();
		canvas.setPreferredSize(new Dimension(640, 480));
		frame.add(canvas);
		frame.pack();
		frame.setVisible(true);
	}
}
