package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.matrix.EGL_MatrixUtils;
import org.brilador.matrix.EGL_StaticMatrix;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

/**
 * This class handles 4X4 uniform matrices
 */

public class EGL_Shader_Uniform_Mat4 extends EGL_Shader_Uniform{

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
     * Instantiates a new EGL_ shader_uniform_ mat4.
     *
     * @param name
     *            the name
     * @param mat
     *            the mat
     * @param invert
     *            the invert
     */
    public EGL_Shader_Uniform_Mat4(String name, float[] mat, boolean invert){
        Name = name;
        // The caller's array is kept, not copied, so later changes to it are sent too.
        this.matrix = mat;
        Invert = invert;
    }

    /**
     * When set, send and pushData upload the inverse of matrix instead of matrix itself.
     */
    boolean Invert = false;

    /**
     * Enable inversion.
     *
     * @param invert
     *            the invert
     * @return the EGL_ shader_uniform_ mat4
     */
    public EGL_Shader_Uniform_Mat4 enableInversion(boolean invert){
        Invert = invert;
        // Returns this so the call can be chained after the constructor.
        return this;
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ mat4.
     *
     * @param name
     *            the name
     */
    public EGL_Shader_Uniform_Mat4(String name){
        Name = name;
        // Identity, written into a new 16-element array.
        matrix = EGL_MatrixUtils.identityMatrix(new float[16]);
    }

    @Override
    public void send(int ShaderID) {
        // invert writes straight into the shared buffer f. The other branch rewinds around put so
        // f is read from element 0.
        if (Invert) EGL_MatrixUtils.invert(f, matrix);
        else{
            f.rewind();
            f.put(matrix);
            f.rewind();
        }
        if (location < 0 ){
            location = EGL_ShaderManager.setUniformMatrix4fv(Name, ShaderID, f);
        }else{
            EGL_ShaderManager.setUniformMatrix4fv(location, f);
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
        return 4*4*4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        // Both branches fill the shared 64-byte buffer f_b, which is then copied into data.
        if (Invert) EGL_MatrixUtils.invert(f_b, matrix);
        else EGL_MatrixUtils.fill(f_b, matrix);
        data.put(f_b);
    }

    @Override
    public int getGLType() {
        return GL20.GL_FLOAT_MAT4;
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
