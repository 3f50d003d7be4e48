package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;

import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL11;

/**
 * This class manage an Integer uniform value linked to the shader program
 */

public class EGL_Shader_Uniform_Integer extends EGL_Shader_Uniform {

    @Override
    public String getName() {
        return Name;
    }

    /** The value */
    int Value;

    /**
     * Instantiates a new EGL_ shader_uniform_ integer.
     *
     * @param name
     *            the name
     * @param value
     *            the value
     */
    public EGL_Shader_Uniform_Integer(String name, int value){
        Name = name;
        Value = value;
    }

    /**
     * Sets the value.
     *
     * @param val
     *            the new value
     */
    public void setValue(int val){
        Value = val;
    }

    @Override
    public void send(int ShaderID) {
        if (location < 0 ){
            // The first send resolves the name and caches the location. Later sends use the cached
            // location.
            location = EGL_ShaderManager.setUniform1i(Name, ShaderID, Value);
        }else{
            EGL_ShaderManager.setUniform1i(location, Value);
        }

    }

    @Override
    public void free() {

    }

    @Override
    public void unapply() {

    }

    public String getValue() {
        // Returns text with a leading space, for example 7 gives " 7".
        return " " + "" + Value;
    }


    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void pushData(ByteBuffer data) {
        // Four bytes, matching getSize.
        data.putInt(this.Value);
    }

    @Override
    public int getGLType() {
        return GL11.GL_INT;
    }

}
