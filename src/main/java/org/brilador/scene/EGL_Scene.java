package org.brilador.scene;

import java.util.Vector;

import javax.vecmath.Point3d;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_Display;
import org.brilador.matrix.EGL_MatrixUtils;
import org.brilador.matrix.EGL_StaticMatrix;
import org.lwjgl.openal.AL;

/**
 * Cette Classe permet de gérer une scene, elle hérite de l'objet EGL_Container.
 *
 */
public class EGL_Scene extends EGL_Container{

	public static EGL_Scene SCENE;
	public boolean loaded = false;

	public EGL_Display canvasInUse;
	
	@Override
	public EGL_Scene getScene() {
		return this;
	}

	public boolean FREED = false;
	
	public EGL_Container MainRoot; //Racine contenant le graphe de la scene
	Vector<EGL_Light> lights = new Vector<EGL_Light>();
	
	public EGL_Container addLight(EGL_Light light){
		lights.add(light);
		return this;
	}

	/**
	 * One buffer is returned by both light getters. Copy it before the next call, or the next call
	 * overwrites it.
	 */
	float values[] = new float[4];
	public float[] getLightColor(int i){
		// Only the upper bound is checked. An index at or past the light count yields zeros, and a
		// negative index makes Vector.get throw.
		if(i < lights.size()){
			EGL_Light l = lights.get(i);
			values[0] = l.color.x;
			values[1] = l.color.y;
			values[2] = l.color.z;
			// Colour alpha is always returned as 0.
			values[3] = 0;
		}else values[3]=values[2]=values[1]=values[0] = 0;
		return values;
	}
	
	public float[] getLightPosition(int i){
		if(i < lights.size()){
			EGL_Light l = lights.get(i);
			values[0] = l.position.x;
			values[1] = l.position.y;
			values[2] = l.position.z;
			values[3] = l.position.w;
			// The position is mapped by WorldViewMatrix as it stands now, so this is only
			// meaningful during rendering.
			values = EGL_StaticMatrix.WorldViewMatrix.transform(values);
		}else values[3]=values[2]=values[1]=values[0] = 0;
		return values;
	}
	
	/* (non-Javadoc)
	 * @see org.brilador.scene.EGL_Container#addChild(org.brilador.scene.EGL_Item)
	 */
	public synchronized EGL_Container addChild(EGL_Item cont){
		// Lights go into the light list, not the child graph, so they are never rendered as
		// children.
		if(cont instanceof EGL_Light){
			return addLight((EGL_Light)cont);
		}
		return super.addChild(cont);
	}

	public EGL_Scene(String name) {
		super(name);
		//Hook de déconnexion AL
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
					if(AL.isCreated()){
						try{
							AL.destroy();
						}catch(Exception e){}
					}
			}}));
						
		MainRoot = new EGL_Container("SceneMainRoot");
		MainRoot.setScene(this);
		// Always points to the most recently constructed scene.
		SCENE = this;
	}
	
	public void free() {
		EGL_Log.Log("Scene Free method ...");
		MainRoot.free();
		super.free();
		FREED = true;
	}
	
	public synchronized void doRenderScene(EGL_Display canvas, EGL_Camera camera){
		loaded = true;
		this.canvasInUse = canvas;		
		// The stack is reset first, so any leftover push from an earlier frame cannot shift this
		// frame.
		EGL_StaticMatrix.resetStack();
		// The frame starts from the camera's view: looking from the camera at its target when it
		// has one, else the inverse of the camera's own transform. Items' current matrices keep
		// only their own place in the scene.
		if(camera.viewTarget != null) EGL_StaticMatrix.lookAt(camera.matrice, camera.viewTarget.getCurrentMatrix(), camera.upVectorTarget);
		else EGL_StaticMatrix.multMatrix(EGL_MatrixUtils.invert(EGL_StaticMatrix.copyMat(camera.matrice, new float[16])));
		EGL_StaticMatrix.storeMatrixAsWorldView();
		camera.applyCameraTransformation();
		EGL_StaticMatrix.resetTemporaryMatrix();
		EGL_StaticMatrix.pushMatrix();		
		renderChildren();
		MainRoot.doRender();
		EGL_StaticMatrix.popMatrix();
	}
	
	/**
	 * The scene is the root frame, so these leave out untouched.
	 */
	public void upFromRepere(Point3d coord,Point3d out){};
	public void upFromRepereVector(Point3d in, Point3d out){};
	public void downToRepere(Point3d coord,Point3d out){};
	public void downToRepereVector(Point3d coord,Point3d out){};

}
