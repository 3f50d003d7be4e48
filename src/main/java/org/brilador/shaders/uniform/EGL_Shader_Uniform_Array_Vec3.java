package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.vecmath.Tuple3d;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

/**
 * This class manages a vector3f uniform float array linked to shader programs
 */

public class EGL_Shader_Uniform_Array_Vec3 extends EGL_Shader_Uniform{

    /** The values gathered inside a float buffer */
    public FloatBuffer values;

    @Override
    public String getName() {
        return Name;
    }

    boolean updateNeeded = false;

    /**
     * Sets the values.
     *
     * @param values
     *            the new values
     */
    public void setValue(float[] values) {
        // Rewind first so the copy always starts at float 0. An array longer than the buffer makes
        // put throw BufferOverflowException.
        this.values.rewind();
        this.values.put(values);
        // Rewind again because put leaves the position after the copied floats, and send, getSize
        // and pushData read from the current position.
        this.values.rewind();
        updateNeeded = true;
    }

    /**
     * Sets a value inside the array.
     *
     * @param index
     *            the index
     * @param t
     *            the t
     */
    public void setValue(int index, Tuple3d t) {
        // Absolute puts leave the position unchanged. Index 2, for example, writes floats 6, 7 and
        // 8.
        values.put(index*3, (float) t.x);
        values.put(index*3+1, (float) t.y);
        values.put(index*3+2, (float) t.z);
        values.rewind();
        updateNeeded = true;

    }

    /**
     * Instantiates a new EGL_ shader_uniform_ array_ vec3.
     *
     * @param name
     *            the name
     * @param values
     *            the values
     */
    public EGL_Shader_Uniform_Array_Vec3(String name, float[] values) {
        Name = name;
        this.values = EGL_BufferManager.allocateFloatBuffer(values);
    }

    @Override
    public void send(int ShaderID) {
        if (location < 0 ){
            // A negative location means the name has not been looked up yet. The returned location
            // is cached, so later sends skip the lookup.
            location = EGL_ShaderManager.setUniformFloat3Array(Name, ShaderID, values);
        }else{
            EGL_ShaderManager.setUniformFloat3Array(location, values);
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
        values.rewind();
        // Four bytes per float, so a buffer of 2 vectors (6 floats) reports 24.
        return values.remaining() * 4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        values.rewind();
        while (values.hasRemaining()) data.putFloat(values.get());
        values.rewind();
    }

    @Override
    public int getGLType() {
        return GL20.GL_FLOAT_VEC3;
    }
}
