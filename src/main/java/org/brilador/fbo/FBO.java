package org.brilador.fbo;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.brilador.EGL_Log;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.NVDepthBufferFloat;

/**
 * Service de configuration de FBO et de MRT<br/>
 * Ce service repose sur une architecture bas√©e sur l'AWT
 *
 */
public class FBO {

     /**
      * Reads a single error from glGetError, which clears that flag, so other pending errors stay
      * queued for the next call. Returns true whenever an error was read, even if title is null
      * and nothing is logged.
      */
     public static boolean checkGLErrors(String title) {
        int error;
        boolean res = false;
        if ((error = GL11.glGetError()) != 0) {
            res = true;
            if (title != null) {
                switch
                        (error) {
                    case GL11.GL_INVALID_ENUM:
                        EGL_Log.Log("GL_INVALID_ENUM: " + title);
                        break;
                    case GL11.GL_INVALID_VALUE:
                        EGL_Log.Log("GL_INVALID_VALUE: " + title);
                        break;
                    case GL11.GL_INVALID_OPERATION:
                        EGL_Log.Log("GL_INVALID_OPERATION: " + title);
                        break;
                    case GL11.GL_OUT_OF_MEMORY:
                        EGL_Log.Log("GL_OUT_OF_MEMORY: " + title);
                        break;
                    default:
                        EGL_Log.Log("GL_UNKNOWN_ERROR: " + title);
                        break;
                }
            }
        }
        return res;
    }
    /**
     * <i>GL_RGBA32F</i>
     */
    public static final int COLOR_ARGB_32 = GL30.GL_RGBA32F;
    /**
     * <i>GL_RGBA</i>
     */
    public static final int COLOR_RGBA = GL11.GL_RGBA;
    /**
     * <i>GL_RGB</i>
     */
    public static final int COLOR_RGB = GL11.GL_RGB;
    public static final int DEPTH_32F = NVDepthBufferFloat.GL_DEPTH_COMPONENT32F_NV;
    /**
     * <i>GL_DEPTH_COMPONENT32</i>
     */
    public static final int DEPTH_32 = GL14.GL_DEPTH_COMPONENT32;
    /**
     * <i>GL_DEPTH_COMPONENT24</i>
     */
    public static final int DEPTH_24 = GL14.GL_DEPTH_COMPONENT24;
    /**
     * <i>GL_DEPTH_COMPONENT16</i>
     */
    public static final int DEPTH_16 = GL14.GL_DEPTH_COMPONENT16;
    /**
     * <i>GL_DEPTH_COMPONENT</i> Bonne valeur par defaut
     */
    public static final int DEPTH_NORMAL = GL11.GL_DEPTH_COMPONENT;

    /**
     * Pairs a texture target with its generated texture name, as returned by the getColorTexture
     * and getDepthTexture methods.
     */
    static class Texture {

        int target;
        int texID;
        /**
         * @param tgt Le type de texture (2D par exemple)
         * @param id L'identifiant du mode de texture
         */
        public Texture(int tgt, int id) {
            target = tgt;
            texID = id;
        }
    }
    /**
     * Indexed by color buffer number in bind and init, so UseColor must never exceed the 16
     * entries here.
     */
    public static final int[] attachID = {GL30.GL_COLOR_ATTACHMENT0, GL30.GL_COLOR_ATTACHMENT1, GL30.GL_COLOR_ATTACHMENT2,
            GL30.GL_COLOR_ATTACHMENT3, GL30.GL_COLOR_ATTACHMENT4, GL30.GL_COLOR_ATTACHMENT5,
            GL30.GL_COLOR_ATTACHMENT6, GL30.GL_COLOR_ATTACHMENT7, GL30.GL_COLOR_ATTACHMENT8,
            GL30.GL_COLOR_ATTACHMENT9, GL30.GL_COLOR_ATTACHMENT10, GL30.GL_COLOR_ATTACHMENT11,
            GL30.GL_COLOR_ATTACHMENT12, GL30.GL_COLOR_ATTACHMENT13, GL30.GL_COLOR_ATTACHMENT14,
            GL30.GL_COLOR_ATTACHMENT15};
    /**
     * Le nombre de comandes de couleur (Max 16)
     */
    int UseColor;
    boolean UseDepth;
    boolean ClearColor;
    boolean ClearDepth;
    int FBO_ID = -1;
    int COLOR_ID[];
    int DEPTH_ID = -1;
    int Color_format = GL11.GL_RGBA;
    int Depth_format = GL11.GL_DEPTH_COMPONENT;
    int TargetW = 512;
    int TargetH = 512;
    java.awt.Color Background = java.awt.Color.BLACK;
    Texture[] colorTexture;
    Texture depthTexture;

