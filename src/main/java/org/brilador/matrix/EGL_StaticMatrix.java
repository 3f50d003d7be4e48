package org.brilador.matrix;

import java.nio.FloatBuffer;

import javax.vecmath.Point2d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.brilador.scene.EGL_Camera;

//Analog zur FERTIGEN, ABER UNGEKANNTEN GL-PIPELINE DER API SOLL HIER EINE ETWAS FREIER HANDZUHABENDE DYNAMISCHE CODE-BASIS FÜR DIE OPERATIONEN
//AUF PUNKTEN ENTSTEHEN. ALLE OPERATIONEN WIE TRANSFORMATION VON LOCALEN PUNKTEN AUF WORLD-POSITION,ROTATION,...
public class EGL_StaticMatrix {


//ermöglicht immerhin bis 256 push auf den Matrixstack
private static final int MAX_STACK_SIZE = 256;
/**
 * All 256 slots are allocated once and reused. Pushing copies into the next slot, and popping
 * leaves the old values behind.
 */
private static EGL_Matrix stack[]=new EGL_Matrix[MAX_STACK_SIZE];
private static EGL_Matrix temporaryStack[]=new EGL_Matrix[MAX_STACK_SIZE];
	static{
		for(int i=0;i<MAX_STACK_SIZE;i++){
			stack[i]=new EGL_Matrix();
			temporaryStack[i]=new EGL_Matrix();
		}
	}

	private static int StackIndex=0;

	public static int getStackPointer(){
		return StackIndex;
	}
	
	
	private  static EGL_Matrix currentMatrix(){
		return stack[StackIndex];
	}
	
	/**
	 * Receives every multiply, load and translation removal applied to the current matrix; push
	 * saves it and pop restores it, as they do the current matrix.
	 */
	public static EGL_Matrix TemporaryMatrix = new EGL_Matrix();
	/**
	 * This property allows storing an Matrix inside permanently.
	 */
	public static EGL_Matrix WorldViewMatrix = new EGL_Matrix();
	/**
	 * This property holds the projection matrix.
	 */
	public static EGL_Matrix ProjectionMatrix = new EGL_Matrix();

	

	
	/**
	 * Copies src.length entries, so dst must be at least that long.
	 */
	public static float[] copyMat(float[] src, float[] dst) {
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
		return dst;
	}

	
	
	/**
	 * Sets the projection matrix to a perspective projection matrix.
	 */
	public static void setPerspectiveMatrix(float  fov, float winRealRatio, float zNear, float zFar,float[] target){
		// ProjectionMatrix takes target itself, not a copy. Later writes to target change the
		// projection, and setFrustumMatrix or setOrthographicMatrix then write into the caller's
		// array.
		ProjectionMatrix.matrix=EGL_MatrixUtils.createPerspectiveMatrix(fov, winRealRatio, zNear, zFar,target);
	}
	
	
	
	public static void resetTemporaryMatrix(){
		TemporaryMatrix.loadIdentity();
	}
	
	public static float[] getTemporaryMatrix(float[] result){
		for(int i=0;i<16;i++){
			result[i]=TemporaryMatrix.matrix[i];
		}
		return result;
	}
	public static float[] getTemporaryMatrixInverse(float[] result){
		for(int i=0;i<16;i++){
			result[i]=TemporaryMatrix.matrix[i];
		}
		result=EGL_MatrixUtils.invert(result);
		return result;
	}

	
	
	/**
	 * Sets the projection matrix to a frustum projection matrix.
	 */
	public static void setFrustumMatrix(float xmin,float xmax,float ymin,float ymax,float near,float far){
		ProjectionMatrix.matrix=EGL_MatrixUtils.createFrustumMatrix(xmin,xmax,ymin,ymax,near,far,ProjectionMatrix.matrix);
	}
	/**
	 * Sets the projection matrix to the frustum of the given camera.
	 */
	public static void setFrustumMatrix(EGL_Camera camera){
		// The depth of view serves as the far plane distance.
		setFrustumMatrix(camera.getXmin(),camera.getXmax(),camera.getYmin(),camera.getYmax(),camera.getNearPlanDistance(),camera.getDepthOfView());
	}

	
	
	public static void setOrthographicMatrix(double left, double right, double down, double up, double near, double far){
		ProjectionMatrix.matrix=EGL_MatrixUtils.createOrthographicMatrixMatrix(left, right, down, up,near, far, ProjectionMatrix.matrix);
	}
	
	/**
	 * This property allows accessing the currentModelViewMatrix 
	 * as float[].
	 */
	public static float[] getCurrentModelViewMatrix(float[] target){
		return copyMat(currentMatrix().matrix,target);
	}
	/**
	 * This property allows accessing the inverse of the currentModelViewMatrix 
	 * as float[].
	 */
	public static float[] getCurrentModelViewInverseMatrix(float[] target){
		return EGL_MatrixUtils.invert(copyMat(currentMatrix().matrix,target));
	}
	

	
	/**
	 * This method exports the inverse of modelview*projection as float[]-array
	 */
	public static float[] getCurrentModelViewInverseProjectionMatrix(float[] target){
		// multiply(a, b, target) yields b times a, so this is projection times modelview, inverted
		// in place in target.
		return EGL_MatrixUtils.invert(EGL_MatrixUtils.multiply(currentMatrix().matrix, ProjectionMatrix.matrix,target));
	}
	/**
	 * This method calculates the current projection of modelview**projection matrix.
	 */
	public static float[] getCurrentModelViewProjectionMatrix(float[] target){
		return EGL_MatrixUtils.multiply(currentMatrix().matrix, ProjectionMatrix.matrix,target);
	}
	
