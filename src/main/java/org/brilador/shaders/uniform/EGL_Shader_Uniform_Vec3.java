/*
 * Stores a three-float shader uniform, uploads it from a reused float buffer and can write it into
 * a byte buffer as 12 bytes. Values come from doubles, a Tuple3d or an array, or a background
 * thread eases them toward a target. send uploads whatever X, Y and Z hold when it runs.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.vecmath.Tuple3d;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_Utils;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

public class EGL_Shader_Uniform_Vec3 extends EGL_Shader_Uniform {

	public float X, Y, Z;
	/**
	 * Every send reuses this buffer, so no buffer is allocated per upload, and it holds exactly
	 * three floats.
	 */
	FloatBuffer buff = EGL_BufferManager.allocateFloatBuffer(3);

	public String getName() {
		return Name;
	}

	public void setValue(double x, double y, double z) {
		X = (float) x;
		Y = (float) y;
		Z = (float) z;
	}

	public void setValue(Tuple3d vals) {
		X = (float) vals.x;
		Y = (float) vals.y;
		Z = (float) vals.z;
	}

	/**
	 * Only the first three entries are read, and a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setValue(float[] vals) {
		X = vals[0];
		Y = vals[1];
		Z = vals[2];
	}

	public EGL_Shader_Uniform_Vec3(String name, float x, float y, float z) {
		Name = name;
		X = x;
		Y = y;
		Z = z;
	}

	public EGL_Shader_Uniform_Vec3(String name, Tuple3d values) {
		Name = name;
		X = (float) values.x;
		Y = (float) values.y;
		Z = (float) values.z;
	}

	/**
	 * clear resets the position so the three puts start at index 0, and rewind moves back to 0 so
	 * the upload reads all three values. The name lookup happens only while location is still
	 * negative.
	 */
	public void send(int ShaderID) {
		buff.clear();
		buff.put(X);
		buff.put(Y);
		buff.put(Z);
		buff.rewind();
		if (location < 0) {
			location = EGL_ShaderManager.setUniform3fv(Name, ShaderID, buff);
		} else {
			EGL_ShaderManager.setUniform3fv(location, buff);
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
		return Float.SIZE / 8 * 3;
	}

	@Override
	public void pushData(ByteBuffer data) {
		data.putFloat(X);
		data.putFloat(Y);
		data.putFloat(Z);
	}

	@Override
	public int getGLType() {
		return GL20.GL_FLOAT_VEC3;
	}

	public void setValue(final float targetX, final float targetY, final float targetZ, final float interpolate) {
		// Durations under 0.001 set the value at once without starting a thread, and negative
		// durations take this path too.
		if (interpolate < 0.001) {
			setValue(targetX, targetY, targetZ);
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

				// The float steps can leave the last blend just short of 1, so the exact target is
				// assigned after the loop.
				while (alpha < 1) {
					alphaC = (float) Math.sin(alpha * Math.PI - Math.PI / 2.0) * 0.5f + 0.5f;
					X = (OriginX * (1 - alphaC) + targetX * (alphaC));
					Y = (OriginY * (1 - alphaC) + targetY * (alphaC));
					Z = (OriginZ * (1 - alphaC) + targetZ * (alphaC));

					alpha += step;
					EGL_Utils.delay(interpolation);
				}
				X = targetX;
				Y = targetY;
				Z = targetZ;
			}
		}.start();
	}
}
