package org.brilador.shaders.uniform;

import org.brilador.EGL_Log;
import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.textureManager.EGL_Texture;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * A generic class for 1,2,3D textures and RECT texture attributes
 */

public abstract class EGL_Shader_Uniform_Texture extends EGL_Shader_Uniform{

    /** The active Texture ID */
    int Index;

    /**
     * Sets the active ID Texture.
     *
     * @param index
     *            the new id
     */
    public void setID(int index){
        // Index holds the mapped unit, but the limit check uses the raw index. With a limit of 16,
        // indexes 0 to 15 pass and 16 logs a warning. The value is stored either way.
        Index = EGL_ShaderManager.GL_TEXTURE(index);
        // Queries GL on every call, so a current GL context is needed.
        int max = GL11.glGetInteger(GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS);
        if (index > max-1){
            EGL_Log.Log("WARNING : Binded More Textures to a single shader than the maximum : "+max);
            System.err.println("WARNING : Binded More Textures to a single shader than the maximum : "+max);
        }
        // With lock set, the throw happens after Index has already changed.
        if (lock) throw new RuntimeException("");
        EGL_Log.Log("Texture : "+Name+"  - Override tIndex : "+index);
    }

    /**
     * Sets the texture.
     *
     * @param texture
     *            the new texture
     */
    public abstract void setTexture(EGL_Texture texture);

    /**
     * Gets the ID.
     *
     * @return the ID
     */
    public int getID(){
        return Index;
    }

    /**
     * Gets the texture.
     *
     * @return the texture
     */
    public abstract EGL_Texture getTexture();

    /** Is there a texture atribute update lock ? (true for breakpoint) */
    public static boolean lock = false;
}