	/**
	 * This property allows accessing the current 
	 * WorldView-Matrix as float[]
	 */
	public static float[] getCurrentWorldViewMatrix(float[] target){
		return copyMat(WorldViewMatrix.matrix,target);
	}
	
	/**
	 * This method is supposed to store the current internal matrix to the internal world-view
	 * matrix.
	 */
	public static void storeMatrixAsWorldView(){
		copyMat(currentMatrix().matrix, WorldViewMatrix.matrix);
	}
	
	
	//initialisiert auch, also RESET
	public static void resetStack(){
		// Only slot 0 is rewritten to identity; the other slots keep stale values until a push
		// overwrites them. stackCounter is not cleared.
		StackIndex=0;
		
		currentMatrix().matrix[0*4+0]=1;
		currentMatrix().matrix[1*4+1]=1;
		currentMatrix().matrix[2*4+2]=1;
		currentMatrix().matrix[3*4+3]=1;

		currentMatrix().matrix[1*4+0]=0;
		currentMatrix().matrix[2*4+0]=0;

		currentMatrix().matrix[1*4+3]=0;

		currentMatrix().matrix[0*4+1]=0;
		currentMatrix().matrix[2*4+1]=0;

		currentMatrix().matrix[3*4+1]=0;

		currentMatrix().matrix[0*4+2]=0;
		currentMatrix().matrix[1*4+2]=0;

		currentMatrix().matrix[3*4+2]=0;

		currentMatrix().matrix[0*4+1]=0;
		currentMatrix().matrix[0*4+2]=0;
		currentMatrix().matrix[0*4+3]=0;
		
		currentMatrix().matrix[1*4+0]=0;
		currentMatrix().matrix[1*4+2]=0;
		currentMatrix().matrix[1*4+3]=0;
		currentMatrix().matrix[2*4+0]=0;
		currentMatrix().matrix[2*4+1]=0;
		currentMatrix().matrix[2*4+3]=0;
		currentMatrix().matrix[3*4+0]=0;
		currentMatrix().matrix[3*4+1]=0;
		currentMatrix().matrix[3*4+2]=0;						
		
		resetTemporaryMatrix();		
	}
	
	
	
	
	public static void pushMatrix(){
		// The top index is 255, so at most 255 pushes from slot 0 succeed.
		if(StackIndex<(MAX_STACK_SIZE-1)){
			//Kopiere current in den nächsten Stack-Index (vorwärts pushen. d.h. Werte werden "nachgeschoben")
			stack[StackIndex].copyMatrixIn(stack[StackIndex+1]);
			TemporaryMatrix.copyMatrixIn(temporaryStack[StackIndex]);
			StackIndex++;
			stackCounter++;
		}else{
			throw new RuntimeException("TOO MUCH PUSHMATRIX");
		}
	}
	public static void popMatrix(){
		if(StackIndex>0){
			StackIndex--;
			temporaryStack[StackIndex].copyMatrixIn(TemporaryMatrix);
			stackCounter--;
		}else{
			throw new RuntimeException("TOO MUCH POPMATRIX");
		}
	}	

static float[] MulMat=new float[16];

	public static void multMatrix(FloatBuffer srcMatrix) {
		// Reads 16 floats from position 0 and leaves the position at 16.
		srcMatrix.rewind();
		for (int i = 0; i < 16; i++) {
			MulMat[ i] = srcMatrix.get();
		}
		//beide matrizen auf globaler ebene werden verrechnet...
		currentMatrix().multiply(MulMat);
		TemporaryMatrix.multiply(MulMat);			
	}

	public static void multMatrix(float[] srcMatrix) {
		//beide matrizen auf globaler ebene werden verrechnet...
		currentMatrix().multiply(srcMatrix);
		TemporaryMatrix.multiply(srcMatrix);			
	}

	
	public static void multMatrix(EGL_Matrix srcMatrix) {
		currentMatrix().multiply(srcMatrix.matrix);
		TemporaryMatrix.multiply(srcMatrix.matrix);			
	}
	
	public static void loadIdentity(){
		currentMatrix().loadIdentity();
		TemporaryMatrix.loadIdentity();
	}
	static float[] temps=new float[16];
	
	
	public static void loadMatrix(FloatBuffer matrix){
		
		matrix.rewind();
		
		for(int i=0;i<16;i++){
			temps[i]=matrix.get();
		}
		copyMat(temps, currentMatrix().matrix);
		
		copyMat(currentMatrix().matrix, TemporaryMatrix.matrix);
		
	}
	