    /**
     * Shared by every FBO instance. Each use rewinds it first so the generated name lands at
     * position 0 and get() reads it back.
     */
    static IntBuffer singleIntBuffer = BufferUtils.createIntBuffer(1);

        /** 
         * Cree un nouvel objet FBO
         * @param width Taille X
         * @param height Taille Y
         * @param color_format Format couleur 
         * @param useColor Un flag pour l'utilisation de la couleur
         * @param clearColor Un flag pour le Reset de la couleur
         * @param useDepth Un flag pour l'utilisation de la profondeur
         * @param clearDepth Un flag pour le Reset de la profondeur
         * @return Un FBO
         */
        public static FBO newFBO(String name,int width, int height, int color_format, boolean useColor, boolean clearColor, boolean useDepth, boolean clearDepth) {
            // Always uses DEPTH_32, and the boolean becomes 0 or 1 requested color buffers before
            // the constructor adjusts the count.
            return new FBO(width, height, color_format, DEPTH_32,useColor?1:0, clearColor, useDepth, clearDepth);
        }
        
        public static FBO newFBO(int width, int height, int color_format, int depth_format, boolean useColor, boolean clearColor, boolean useDepth, boolean clearDepth) {
            return new FBO(width, height, color_format, depth_format,useColor?1:0, clearColor, useDepth, clearDepth);
        }
        
         public static FBO newFBO(int width, int height, int color_format, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth) {
            return new FBO(width, height, color_format, DEPTH_32,useColor, clearColor, useDepth, clearDepth);
        }
         
          public static FBO newFBO(int width, int height, int color_format, int depth_format, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth) {
            return new FBO(width, height, color_format, depth_format,useColor, clearColor, useDepth, clearDepth);
        }

    private FBO(int width, int height, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth) {
        // Derived count, for example: useColor=2 with depth gives 2; useColor=2 without depth
        // gives 3; useColor=0 gives 1. The result is therefore always at least 1.
        UseColor = useColor + ((useDepth && useColor != 0) ? 0 : 1);
        UseDepth = useDepth;
        ClearColor = clearColor;
        ClearDepth = clearDepth;
        TargetW = width;
        TargetH = height;
        // Must run before init, because init clears with cR, cG and cB.
        setBackground(java.awt.Color.BLACK);
        init();
    }
    /** 
     * 
     * @param width Taille X
     * @param height Taille Y
     * @param color_format Format couleur 
     * @param useColor Nombre de buffers couleur
     * @param clearColor Un flag pour le Reset de la couleur
     * @param useDepth Un flag pour l'utilisation de la profondeur
     * @param clearDepth Un flag pour le Reset de la profondeur
     */
    private FBO(int width, int height, int color_format, int depth_format, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth) {
        // Same derivation as the other constructor: 2 with depth gives 2, 2 without depth gives 3,
        // and 0 always gives 1.
        UseColor = useColor + ((useDepth && useColor != 0) ? 0 : 1);
        UseDepth = useDepth;
        ClearColor = clearColor;
        Color_format = color_format;
        Depth_format = depth_format;
        ClearDepth = clearDepth;
        TargetW = width;
        TargetH = height;
        // Must run before init, because init clears with cR, cG and cB.
        setBackground(java.awt.Color.BLACK);
        init();
    }

  
    /**
     * Binds the framebuffer, then clears only the buffers whose flags are set. After a depth
     * clear, the clear color is left at 0,0,0,0.
     */
    public void bindAndClear() {
        bind();
        if (ClearColor) {
            GL11.glClearColor(cR, cG, cB, 1);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        }
        if (ClearDepth) {
            GL11.glClearColor(0, 0, 0, 0);
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        }
    }

