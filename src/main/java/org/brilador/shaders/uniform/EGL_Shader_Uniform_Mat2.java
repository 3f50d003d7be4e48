package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.matrix.EGL_StaticMatrix;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

/**
 * This class handles 2X2 uniform matrices
 */

public class EGL_Shader_Uniform_Mat2 extends EGL_Shader_Uniform{

    /** Shared buffer used to send the matrix. */
    static FloatBuffer f = EGL_BufferManager.allocateFloatBuffer(16);
    /**
     * Both buffers are static, so every instance writes into the same storage, and sends from
     * several threads would overwrite each other.
     */
    static ByteBuffer f_b = EGL_BufferManager.allocateByteBuffer(16*4);

    @Override
    public String getName() {
        return Name;
    }

    /** The matrix */
    float[] matrix;

    /**
     * Sets the value.
     *
     * @param matrix
     *            the new value
     */
    public void setValue(float[] matrix) {
        EGL_StaticMatrix.copyMat(matrix, this.matrix);
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ mat2.
     *
     * @param name
     *            the name
     * @param mat
     *            the mat
     * @param invert
     *            the invert
     */
    public EGL_Shader_Uniform_Mat2(String name, float[] mat, boolean invert){
        Name = name;
        // The caller's array is kept, not copied, so later changes to it are sent too.
        this.matrix = mat;
    }


    /**
     * Instantiates a new EGL_ shader_uniform_ mat2.
     *
     * @param name
     *            the name
     */
    public EGL_Shader_Uniform_Mat2(String name){
        Name = name;
        // Identity, stored as 4 floats in row order.
        matrix = new float[]{
                1,0,
                0,1,
        };
    }

    @Override
    public void send(int ShaderID) {
        // Only the first 4 of the 16 shared floats are overwritten and sent.
        f.clear();
        f.put(matrix);
        f.flip();
        if (location < 0 ){
            location = EGL_ShaderManager.setUniformMatrix2fv(Name, ShaderID, f);
        }else{
            EGL_ShaderManager.setUniformMatrix2fv(location, f);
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
        return 4*4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        // One float per element of matrix, in array order.
        for (float v : matrix) data.putFloat(v);
    }

    @Override
    public int getGLType() {
        return GL20.GL_FLOAT_MAT2;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public float[] getValue() {
        return matrix;
    }
}