	/**
	 * Copies matrix.length entries. More than 16 throws ArrayIndexOutOfBoundsException; fewer
	 * leave the rest of the current matrix unchanged.
	 */
	public static void loadMatrix(float[] matrix){
		copyMat(matrix, currentMatrix().matrix);		
		copyMat(currentMatrix().matrix, TemporaryMatrix.matrix);
	}	
	static float[] forward=new float[3];
	static float[] side=new float[3];
	static float[] up=new float[3];
	static float[] matrix2=new float[16];
	static float[] resultMatrix=new float[16];
	static Vector3d UpVec=new Vector3d();
	static Vector3d ForwardVec=new Vector3d();
	static Vector3d SideVec=new Vector3d();

	/**
	 * Multiplies the current matrix by a view from the translation of eye to the translation of
	 * target (both 4x4 transforms), up giving the up direction, as gluLookAt does.
	 */
	public static void lookAt(float[] eye, float[] target, Tuple3d up){
		ForwardVec.set(target[12]-eye[12], target[13]-eye[13], target[14]-eye[14]);
		ForwardVec.normalize();
		UpVec.set(up);
		SideVec.cross(ForwardVec, UpVec);
		SideVec.normalize();
		UpVec.cross(SideVec, ForwardVec);
		EGL_MatrixUtils.identityMatrix(matrix2);
		matrix2[0]=(float)SideVec.x;     matrix2[4]=(float)SideVec.y;     matrix2[8]=(float)SideVec.z;
		matrix2[1]=(float)UpVec.x;       matrix2[5]=(float)UpVec.y;       matrix2[9]=(float)UpVec.z;
		matrix2[2]=-(float)ForwardVec.x; matrix2[6]=-(float)ForwardVec.y; matrix2[10]=-(float)ForwardVec.z;
		matrix2[12]=-(float)(SideVec.x*eye[12]+SideVec.y*eye[13]+SideVec.z*eye[14]);
		matrix2[13]=-(float)(UpVec.x*eye[12]+UpVec.y*eye[13]+UpVec.z*eye[14]);
		matrix2[14]=(float)(ForwardVec.x*eye[12]+ForwardVec.y*eye[13]+ForwardVec.z*eye[14]);
		multMatrix(matrix2);
	}
	
	
	
	/**
	 * Scratch arrays shared by both project overloads.
	 */
	static float[] ProjectMatrix=new float[16];
	static float[] ProjectedPoint=new float[4];
	/**
	 * This method projects a 3d-point to the screen-coord. 
	 */
	public static Point2d project(float x,float y,float z,int WindowWidth,int WindowHeight,Point2d target){
		ProjectedPoint[0]=x;
		ProjectedPoint[1]=y;
		ProjectedPoint[2]=z;
		ProjectedPoint[3]=1;
		getCurrentModelViewProjectionMatrix(ProjectMatrix);
		EGL_MatrixUtils.transform(ProjectMatrix,ProjectedPoint);
		double xP,yP;
		// A w of 0 cannot be divided by, so the target is set to (0,0) instead.
		if(ProjectedPoint[3]!=0){
		    // Maps -1..1 onto 0..size with no flip of y. For example, x/w = 0.5 on an 800-wide
		    // window gives (0.25 + 0.5) * 800 = 600.
		    xP = (ProjectedPoint[0]/ProjectedPoint[3]*0.5+0.5) * WindowWidth;
		    yP = WindowHeight * (ProjectedPoint[1]/ProjectedPoint[3]*0.5+0.5);
			target.set(xP,yP);
		}else{
			target.set(0,0);
		}
		return target;
	}	
	/**
	 * This method projects a 3d-point to the screen-coord. 
	 */
	public static Point2d project(float[] ProjectionMatrix,float x,float y,float z,int WindowWidth,int WindowHeight,Point2d target){
		ProjectedPoint[0]=x;
		ProjectedPoint[1]=y;
		ProjectedPoint[2]=z;
		ProjectedPoint[3]=1;
		EGL_StaticMatrix.copyMat(ProjectionMatrix, ProjectMatrix);
		EGL_MatrixUtils.transform(ProjectMatrix,ProjectedPoint);
		double xP,yP;
		if(ProjectedPoint[3]!=0){
		    xP = (ProjectedPoint[0]/ProjectedPoint[3]*0.5+0.5) * WindowWidth;
		    yP = WindowHeight * (ProjectedPoint[1]/ProjectedPoint[3]*0.5+0.5);
			target.set(xP,yP);
		}else{
			target.set(0,0);
		}
		return target;
	}		
	
	
	
	/**
	 * Removing the current matrix translation
	 */
	public static void removeCurrentMatrixTranslation()
	{
		currentMatrix().removeTranslation();
		TemporaryMatrix.removeTranslation();			
	}

/**
 * Net pushes minus pops since clearStackCounter; resetStack leaves it alone.
 */
static int stackCounter=0;
public static void clearStackCounter(){stackCounter=0;}
public static int getStackCounter(){return stackCounter;}
}