    /**
     * Reattaches every color texture and the depth texture on each bind, then routes fragment
     * outputs to the attachments listed in DrawBufferTable.
     */
    public void bind() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, FBO_ID);
        for (int i = 0; i < UseColor; i++) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, FBO.attachID[i], GL31.GL_TEXTURE_RECTANGLE, COLOR_ID[i], 0);
        }
        if (UseDepth) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL31.GL_TEXTURE_RECTANGLE, DEPTH_ID, 0);
        }
        // DrawBufferTable only exists when UseColor >= 1; init builds it only in that case.
        if (UseColor >= 1) {
            GL20.glDrawBuffers(DrawBufferTable);
        } else {
            GL11.glDrawBuffer(FBO.attachID[0]);
        }
    }
     IntBuffer DrawBufferTable;


    /**
     * The framebuffer and depth texture are generated only on the first call, but the color
     * textures are regenerated on every call, the previous ones deleted. The framebuffer is left
     * unbound (0) on return.
     */
    public void init() {
        //Generation des buffers
        if (FBO_ID < 0) {
            singleIntBuffer.rewind();
            GL30.glGenFramebuffers(singleIntBuffer);
            FBO_ID = singleIntBuffer.get();
        }
        if (COLOR_ID != null) {
            for (int i = 0; i < COLOR_ID.length; i++) {
                GL11.glDeleteTextures(COLOR_ID[i]);
            }
        }
        //Prepa
        COLOR_ID = new int[UseColor];
        colorTexture = new Texture[UseColor];
        //Tableau de liaison
        if (UseColor >= 1) {
            // One entry per color buffer, rewound so glDrawBuffers reads from position 0.
            DrawBufferTable = BufferUtils.createIntBuffer(UseColor);
            for (int i = 0; i < UseColor; i++) {
                DrawBufferTable.put(FBO.attachID[i]);
            }
            DrawBufferTable.rewind();
        }

        //#### Generation boucles 
        //Couleurs
        for (int i = 0; i < UseColor; i++) {
            singleIntBuffer.rewind();
            GL11.glGenTextures(singleIntBuffer);
            COLOR_ID[i] = singleIntBuffer.get();
            //Charge la texture vide
            GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, COLOR_ID[i]);
            // A null pointer allocates TargetW x TargetH storage without uploading any pixels.
            // Rectangle textures are addressed in texel coordinates, not 0..1.
            GL11.glTexImage2D(GL31.GL_TEXTURE_RECTANGLE, 0, Color_format, TargetW, TargetH, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            colorTexture[i] = new Texture(GL31.GL_TEXTURE_RECTANGLE, COLOR_ID[i]);
        }
        //Profondeur
        if (DEPTH_ID < 0 && UseDepth) {
            singleIntBuffer.rewind();
            GL11.glGenTextures(singleIntBuffer);
            DEPTH_ID = singleIntBuffer.get();
            //Charge la texture vide
            GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, DEPTH_ID);
            GL11.glTexImage2D(GL31.GL_TEXTURE_RECTANGLE, 0, Depth_format, TargetW, TargetH, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_BYTE, (IntBuffer) null);
            depthTexture = new Texture(GL31.GL_TEXTURE_RECTANGLE, DEPTH_ID);
        }

        //Binding des textures et de la profondeur
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, FBO_ID);
        // Logs under this title any error left by the generation and binding calls above.
        checkGLErrors("Early FBO binding...");
        for (int i = 0; i < UseColor; i++) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, FBO.attachID[i], GL31.GL_TEXTURE_RECTANGLE, COLOR_ID[i], 0);
        }
        // Checked after the color attachments and before the depth attachment, so a depth problem
        // is only reported by the later check.
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
            System.err.println("Error while Binding FBO color texture");
        } else if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            System.err.println("Error while creating FBO");
        }
        // DEPTH_ID >= 0 guarantees the depth texture was generated, on this call or an earlier
        // one.
        if (DEPTH_ID >= 0 && UseDepth) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL31.GL_TEXTURE_RECTANGLE, DEPTH_ID, 0);
            if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
                System.err.println("Error while Binding FBO depth texture");
            }
        }
        //Nettoyage des buffers
        if (ClearColor) {
            GL11.glClearColor(cR, cG, cB, 1.0f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        }
        if (ClearDepth) {
            GL11.glClearColor(0, 0, 0, 0);
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        }
        //Libere le FBO
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
    /**
     * Background channels scaled to 0..1 for glClearColor. Alpha is not stored, and clears always
     * use 1.
     */
    float cR, cG, cB;
    /**
     * Retourne la couleur de fond
     * @return Couleur de fond
     */
    public Color getBackground() {
        return Background;
    }
    /**
     * Fixe la couleur de fond pour le reset
     * @param c Couleur de fond
     */
    public void setBackground(java.awt.Color c) {
        // A null color is ignored and the previous background is kept. Example: red 128 gives
        // 128/255, about 0.502.
        if (c != null) {
            Background = c;
            cR = getBackground().getRed() / 255f;
            cG = getBackground().getGreen() / 255f;
            cB = getBackground().getBlue() / 255f;
        }
    }

    /**
     * Retourne la sortie couleur
     * @return Texture  ou <i>null</i> en cas d'erreur
     */
    public Texture getColorTexture() {
        return getColorTexture(0);
    }

    /**
     * Retourne la sortie couleur
     * @param i un int (0..15)
     * @return Texture ou <i>null</i> en cas d'erreur
     */
    public Texture getColorTexture(int i) {
        // The valid range is 0..UseColor-1. Indexes at or above that return null, and a negative
        // index throws ArrayIndexOutOfBoundsException.
        if (i >= colorTexture.length) {
            return null;
        }
        return colorTexture[i];
    }

    /**
     * Retourne la sortie profondeur
     * @return Texture ou <i>null</i> en cas d'erreur
     */
    public Texture getDepthTexture() {
        // Null when the FBO was built without depth.
        if (depthTexture == null) {
            return null;
        }
        return depthTexture;
    }
}
