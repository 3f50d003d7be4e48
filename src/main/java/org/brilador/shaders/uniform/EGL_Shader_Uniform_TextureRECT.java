package org.brilador.shaders.uniform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_Display;
import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.brilador.textureManager.EGL_UpdatingTexture;
import org.lwjgl.opengl.GL31;

/**
 * This class handles RECT textures linked to shader programs
 */

public class EGL_Shader_Uniform_TextureRECT extends EGL_Shader_Uniform_Texture{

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
     * Instantiates a new EGL_ shader_uniform_ texture rect.
     *
     * @param name
     *            the name
     * @param display
     *            the display
     * @param fileName
     *            the file name
     */
    public EGL_Shader_Uniform_TextureRECT(String name, EGL_Display display, String fileName){
        Name = name;
        // ImageIO.read throws IOException for a missing or unreadable file. That case is only
        // logged and texture stays null.
        try {
            texture = EGL_TextureLoader.loadTextureRect(display, ImageIO.read(new File(fileName)), false);
        } catch (IOException e) {
            EGL_Log.Log("ERROR : file not found : "+fileName);
        }
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ texture rect.
     *
     * @param name
     *            the name
     * @param display
     *            the display
     * @param image
     *            the image
     */
    public EGL_Shader_Uniform_TextureRECT(String name, EGL_Display display, BufferedImage image){
        Name = name;
        texture = EGL_TextureLoader.loadTextureRect(display, image, false);
    }

    @Override
    public EGL_Texture getTexture() {
        return texture;
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ texture rect.
     *
     * @param name
     *            the name
     * @param tex
     *            the tex
     */
    public EGL_Shader_Uniform_TextureRECT(String name, EGL_Texture tex){
        Name = name;
        texture = tex;
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ texture rect.
     *
     * @param name
     *            the name
     * @param tex
     *            the tex
     * @param index
     *            the index
     */
    public EGL_Shader_Uniform_TextureRECT(String name, EGL_Texture tex, int index){
        Name = name;
        texture = tex;
        Index = EGL_ShaderManager.GL_TEXTURE(index);
    }

    @Override
    public void send(int ShaderID) {
        // Updating textures refresh before they are bound.
        if (texture instanceof EGL_UpdatingTexture){
            texture.update();
        }
        if (location < 0 ){
            // The first send resolves the name and caches the location. Later sends use the cached
            // location.
            location = EGL_ShaderManager.setUniformTextureRect(ShaderID, Name, texture, Index);
        }else{
            EGL_ShaderManager.setUniformTextureRect(location, texture, Index);
        }

    }

    @Override
    public void free() {
        // free and unapply use texture without a null check, so a failed file load leaves both
        // unusable.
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
        return GL31.GL_SAMPLER_2D_RECT;
    }

}
