package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;

import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_Texture3D;
import org.lwjgl.opengl.GL20;

/**
 * This class handles 3D textures linked to a shader program
 */

public class EGL_Shader_Uniform_Texture3D extends EGL_Shader_Uniform_Texture{

    /** The texture */
    EGL_Texture texture;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public void setTexture(EGL_Texture tex) {
        texture = tex;
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ texture3d.
     *
     * @param name
     *            the name
     * @param tex
     *            the tex
     * @param index
     *            the index
     */
    public EGL_Shader_Uniform_Texture3D(String name, EGL_Texture3D tex, int index){
        // Constructors take an EGL_Texture3D, but setTexture accepts any EGL_Texture.
        Name = name;
        texture = tex;
        Index = EGL_ShaderManager.GL_TEXTURE(index);
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ texture3d.
     *
     * @param name
     *            the name
     * @param tex
     *            the tex
     */
    public EGL_Shader_Uniform_Texture3D(String name, EGL_Texture3D tex){
        Name = name;
        texture = tex;
        Index = EGL_ShaderManager.GL_TEXTURE(0);
    }

    @Override
    public void send(int ShaderID) {
        if (location == -1){
            location = EGL_ShaderManager.setUniformTexture3D(ShaderID, Name, texture, Index);
        }else{
            EGL_ShaderManager.setUniformTexture3D(location, texture, Index);
        }

    }

    @Override
    public EGL_Texture getTexture(){
        return texture;
    }

    @Override
    public void free() {
        // free and unapply use texture without a null check, so one must be set.
        texture.free();
    }

    @Override
    public void unapply() {
        texture.unbind();
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        // Pushes the texture id, 4 bytes, matching getSize.
        data.putInt(texture.getTextureID());
    }

    @Override
    public int getGLType() {
        return GL20.GL_SAMPLER_3D;
    }
}
