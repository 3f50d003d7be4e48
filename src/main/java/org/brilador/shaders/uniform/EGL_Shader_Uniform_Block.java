package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;

import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.ubo.EGL_UBO;

/**
 * An Uniform Block Shader Program Class
 */

public class EGL_Shader_Uniform_Block extends EGL_Shader_Uniform{

    /** The UBO linked */
    EGL_UBO UBO;


    /**
     * Instantiates a new EGL_ shader_uniform_ block.
     *
     * @param name
     *            the name
     * @param block
     *            the block
     */
    public EGL_Shader_Uniform_Block(String name, EGL_UBO block){
        UBO = block;
        Name = name;
    }


    @Override
    public void free() {
        // The block frees the UBO it was given, if any.
        if (UBO != null){
            UBO.free();
        }
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public void send(int ShaderID) {
        UBO.bind();
        // Only -1 triggers the name lookup. The returned location is kept for later sends.
        if (location == -1){
            location = EGL_ShaderManager.setUniformBlockBinding(ShaderID, Name, UBO, DataUpdate);
        }else{
            EGL_ShaderManager.setUniformBlockBinding(ShaderID, location, UBO, DataUpdate);
        }
    }

    @Override
    public void unapply() {

    }

    @Override
    public int getSize() {
        // A block adds no bytes when uniforms are packed into a buffer; pushData writes nothing to
        // match.
        return 0;
    }

    @Override
    public void pushData(ByteBuffer data) {

    }

    @Override
    public int getGLType() {
        return -1;
    }

    /**
     * True by default, so every block pushes its data on send unless setDataUpdate(false) is
     * called.
     */
    boolean DataUpdate = true;

    /**
     * If the UBO is used for all shader programs, then the data update must be
     * set to false for others.
     *
     * @param b
     *            the b
     */
    public void setDataUpdate(boolean b){
        DataUpdate = b;
    }


}
