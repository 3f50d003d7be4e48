package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

/**
 * This class manages a vector4f uniform float array linked to shader programs
 */

public class EGL_Shader_Uniform_Array_Vec4 extends EGL_Shader_Uniform{

    /** The values inside a byte buffer */
    public ByteBuffer values;

    @Override
    public String getName() {
        return Name;
    }

    boolean updateNeeded = false;

    /**
     * Sets the value.
     *
     * @param values
     *            the new value
     */
    public void setValue(float[] values) {
        this.values.rewind();
        // Each relative putFloat writes 4 bytes from position 0. More floats than the buffer holds
        // throw BufferOverflowException.
        for (float v : values) this.values.putFloat(v);
        this.values.rewind();
        updateNeeded = true;
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ array_ vec4.
     *
     * @param name
     *            the name
     * @param values
     *            the values
     */
    public EGL_Shader_Uniform_Array_Vec4(String name, float[] values) {
        Name = name;
        this.values = EGL_BufferManager.allocateByteBuffer(values);
    }

    @Override
    public void send(int ShaderID) {
        if (location < 0 ){
            // asFloatBuffer views the bytes from the current position, which setValue, getSize and
            // pushData all leave at 0.
            location = EGL_ShaderManager.setUniformFloat4Array(Name, ShaderID, values.asFloatBuffer());
        }else{
            EGL_ShaderManager.setUniformFloat4Array(location, values.asFloatBuffer());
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
        return values.remaining();
    }

    @Override
    public void pushData(ByteBuffer data) {
        values.rewind();
        // put drains values up to its limit, so rewind afterwards or the next send would see no
        // data.
        data.put(values);
        values.rewind();
    }

    @Override
    public int getGLType() {
        return GL20.GL_FLOAT_VEC4;
    }

}
