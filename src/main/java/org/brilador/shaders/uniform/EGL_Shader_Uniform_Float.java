package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;

import org.brilador.libs.EGL_Utils;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL11;

/**
 * This class handles a float uniform shader program
 */

public class EGL_Shader_Uniform_Float extends EGL_Shader_Uniform {

    @Override
    public String getName() {
        return Name;
    }

    /** The value */
    public float Value;

    /**
     * Gets the value.
     *
     * @return the value
     */
    public float getValue() {
        return Value;
    }

    /**
     * Sets the value.
     *
     * @param v
     *            the new value
     */
    public void setValue(double v) {
        Value = (float) v;
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ float.
     *
     * @param name
     *            the name
     * @param value
     *            the value
     */
    public EGL_Shader_Uniform_Float(String name, double value) {
        Name = name;
        Value = (float) value;
    }

    @Override
    public void free() {

    }

    @Override
    public void unapply() {

    }

    @Override
    public void send(int ShaderID) {
        if (location < 0 ){
            // The first send resolves the name and caches the location. Later sends use the cached
            // location.
            location = EGL_ShaderManager.setUniform1f(Name, ShaderID, Value);
        }else{
            EGL_ShaderManager.setUniform1f(location, Value);
        }
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        // Four bytes, matching getSize.
        data.putFloat(Value);
    }

    @Override
    public int getGLType() {
        return GL11.GL_FLOAT;
    }

    /**
     * Sets the value.
     *
     * @param target
     *            the target
     * @param interpolate
     *            the interpolate time in seconds between current and target
     */
    public void setValue(float target, final float interpolate) {
        // Durations under 1 ms set the value at once, with no thread.
        if (interpolate < 0.001){
            setValue(target);
            return;
        }
        // A separate thread rewrites Value every 20 ms, and send uploads whatever Value holds at
        // that moment. A second call during an animation starts another thread writing the same
        // field.
        new Thread(){
            public void run(){
                // For 1 second: 1000/20 = 50 tics, so step = 0.02, giving about 50 updates.
                float tics = (interpolate*1000f)/20f;
                float step = 1/tics;
                float alpha = 0;
                float alphaC = 0;
                float Origin = Value;
                while (alpha < 1){
                    // Sine easing: alpha 0 gives 0, 0.5 gives 0.5 and 1 gives 1, changing slowly
                    // at both ends.
                    alphaC = (float) Math.sin((Math.PI*alpha) - Math.PI/2)*0.5f + 0.5f;
                    Value = Origin*(1-alphaC) + target*alphaC;
                    alpha += step;
                    EGL_Utils.delay(20);
                }
                // Finish exactly on target, because the loop can exit before alphaC reaches 1.
                Value = target;
            }

        }.start();

    }
}
