/*
 * Builds an OpenGL GLSL program from two, three or five stage sources, each given as a path or as
 * a file plus a section name joined with "#?". The constructors switch to ".15.glsl" variants when
 * every stage has one, compile and link the stages, make the program current, then register a
 * fixed set of common uniforms: matrices, exposure, time and four lights. Callers add their own
 * uniforms to the same list. bind uses the canvas's picking shader or forced shader if one is set,
 * otherwise this one, and apply refreshes the common uniforms from the scene and matrix stack
 * before sending every stored uniform and dropping any that fail. unbind clears the program and
 * lets each uniform undo its state, and free releases the uniforms and deletes the program.
 */
package org.brilador.shaders;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.brilador.EGL_Log;
import org.brilador.EGL_State;
import org.brilador.matrix.EGL_Matrix;
import org.brilador.matrix.EGL_StaticMatrix;
import org.brilador.scene.EGL_Scene;
import org.brilador.shaders.uniform.EGL_Shader_Uniform;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Float;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Mat4;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Texture;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Texture2D;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_TextureRECT;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Vec3;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Vec4;
import org.brilador.textureManager.EGL_Texture;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GLContext;

/**
 * This class contains an OpenGL GLSL shader
 * To create a shader, you need a vertex program, optional tessellation and geometry programs, and a fragment program
 * These Programs can be included in one same file, each one being addressed by its section name (path#?section)
 */
public class EGL_Shader{

    /**
     * Geometry shader constants
     */
    public static final int EGL_GS_IN_POINTS = 64;
    public static final int EGL_GS_IN_LINES = 65;
    public static final int EGL_GS_IN_LINES_ADJ = 66;
    public static final int EGL_GS_IN_LINE_STRIP_ADJ = 67;
    public static final int EGL_GS_IN_TRIANGLES = 68;
    public static final int EGL_GS_IN_TRIANGLES_ADJ = 69;
    public static final int  EGL_GS_IN_TRIANGLE_STRIP_ADJ = 70;
    public static final int  EGL_GS_OUT_POINTS = 128;
    public static final int  EGL_GS_OUT_LINE_STRIP = 131;
    public static final int  EGL_GS_OUT_TRIANGLE_STRIP = 132;

    /**
     * Set once when the class loads; apply sends CurrentTime as the milliseconds since then, so
     * 2.5 s later the uniform receives 2500. The int cast wraps after 2147483647 ms, about 24.8
     * days.
     */
    public static final long START_TIME = System.currentTimeMillis();

    /**
     * Assigned at the end of each constructor from the paths after any ".15.glsl" substitution,
     * joined with "  :  ". It stays null in copies made by duplicate and when the tessellation
     * constructor returns early.
     */
    public String SourceName = null;
    /**
     * The GL program handle. It stays 0 until a constructor creates it, and copies made by
     * duplicate share the same value.
     */
    protected int instanceShaderID;

    /**
     * Helper to check the existence of a GLSL location
     * Supports Web path and local path
     * @param filename  path of the GLSL fragment/Vertex/Geometry source
     * @return true if the source was found
     */
   private static boolean shaderExists(String filename) {
        if(filename.startsWith("http://") || EGL_State.isWebMode) {
            if(!filename.startsWith("http://"))
                filename=EGL_State.WebServeurRoot+filename;
            try {
                URL url = new URL(filename);
                url.openStream().close();
                System.out.println("URL BASED SHADER ADDRESS");
                return true;
            }catch (Exception e){
                return false;
            }
        }

        if(new File(filename).exists())
            return true;

        // String.replace changes every ".glsl" in the path, so "a.glsl" is also accepted when only
        // "a.cglsl" exists.
        if(new File(filename.replace(".glsl",".cglsl")).exists())
            return true;

        return false;
    }

