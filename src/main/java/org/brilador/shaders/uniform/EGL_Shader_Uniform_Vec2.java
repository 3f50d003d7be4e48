/*
 * Stores a two-float shader uniform, uploads it through the shader manager and can write it into a
 * byte buffer. Values are either set at once or eased toward a target by a background thread that
 * keeps rewriting X and Y, and later send calls upload whatever the fields hold at that moment.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;

import javax.vecmath.Tuple2d;

import org.brilador.libs.EGL_Utils;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

public class EGL_Shader_Uniform_Vec2 extends EGL_Shader_Uniform {

	public float X, Y;

	public String getName() {
		return Name;
	}

	public EGL_Shader_Uniform_Vec2(String name, float x, float y) {
		Name = name;
		X = x;
		Y = y;
	}

	public void setValue(double x, double y) {
		X = (float) x;
		Y = (float) y;
	}

	public void setValue(Tuple2d t) {
		X = (float) t.x;
		Y = (float) t.y;
	}

	public void setValues(float x, float y) {
		X = x;
		Y = y;
	}

	/**
	 * The first call looks the uniform up by name and caches the returned location, and later
	 * calls reuse that location.
	 */
	public void send(int ShaderID) {
		if (location < 0) {
			location = EGL_ShaderManager.setUniform2f(Name, ShaderID, X, Y);
		} else {
			EGL_ShaderManager.setUniform2f(location, X, Y);
		}
	}

	@Override
	public void unapply() {
	}

	@Override
	public void free() {

	}

	@Override
	public int getSize() {

		// Four bytes per float times two gives 8, which matches the two floats pushData writes.
		return Float.SIZE / 8 * 2;
	}

	@Override
	public void pushData(ByteBuffer data) {
		data.putFloat(X);
		data.putFloat(Y);
	}

	@Override
	public int getGLType() {
		return GL20.GL_FLOAT_VEC2;
	}

	public void setValue(final float targetX, final float targetY, final float interpolate) {
		if (interpolate < 0.001) {
			setValue(targetX, targetY);
			return;
		}
		new Thread() {
			public void run() {

				int interpolation = 20;
				// interpolate is scaled by 1000 and split into steps of 20, so 0.5 gives 25 tics
				// and a step of 0.04, which means about 25 delayed updates. The sine term maps
				// alpha values of 0, 0.5 and 1 to weights of 0, 0.5 and 1.
				float tics = interpolate * 1000 / interpolation;
				float step = 1 / tics;
				float alpha = 0;
				float alphaC = 0;

				float OriginX = X;
				float OriginY = Y;

				while (alpha < 1) {
					alphaC = (float) Math.sin(alpha * Math.PI - Math.PI / 2.0) * 0.5f + 0.5f;
					X = (OriginX * (1 - alphaC) + targetX * (alphaC));
					Y = (OriginY * (1 - alphaC) + targetY * (alphaC));
					alpha += step;
					EGL_Utils.delay(interpolation);
				}
				X = targetX;
				Y = targetY;
			}
		}.start();
	}
}
