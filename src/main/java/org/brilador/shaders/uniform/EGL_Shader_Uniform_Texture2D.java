package org.brilador.shaders.uniform;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.brilador.textureManager.EGL_UpdatingTexture;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * This class handles 2D textures linked to shader programs
 */

public class EGL_Shader_Uniform_Texture2D extends EGL_Shader_Uniform_Texture{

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

    /** A buffer of previous image to load */
    BufferedImage WaitingTexture = null;

    /**
     * Instantiates a new EGL_ shader_uniform_ texture2d.
     *
     * @param name
     *            the name
     * @param tex
     *            the tex
     * @param index
     *            the index
     */
    public EGL_Shader_Uniform_Texture2D(String name, EGL_Texture tex, int index){
        Name = name;
        texture = tex;
        Index = EGL_ShaderManager.GL_TEXTURE(index);
    }

    /**
     * Instantiates a new EGL_ shader_uniform_ texture2d.
     *
     * @param name
     *            the name
     * @param tex
     *            the tex
     */
    public EGL_Shader_Uniform_Texture2D(String name, EGL_Texture tex){
        Name = name;
        texture = tex;
        Index = EGL_ShaderManager.GL_TEXTURE(0);
    }

    /**
     * Sets the image.
     *
     * @param tex
     *            the new image
     */
    public void setImage(BufferedImage tex){
        WaitingTexture = tex;
    }

    @Override
    public void send(int ShaderID) {
        // A named image is loaded on the next send, using the current texture's display, so
        // texture must not be null. A null load result keeps the old texture.
        if (imageToLoad != null){
            EGL_Texture tex = EGL_TextureLoader.loadTexture(texture.display, imageToLoad);
            if (tex != null) texture = tex;
            imageToLoad = null;
        }
        // Updating textures refresh before they are bound.
        if (texture instanceof EGL_UpdatingTexture){
            texture.update();
        }
        // Here too a null load result keeps the old texture. It runs after the named image, so a
        // waiting image wins when both are set.
        if (WaitingTexture != null){
            EGL_Texture tex = EGL_TextureLoader.loadTexture(texture.display, WaitingTexture);
            if (tex != null) texture = tex;
            WaitingTexture = null;
        }
        // A null texture is reported and not sent.
        if (texture == null){
            System.err.println("Texture attribute named : "+Name+" owns a null texture !");
            return;
        }
        if (location < 0 ){
            // The first send resolves the name and caches the location. Later sends use the cached
            // location.
            location = EGL_ShaderManager.setUniformTexture(ShaderID, Name, texture, Index);
        }else{
            EGL_ShaderManager.setUniformTexture(location, texture, Index);
        }
    }

    @Override
    public void free() {
        // Frees only a texture that is not already released, so free can run twice without
        // double-freeing.
        if (texture != null)
        if (!texture.wasReleased())
        texture.free();
    }

    @Override
    public void unapply() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    @Override
    public EGL_Shader_Uniform_Texture2D clone(){
        // The clone shares the same texture object and keeps this one's unit. Pending images are
        // not copied.
        return new EGL_Shader_Uniform_Texture2D(Name, texture, Index - GL13.GL_TEXTURE0);
    }

    @Override
    public EGL_Texture getTexture() {
        return texture;
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        // Pushes the texture id, not the unit index.
        data.putInt(texture.getTextureID());
    }

    @Override
    public int getGLType() {
        return GL20.GL_SAMPLER_2D;
    }

    /** Proposed name to go for the imager to load */
    String imageToLoad;

    /**
     * Sets the image to load.
     *
     * @param imageName
     *            the name of the image to load
     */
    public void setImageToLoad(String imageName){
        imageToLoad = imageName;
    }

}