    /**
     * Create a shader from a vertex program and a fragment program
     * @param VPpath
     * @param FSpath
     */
    public EGL_Shader( String VPpath , String FSpath ) {
        // Uses an empty definition set, so no defines are added to either stage.
        this(VPpath,FSpath,new EGL_Shader_Defs());
    }
    public EGL_Shader( File file,String VPsection , String FSsection ) {
        // Backslashes become forward slashes before the section is appended, so "dir\a.glsl" with
        // section "VP" gives "dir/a.glsl#?VP".
        this(file.getPath().replace("\\","/") + "#?" +VPsection,file.getPath().replace("\\","/") + "#?" + FSsection);
    }
    public EGL_Shader( File file,String VPsection , String FSsection, EGL_Shader_Defs defs) {
        this(file.getPath().replace("\\","/") + "#?" +VPsection,file.getPath().replace("\\","/") + "#?" + FSsection, defs);
    }
    public EGL_Shader( String VPpath , String FSpath, EGL_Shader_Defs defs) {
        // Built from the requested paths, before the compatibility swap, so name can differ from
        // SourceName.
        name = VPpath+"::"+FSpath;

        /* Check for compatibility shaders */
        if(shaderExists(VPpath.split("#\\?")[0].replace(".glsl",".15.glsl")) && shaderExists(FSpath.split("#\\?")[0].replace(".glsl",".15.glsl"))) {
            VPpath=VPpath.replace(".glsl",".15.glsl");
            FSpath=FSpath.replace(".glsl",".15.glsl");
        }

        // The manager creates the program, loads both stages into it and links it, in that order.
        // A failed link is only printed, and construction continues.
        instanceShaderID = EGL_ShaderManager.createProgramID();

        EGL_ShaderManager.loadVertexProgram(instanceShaderID, VPpath,defs.list);
        EGL_ShaderManager.loadFragmentShader(instanceShaderID, FSpath,defs.list);
        EGL_ShaderManager.linkShaders(instanceShaderID);

        System.out.println("Link Status : " + (GL20.glGetProgram(instanceShaderID, GL20.GL_LINK_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
        // 32768 * 2 = 65536 is the maximum number of log characters fetched.
        System.out.println("Program info : " + GL20.glGetProgramInfoLog(instanceShaderID, 32768 * 2));

        SourceName = VPpath+"  :  "+ FSpath;

        // The program is left current when the constructor returns, before the common uniforms are
        // created.
        GL20.glUseProgram(instanceShaderID);
        createCommonAttributes();

    }

    /**
     * Create a shader from a vertex program, a geometry program and a fragment program
     * @param file
     * @param VPsection
     * @param GSsection
     * @param FSsection
     */
    public EGL_Shader( File file,String VPsection ,String GSsection, String FSsection ) {
        // Three-stage file form: every stage path gets the same normalised file path plus its own
        // "#?" section.
        this(file.getPath().replace("\\","/") + "#?" +VPsection, file.getPath().replace("\\","/") + "#?" +GSsection,file.getPath().replace("\\","/") + "#?" + FSsection);
    }
    public EGL_Shader( File file,String VPsection ,String GSsection, String FSsection, EGL_Shader_Defs defs ) {
        this(file.getPath().replace("\\","/") + "#?" +VPsection, file.getPath().replace("\\","/") + "#?" +GSsection,file.getPath().replace("\\","/") + "#?" + FSsection, defs);
    }
    /**
     * Three-stage form with an empty definition set.
     */
    public EGL_Shader( String VPpath ,String GSpath, String FSpath ) {this(VPpath,GSpath,FSpath,new EGL_Shader_Defs());}
    public EGL_Shader( String VPpath ,String GSpath, String FSpath, EGL_Shader_Defs defs ) {
        name = VPpath+"::"+GSpath+"::"+FSpath;

        /* Check for compatibility shaders */
        if(shaderExists(VPpath.split("#\\?")[0].replace(".glsl",".15.glsl"))
                && shaderExists(GSpath.split("#\\?")[0].replace(".glsl",".15.glsl"))
                && shaderExists(FSpath.split("#\\?")[0].replace(".glsl",".15.glsl"))
                ) {
            VPpath=VPpath.replace(".glsl",".15.glsl");
            GSpath=GSpath.replace(".glsl",".15.glsl");
            FSpath=FSpath.replace(".glsl",".15.glsl");
        }

        // Each GL step is followed by a glError check that only prints, so errors do not stop
        // construction. Only a thrown exception clears active.
        try {
            instanceShaderID = EGL_ShaderManager.createProgramID();
            if (EGL_ShaderManager.glError()) {
                System.out.println("ERROR WHILE CREATING PROGRAM");
            }

            EGL_Log.Log("Loading shader bloc : " + VPpath + "::" + GSpath + "::" + FSpath);

            int vpID = EGL_ShaderManager.loadVertexProgram(instanceShaderID, VPpath, defs.list);
            if (EGL_ShaderManager.glError()) {
                System.out.println("ERROR WHILE LOADING VP");
            }
            System.out.println("VP info : " + GL20.glGetShaderInfoLog(vpID, 32768 * 2));
            // The geometry stage is loaded between the vertex and fragment stages; each loader
            // returns a shader id whose compile log is printed.
            int gsID = EGL_ShaderManager.loadGeometryShader(instanceShaderID, GSpath, defs.list);
            if (EGL_ShaderManager.glError()) {
                System.out.println("ERROR WHILE LOADING GS");
            }
            System.out.println("GS info : " + GL20.glGetShaderInfoLog(gsID, 32768 * 2));
            int fsID = EGL_ShaderManager.loadFragmentShader(instanceShaderID, FSpath, defs.list);
            if (EGL_ShaderManager.glError()) {
                System.out.println("ERROR WHILE LOADING FS");
            }
            System.out.println("FS info : " + GL20.glGetShaderInfoLog(fsID, 32768 * 2));
            // Links with GL20 directly rather than through the manager's link helper used by the
            // two-stage constructor.
            GL20.glLinkProgram(instanceShaderID);
            if (EGL_ShaderManager.glError()) {
                System.out.println("ERROR WHILE LINKING SHADER");
            }


            System.out.println("Link Status : " + (GL20.glGetProgram(instanceShaderID, GL20.GL_LINK_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            System.out.println("Program info : " + GL20.glGetProgramInfoLog(instanceShaderID, 32768 * 2));

            GL20.glUseProgram(instanceShaderID);

            if (EGL_ShaderManager.glError()) {
                System.out.println("ERROR WHILE BINDING SHADER '" + name + "'");
                System.out.println("--------------------------------------------------");
                System.out.println("Program info : " + GL20.glGetProgramInfoLog(instanceShaderID, 32768 * 2));
                System.out.println("--------------------------------------------------");
            }
        }catch (Exception e){
            // After an exception the shader is marked inactive, so apply, unapply and
            // addUniform_NotUpdated do nothing. SourceName and the common uniforms are still set
            // up below.
            System.err.println(e.getMessage());
            active=false;
        }
        SourceName = VPpath+"  :  "+ GSpath+"  :  "+ FSpath;
        createCommonAttributes();
    }

    /**
     * Create a tessellation shader (requires OpenGL 4.0)
     * @param VSpath
     * @param TCSpath
     * @param TESpath
     * @param GSpath
     * @param FSpath
     */

    public EGL_Shader( File file,String VSsection, String TCSsection , String TESsection ,String GSsection, String FSsection ){
        // Five-stage file form: each section is appended to the same normalised file path.
        this( file.getPath().replace("\\","/") + "#?" +VSsection, file.getPath().replace("\\","/") + "#?" +TCSsection, file.getPath().replace("\\","/") + "#?" +TESsection, file.getPath().replace("\\","/") + "#?" +GSsection,file.getPath().replace("\\","/") + "#?" + FSsection);
    }

    public EGL_Shader( File file,String VSsection, String TCSsection , String TESsection ,String GSsection, String FSsection , EGL_Shader_Defs defs ){
        this( file.getPath().replace("\\","/") + "#?" +VSsection, file.getPath().replace("\\","/") + "#?" +TCSsection, file.getPath().replace("\\","/") + "#?" +TESsection, file.getPath().replace("\\","/") + "#?" +GSsection,file.getPath().replace("\\","/") + "#?" + FSsection , defs);
    }

    /**
     * Tessellation form with an empty definition set.
     */
    public EGL_Shader( String VSpath, String TCSpath , String TESpath, String GSpath , String FSpath ) {this(VSpath,TCSpath,TESpath,GSpath,FSpath,new EGL_Shader_Defs());}

    public EGL_Shader( String VSpath, String TCSpath , String TESpath, String GSpath , String FSpath , EGL_Shader_Defs defs) {
        // Assigned before the GL 4.0 check, so the final field is set even on the early return.
        name = VSpath+"::"+TCSpath+"::"+TESpath+"::"+GSpath+"::"+FSpath;

        // Without GL 4.0 this returns before createCommonAttributes. The common uniform fields
        // stay null and instanceShaderID stays 0, so active is cleared and apply sends nothing.
        if(GLContext.getCapabilities().OpenGL40 == false) {
            System.out.println("GL 4.0 is not enabled !!");
            active=false;
            return;
        }

        try{
            EGL_Log.Log("Loading shader bloc : " + VSpath + "::" + TCSpath + "::" + TESpath + "::" + GSpath + "::" + FSpath);

            int vsHandle, tcsHandle, tesHandle, gsHandle, fsHandle;
            // All five shader objects are created before any source is loaded; failures are only
            // printed.
            vsHandle = GL20.glCreateShader(GL20.GL_VERTEX_SHADER);
            tcsHandle = GL20.glCreateShader(GL40.GL_TESS_CONTROL_SHADER);
            tesHandle = GL20.glCreateShader(GL40.GL_TESS_EVALUATION_SHADER);
            gsHandle = GL20.glCreateShader(GL32.GL_GEOMETRY_SHADER);
            fsHandle = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while creation shaders handles");
            }

            // getProgramCode supplies the source for the given path, with the stage tag and the
            // definitions.
            GL20.glShaderSource(vsHandle, EGL_ShaderManager.getProgramCode(VSpath, "VP",defs.list));
            GL20.glCompileShader(vsHandle);
            System.out.println("VS compilation Status : " + (GL20.glGetShader(vsHandle, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            EGL_ShaderManager.printLogInfo(vsHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while loading VSs");
            }

            GL20.glShaderSource(tcsHandle, EGL_ShaderManager.getProgramCode(TCSpath, "TCS",defs.list));
            GL20.glCompileShader(tcsHandle);
            System.out.println("TCS compilation Status : " + (GL20.glGetShader(tcsHandle, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            EGL_ShaderManager.printLogInfo(tcsHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while loading TCS");
            }

            // Sets three vertices per patch. This is context state rather than program state, so
            // it also applies to later patch draws made with other programs.
            GL40.glPatchParameteri( GL40.GL_PATCH_VERTICES, 3 );

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while spec TCS out");
            }


            GL20.glShaderSource(tesHandle, EGL_ShaderManager.getProgramCode(TESpath, "TES",defs.list));
            GL20.glCompileShader(tesHandle);
            System.out.println("TES compilation Status : " + (GL20.glGetShader(tesHandle, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            EGL_ShaderManager.printLogInfo(tesHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while loading TES");
            }


            GL20.glShaderSource(gsHandle, EGL_ShaderManager.getProgramCode(GSpath, "GS",defs.list));
            GL20.glCompileShader(gsHandle);
            System.out.println("GS compilation Status : " + (GL20.glGetShader(gsHandle, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            EGL_ShaderManager.printLogInfo(gsHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while loading GS");
            }

            GL20.glShaderSource(fsHandle, EGL_ShaderManager.getProgramCode(FSpath, "FS",defs.list));
            GL20.glCompileShader(fsHandle);
            System.out.println("FS compilation Status : " + (GL20.glGetShader(fsHandle, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            EGL_ShaderManager.printLogInfo(fsHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error while loading FS");
            }


            // Creates the shader program and attaches all the shader stages
            int ProgramHandle = GL20.glCreateProgram();

            // All five stages are attached to a program created here rather than through
            // EGL_ShaderManager.
            GL20.glAttachShader(ProgramHandle, vsHandle);
            GL20.glAttachShader(ProgramHandle, tcsHandle);
            GL20.glAttachShader(ProgramHandle, tesHandle);
            GL20.glAttachShader(ProgramHandle, gsHandle);
            GL20.glAttachShader(ProgramHandle, fsHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error after attaching TESSEL shaders");
            }

            System.out.println("--------------------------------------------------");
            System.out.println("Program info : " + GL20.glGetProgramInfoLog(ProgramHandle, 32768 * 2));
            System.out.println("--------------------------------------------------");
            System.out.println("--------------------------------------------------");
            System.out.println("TCS info : " + GL20.glGetShaderInfoLog(tcsHandle, 32768 * 2));
            System.out.println("--------------------------------------------------");
            System.out.println("--------------------------------------------------");
            System.out.println("TES info : " + GL20.glGetShaderInfoLog(tesHandle, 32768 * 2));
            System.out.println("--------------------------------------------------");

            System.out.println("Validation Status : " + (GL20.glGetProgram(ProgramHandle, GL20.GL_VALIDATE_STATUS) == GL11.GL_FALSE  ? "FALSE" : "TRUE"));

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error after validating tesselation Shader");
            }

            // Attribute bindings only take effect at the next link, so this must come before
            // glLinkProgram to put "Position" at index 1.
            GL20.glBindAttribLocation(ProgramHandle, 1, "Position");

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error after binding attribute");
            }

            GL20.glLinkProgram(ProgramHandle);
            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error after linking tesselation Shader");
            }

            // Reports how many shader objects are attached; this path attaches five.
            System.out.println("Number of programs attached  : " + GL20.glGetProgram(ProgramHandle,GL20.GL_ATTACHED_SHADERS));
            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error after retrieving attached program count");
            }

            System.out.println("Link Status : " + (GL20.glGetProgram(ProgramHandle, GL20.GL_LINK_STATUS) == GL11.GL_FALSE ? "FALSE" : "TRUE"));
            System.out.println("Program info : " + GL20.glGetProgramInfoLog(ProgramHandle, 32768 * 2));




            GL20.glUseProgram(ProgramHandle);

            if ( EGL_ShaderManager.glError() ) {
                System.out.println("Error after  binding tesselation Shader");
            }

            // Reached only if nothing threw. After an exception instanceShaderID keeps its earlier
            // value and tessellation stays off.
            instanceShaderID = ProgramHandle;
            tessellation_enabled = true;
        }catch (Exception e){
            System.err.println(e.getMessage());
            active=false;
        }
        SourceName = VSpath +"  :  "+ TCSpath +"  :  "+ TESpath +"  :  "+ GSpath+"  :  "+ FSpath;

        // Runs after both success and exception, so a failed tessellation shader still has its
        // common uniform fields set.
        createCommonAttributes();

    }
    /**
     * Used by duplicate: reuses an existing program id without relinking or binding it. It builds
     * a fresh uniform list, with textureCount starting at 0, and leaves SourceName null.
     */
    EGL_Shader(int sID,String NameCopy,boolean tess){
        instanceShaderID=sID;
        name=NameCopy;
        tessellation_enabled=tess;
        createCommonAttributes();
    }

    /**
     * glUseProgram(0) is issued here even for an inactive shader; unapply repeats it only when
     * active.
     */
    public void unbind(){
        GL20.glUseProgram( 0 );
        unapply();
    }

    /**
     * Picking mode takes precedence over a forced shader. In either mode only the substitute's
     * uniforms are refreshed and sent, and this shader's own list is untouched.
     */
    public void bind(EGL_Scene scene){
        if(scene.canvasInUse.isPickingMode()) {
            EGL_Shader cshad = scene.canvasInUse.getCurrentPickingShader();
            GL20.glUseProgram(cshad.instanceShaderID);
            cshad.apply(scene);
            cshad.valuesUpdate();
        }
        else if(scene.canvasInUse.isForcedShader()) {
            EGL_Shader cshad =  scene.canvasInUse.getForcedShader();
            GL20.glUseProgram(cshad.instanceShaderID);
            cshad.apply(scene);
            cshad.valuesUpdate();
        }else {
            GL20.glUseProgram(instanceShaderID);
            apply(scene);
            valuesUpdate();
        }
    }
    /**
     * The raw program handle, which is 0 if no program was ever created.
     */
    public int getShaderID(){
        return instanceShaderID;
    }

    /**
     * Normal program uniforms
     */
    public EGL_Matrix ModelViewMatrix = null;

    /**
     * This boolean will usually be used by a renderer, it allows to disable a shader matrix uniforms update
     */
    public boolean useCustomMatrix = false;

    /**
     * These fields are created by createCommonAttributes and stay null before it runs. apply reads
     * them only when active is true.
     */
    EGL_Shader_Uniform_Mat4 ModelView;
    EGL_Shader_Uniform_Mat4 ModelViewInv;
    EGL_Shader_Uniform_Mat4 ModelViewProj;
    EGL_Shader_Uniform_Mat4 WorldView;
    EGL_Shader_Uniform_Mat4 WorldViewInv;
    /**
     * Exposure is read from the camera, and time is the elapsed milliseconds since START_TIME.
     */
    EGL_Shader_Uniform_Float cameraExposure,currentTime;

    /**
     * Light colours for lights 0 to 3, white by default.
     */
    EGL_Shader_Uniform_Vec3 light0Color,light1Color,light2Color,light3Color;

    /**
     * Light positions for lights 0 to 3, defaulting to (0, 0, 0, 1).
     */
    EGL_Shader_Uniform_Vec4 light0Position,light1Position,light2Position,light3Position;

    /**
     * Registers the 15 common uniforms through addUniform, so they come first in the list and are
     * sent before caller uniforms. The two "Inv" matrices are flagged with enableInversion(true).
     */
    private void createCommonAttributes(){
        ModelView = new EGL_Shader_Uniform_Mat4("ModelView");
        WorldView = new EGL_Shader_Uniform_Mat4("WorldView");
        WorldViewInv = new EGL_Shader_Uniform_Mat4("WorldViewInv").enableInversion(true);
        ModelViewInv = new EGL_Shader_Uniform_Mat4("ModelViewInv").enableInversion(true);
        ModelViewProj = new EGL_Shader_Uniform_Mat4("ModelViewProj");



        addUniform(ModelView);
        addUniform(ModelViewInv);
        addUniform(ModelViewProj);
        addUniform(WorldView);
        addUniform(WorldViewInv);

        // Defaults of 1.0 for exposure and 0.0 for time hold until apply refreshes them.
        cameraExposure = new EGL_Shader_Uniform_Float("CameraExposure",1.0);
        addUniform(cameraExposure);

        currentTime = new EGL_Shader_Uniform_Float("CurrentTime",0.0);
        addUniform(currentTime);

        // All four colours start at (1, 1, 1).
        light0Color = new EGL_Shader_Uniform_Vec3("L0_Color",1.0f,1.0f,1.0f);
        light1Color = new EGL_Shader_Uniform_Vec3("L1_Color",1.0f,1.0f,1.0f);
        light2Color = new EGL_Shader_Uniform_Vec3("L2_Color",1.0f,1.0f,1.0f);
        light3Color = new EGL_Shader_Uniform_Vec3("L3_Color",1.0f,1.0f,1.0f);

        addUniform(light0Color);addUniform(light1Color);addUniform(light2Color);addUniform(light3Color);

        light0Position = new EGL_Shader_Uniform_Vec4("L0_Position",0f,0f,0f,1.0f);
        light1Position = new EGL_Shader_Uniform_Vec4("L1_Position",0f,0f,0f,1.0f);
        light2Position = new EGL_Shader_Uniform_Vec4("L2_Position",0f,0f,0f,1.0f);
        light3Position = new EGL_Shader_Uniform_Vec4("L3_Position",0f,0f,0f,1.0f);

        addUniform(light0Position);addUniform(light1Position);addUniform(light2Position);addUniform(light3Position);
    }
    /**
     * The next texture unit to assign. addUniform and addUniform_NotUpdated increase it, and a
     * merged texture uniform gives its unit back.
     */
    int textureCount = 0;
    /**
     * Cleared when construction throws or GL 4.0 is missing. While false, apply, unapply and
     * addUniform_NotUpdated return at once.
     */
    boolean active = true;
    /**
     * Set by each constructor and used in error messages.
     */
    final String name;

    /**
     *  Advanced uniform attributes management
     */
    Vector<EGL_Shader_Uniform> shadersUniforms = new Vector<EGL_Shader_Uniform>();
    /**
     * A texture uniform takes the next unit before the name scan. If an entry with the same name
     * is also a texture, it keeps its own unit and takes the new texture, and the new object is
     * not stored. Any other same-name entry is removed and the new uniform appended. For example,
     * adding texture "diffuse" twice gives unit 0 and then 1, and the second call returns the
     * count to 1, leaving the stored uniform on unit 0.
     */
    public void addUniform(EGL_Shader_Uniform uniform){
        if(uniform instanceof EGL_Shader_Uniform_Texture){
             ((EGL_Shader_Uniform_Texture) uniform).setID(textureCount++);
        }

        int size = shadersUniforms.size();
        boolean replaced = false;
        for(int i = 0; i < size; ++i){
            EGL_Shader_Uniform uniformC = shadersUniforms.get(i);
            if(uniformC.getName().equals(uniform.getName())){
                if(uniformC instanceof  EGL_Shader_Uniform_Texture && uniform instanceof EGL_Shader_Uniform_Texture) {
                    ((EGL_Shader_Uniform_Texture) uniformC).setTexture(((EGL_Shader_Uniform_Texture) uniform).getTexture());
                    System.out.println("CANCELED OVERIDING");
                    // The unit taken at the top is handed back, because the new uniform is not
                    // kept.
                    textureCount--;
                    replaced=true;
                }else{
                    // After a removal, i and size are both lowered so the element that moves into
                    // slot i is still checked.
                    shadersUniforms.remove(i);
                    i--;
                    size--;
                }
            }
        }
        if(!replaced)
            shadersUniforms.add(uniform);
    }


    /**
     * Specific Texture control : Helper to update/create a texture uniform and update it in a single instruction
     * @param name name in the GLSL shader
     * @param tex Texture to link
     */
    public void updateTexture2D(String name,EGL_Texture tex){
        // Only a Texture2D with this name is updated in place. A same-named uniform of another
        // type goes through addUniform, which merges into it if it is any texture uniform and
        // replaces it otherwise.
        int size = shadersUniforms.size();
        for(int i = 0; i < size; ++i){
            EGL_Shader_Uniform uniformC = shadersUniforms.get(i);
            if(uniformC instanceof EGL_Shader_Uniform_Texture2D && uniformC.getName().equals(name)){
                    ((EGL_Shader_Uniform_Texture2D) uniformC).setTexture(tex);
                    return;
            }
        }
        addUniform(new EGL_Shader_Uniform_Texture2D(name,tex));
    }

    /**
     * Specific Texture control : Helper to update/create a texture uniform and update it in a single instruction
     * @param name name in the GLSL shader
     * @param tex Texture to link
     */
    public void updateTextureRect(String name,EGL_Texture tex){
        // Only a TextureRECT with this name is updated in place; otherwise addUniform handles it
        // as in updateTexture2D.
        int size = shadersUniforms.size();
        for(int i = 0; i < size; ++i){
            EGL_Shader_Uniform unifirmC = shadersUniforms.get(i);
            if(unifirmC instanceof EGL_Shader_Uniform_TextureRECT && unifirmC.getName().equals(name)){
                ((EGL_Shader_Uniform_TextureRECT) unifirmC).setTexture(tex);
                return;
            }
        }
        addUniform(new EGL_Shader_Uniform_TextureRECT(name,tex));
    }

    /**
     * Linear scan returning the first entry with this name, or null. It also finds common uniforms
     * such as "ModelView".
     */
    public EGL_Shader_Uniform getUniform(String name){
        for(int i = 0; i < shadersUniforms.size(); ++i){
            EGL_Shader_Uniform uniform = shadersUniforms.get(i);
            if(uniform.getName().equals(name)) return uniform;
        }
        return null;
    }


    /**
     * Binds the shader and sends the uniform once, without keeping it in the uniform list
     * @param uniform The attribute to send
     */
    public void addUniform_NotUpdated(EGL_Shader_Uniform uniform){
        // A texture unit is consumed even when active is false, once per uniform: one already
        // sent (its location looked up) keeps its unit. The uniform is never stored, so apply does
        // not resend it later.
        if(uniform instanceof EGL_Shader_Uniform_Texture && uniform.getLocation() < 0){
            ((EGL_Shader_Uniform_Texture) uniform).setID(textureCount);
            // This unit is not given back when the same uniform is later sent to another shader.
            textureCount++;
        }

        if( active == false)
            return;

        // Reading the error flag here clears any pending error, so the two checks below only
        // report errors from these calls.
        GL11.glGetError();
        // The program is made current and left bound after the send.
        GL20.glUseProgram( instanceShaderID );
        if ( GL11.glGetError() != GL11.GL_NO_ERROR ){
            EGL_Log.Log("Error while binding shader");
        }
        // The uniform is sent once and never stored, so apply does not resend it on later binds.
        uniform.send(instanceShaderID);
        if ( GL11.glGetError() != GL11.GL_NO_ERROR ){
            EGL_Log.Log("Error while sending uniform : "+uniform.getName() + " in Shader : " + name);
        }
    }

    /**
     * Remove an attribute
     * @param uniform
     */
    public void removeAttribute(EGL_Shader_Uniform uniform){
       // Vector.remove(Object) removes the first element equal to the argument. textureCount is
       // not changed, so the removed uniform's texture unit is not reused.
       if( !shadersUniforms.remove(uniform) )
           EGL_Log.Log("Not removed : "+uniform.getName());
        else
           EGL_Log.Log("Removed : "+uniform.getName());
    }

    /**
     * A single 16-float scratch buffer shared by every instance. Each matrix getter fills it
     * immediately before the matching setValue.
     */
    static float mat[] = new float[16];

    /**
     * Update shader common uniforms and send every uniform, dropping the ones that failed
     */
    private void apply(EGL_Scene scene){

        // A shader that failed to build sends nothing.
        if( active == false)
            return;

        // Each common uniform is refreshed only while it is enabled. One that fails to send is
        // disabled in the loop below and is not refreshed again.
        if(ModelView.isEnabled())
            ModelView.setValue(EGL_StaticMatrix.getCurrentModelViewMatrix(mat));

        // Receives the model-view matrix, like ModelView; this uniform was created with
        // enableInversion(true).
        if(ModelViewInv.isEnabled())
            ModelViewInv.setValue(EGL_StaticMatrix.getCurrentModelViewMatrix(mat));

        // The model-view-projection matrix is read from EGL_StaticMatrix.
        if(ModelViewProj.isEnabled())
            ModelViewProj.setValue(EGL_StaticMatrix.getCurrentModelViewProjectionMatrix(mat));

        if(WorldView.isEnabled())
            WorldView.setValue(EGL_StaticMatrix.getCurrentWorldViewMatrix(mat));

        // Receives the world-view matrix, like WorldView; this uniform was created with
        // enableInversion(true).
        if(WorldViewInv.isEnabled())
            WorldViewInv.setValue(EGL_StaticMatrix.getCurrentWorldViewMatrix(mat));

        if(cameraExposure.isEnabled())
            cameraExposure.setValue(scene.canvasInUse.getCamera().getExposure());

        // Elapsed milliseconds since the class loaded, for example 2500 after 2.5 s.
        if(currentTime.isEnabled())
            currentTime.setValue((int)(System.currentTimeMillis()-START_TIME));

        // Lights are indexed 0 to 3 in the scene, matching the L0 to L3 uniform names.
        if(light0Color.isEnabled())
            light0Color.setValue(scene.getLightColor(0));

        if(light1Color.isEnabled())
            light1Color.setValue(scene.getLightColor(1));

        if(light2Color.isEnabled())
            light2Color.setValue(scene.getLightColor(2));

        if(light3Color.isEnabled())
            light3Color.setValue(scene.getLightColor(3));

        if(light0Position.isEnabled())
            light0Position.setValue(scene.getLightPosition(0));

        if(light1Position.isEnabled())
            light1Position.setValue(scene.getLightPosition(1));

        if(light2Position.isEnabled())
            light2Position.setValue(scene.getLightPosition(2));

        if(light3Position.isEnabled())
            light3Position.setValue(scene.getLightPosition(3));

        //Normal uniforms/attributes
        int size = shadersUniforms.size();
        // Sends every stored uniform, in list order, to this program. A uniform that reports
        // failure is removed and disabled, and i and size are lowered so the next element is not
        // skipped.
        for(int i = 0; i < size; ++i){
            EGL_Shader_Uniform uniform = shadersUniforms.get(i);
              uniform.send(instanceShaderID);
              if(uniform.failed()){
                  shadersUniforms.remove(i);
                  uniform.disable();
                  size--;
                  i--;
              }
        }
    }
    /**
     * Unbind the program and unapply every uniform
     */
    private void unapply(){

        // An inactive shader skips both glUseProgram(0) and the per-uniform unapply.
        if( active == false)
            return;

        GL20.glUseProgram( 0 );

        // Each uniform undoes its own bound state, in list order.
        for(int i = 0; i < shadersUniforms.size(); ++i){
            EGL_Shader_Uniform att = shadersUniforms.get(i);
            att.unapply();
        }
    }

    /**
     * Empty hook that bind calls after apply on whichever shader it chose; overriding it lets a
     * subclass push extra values while the program is current.
     */
    public void valuesUpdate(){}

    /**
     * The copy shares the program id with this instance, so calling free on either one deletes the
     * program for both.
     */
    public EGL_Shader duplicate(){
        return new EGL_Shader(instanceShaderID,name,tessellation_enabled);
    }


    /**
     * Frees each uniform and then deletes the program. Exceptions from the delete are ignored, and
     * the list and the id are left as they are.
     */
    public void free() {
        for (int i = 0; i < shadersUniforms.size(); ++i) {
            EGL_Shader_Uniform uniform = shadersUniforms.get(i);
            uniform.free();
        }
        try {
            GL20.glDeleteProgram(instanceShaderID);
        }catch (Exception e){}
    }

    /**
     * Set only at the successful end of the five-stage constructor, or copied by the duplicate
     * constructor.
     */
    boolean tessellation_enabled = false;

    public boolean isTessellationShader(){
        return tessellation_enabled;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change what apply
     * sends.
     */
    public List<EGL_Shader_Uniform> getUniforms(){
        return shadersUniforms;
    }
}
