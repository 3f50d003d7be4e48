/*
 * Stores a four-float shader uniform, uploads it from a reused four-float buffer and can write it
 * into a byte buffer as 16 bytes. Values are set directly or eased toward a target by a background
 * thread. toString prints the name together with the current components.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_Utils;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

public class EGL_Shader_Uniform_Vec4 extends EGL_Shader_Uniform {

	public float X, Y, Z, W;
	FloatBuffer buff = EGL_BufferManager.allocateFloatBuffer(4);

	public String getName() {
		return Name;
	}

	public void setValue(double x, double y, double z, double w) {
		X = (float) x;
		Y = (float) y;
		Z = (float) z;
		W = (float) w;
	}

	/**
	 * The array needs at least four entries, and any extra entries are ignored.
	 */
	public void setValue(float[] vals) {
		X = vals[0];
		Y = vals[1];
		Z = vals[2];
		W = vals[3];
	}

	public EGL_Shader_Uniform_Vec4(String name, float x, float y, float z, float w) {
		Name = name;
		X = x;
		Y = y;
		Z = z;
		W = w;
	}

	/**
	 * The buffer is cleared, filled in X, Y, Z, W order and rewound before the upload. The
	 * location is resolved by name only on the first call.
	 */
	public void send(int ShaderID) {
		buff.clear();
		buff.put(X);
		buff.put(Y);
		buff.put(Z);
		buff.put(W);
		buff.rewind();
		if (location < 0) {
			location = EGL_ShaderManager.setUniform4fv(Name, ShaderID, buff);
		} else {
			EGL_ShaderManager.setUniform4fv(location, buff);
		}
	}

	@Override
	public void free() {

	}

	@Override
	public void unapply() {

	}

	@Override
	public int getSize() {
		return Float.SIZE / 8 * 4;
	}

	@Override
	public void pushData(ByteBuffer data) {
		data.putFloat(X);
		data.putFloat(Y);
		data.putFloat(Z);
		data.putFloat(W);
	}

	@Override
	public int getGLType() {
		return GL20.GL_FLOAT_VEC4;
	}

	public void setValue(final float targetX, final float targetY, final float targetZ, final float targetW, final float interpolate) {
		if (interpolate < 0.001) {
			setValue(targetX, targetY, targetZ, targetW);
			return;
		}
		new Thread() {
			public void run() {

				int interpolation = 20;
				float tics = interpolate * 1000 / interpolation;
				float step = 1 / tics;
				float alpha = 0;
				float alphaC = 0;

				float OriginX = X;
				float OriginY = Y;
				float OriginZ = Z;
				float OriginW = W;

				// Each pass blends from the components captured when the thread started, so a
				// value written to X through W elsewhere during the ease is overwritten on the
				// next tick.
				while (alpha < 1) {
					alphaC = (float) Math.sin(alpha * Math.PI - Math.PI / 2.0) * 0.5f + 0.5f;
					X = (OriginX * (1 - alphaC) + targetX * (alphaC));
					Y = (OriginY * (1 - alphaC) + targetY * (alphaC));
					Z = (OriginZ * (1 - alphaC) + targetZ * (alphaC));
					W = (OriginW * (1 - alphaC) + targetW * (alphaC));

					alpha += step;
					EGL_Utils.delay(interpolation);
				}
				// The loop's final blend can stop short of the target, so the target values are
				// written exactly here.
				X = targetX;
				Y = targetY;
				Z = targetZ;
				W = targetW;
			}
		}.start();
	}

	public String toString() {
		return Name + "  (" + X + ", " + Y + ", " + Z + ", " + W + ")";
	}
}
