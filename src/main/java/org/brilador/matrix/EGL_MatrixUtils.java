/*
 * Static helpers for 4x4 matrices kept as 16-float arrays read column-major, the way transform
 * treats them, so the translation sits in entries 12 to 14. The create methods fill a caller's
 * array with a projection matrix. multiply and transform work through static scratch arrays, so
 * their output may be one of their inputs. The invert and fill methods go through one shared
 * javax.vecmath Matrix4f to invert a matrix or write it into an NIO buffer.
 */
package org.brilador.matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.vecmath.Matrix4f;

public class EGL_MatrixUtils {


	/**
	 * Fills target with a perspective projection matrix; the angle is given in degrees.
	 */
	public static float[] createPerspectiveMatrix(float  fov, float winRealRatio, float zNear, float zFar,float[] target){
	float yMax;
	float right;
	
    // 0.008726646 is π/360, which turns the full angle in degrees into the half angle in radians;
    // fov 90 gives tan(π/4)=1, so yMax equals zNear.
    yMax = (float) (Math.tan(fov *  0.008726646f) * zNear);
    right = yMax*winRealRatio;

		// The frustum is symmetric, so right - -right is its full width and the off-centre entries
		// 8 and 9 stay zero, unlike in createFrustumMatrix.
		target[0 +0*4] = 2.0f * zNear / (right - -right);
		target[0 +1*4] = 0.0f;
		target[3 +0*4] = 0.0f;
		target[2 +0*4] = 0.0f;
		target[1 +0*4] = 0.0f;
		target[1 +1*4] = 2.0f * zNear / (2.0f * yMax);
		target[1 +2*4] = 0.0f;
		target[0 +2*4] = 0.0f;
		target[3 +1*4] = 0.0f;
		target[2 +1*4] = 0.0f;
		// Maps eye-space z=-zNear to depth -1 and z=-zFar to +1 after division by w=-z; with zNear
		// 1 and zFar 3 this entry is -2 and entry 14 is -3, so z=-3 gives 3/3=1.
		target[2 +2*4] = -(zFar + zNear) / (zFar - zNear);
		target[3 +2*4] = -1.0f;
		target[1 +3*4] = 0.0f;
		target[0 +3*4] = 0.0f;
		target[2 +3*4] = -(2.0f * zFar * zNear) / (zFar - zNear);
		target[3 +3*4] = 0.0f;
		return target;
   
	}
	


	/**
	 * Fills target with a frustum projection matrix.
	 */
	public static float[] createFrustumMatrix(float left, float right, float bottom, float top, float zNear, float zFar,float[] target){
	

		// A d of zero, like right==left or top==bottom, makes the float divisions give infinite or
		// NaN entries instead of throwing.
		float d = zFar - zNear;

		target[0 +0*4] = 2.0f * zNear / (right - left);

		target[0 +1*4] = 0.0f;
		target[3 +0*4] = 0.0f;
		target[2 +0*4] = 0.0f;
		target[1 +0*4] = 0.0f;
		target[1 +1*4] = 2.0f * zNear / (top - bottom);
		target[3 +1*4] = 0.0f;
		target[2 +1*4] = 0.0f;
		// These shift an off-centre frustum and are zero when left=-right and bottom=-top.
		target[0 +2*4] = (right + left) / (right - left);
		target[1 +2*4] = (top + bottom) / (top - bottom);
		target[2 +2*4] = -(zFar + zNear) / d;
		target[3 +2*4] = -1.0f;
		target[1 +3*4] = 0.0f;
		target[0 +3*4] = 0.0f;
		target[2 +3*4] = -(2.0f * zFar * zNear) / d;
		target[3 +3*4] = 0.0f;
		return target;

	}	
	
	
	public static float[] createOrthographicMatrixMatrix(double left,double right, double down, double up, double near, double far,float[] target){
		
		// The differences are taken in double and then cast; left 0 and right 800 give a scale of
		// 0.0025 and -1 in entry 12, so x=0 maps to -1 and x=800 to 1.
		target[0 +0*4] = 2.0f / (float)(right - left);
		
		target[0 +3*4] = -(float)(right + left) / (float)(right - left);
		

		target[0 +1*4] = 0.0f;
		target[2 +0*4] = 0.0f;
		
		target[1 +0*4] = 0.0f;

		target[1 +1*4] = 2.0f / (float)(up - down);
		target[1+ 2 *4] = 0.0f;
		target[0 +2*4] = 0.0f;
		target[2 +1*4] = 0.0f;
		
		target[1 +3*4] = -(float)(up + down) / (float)(up - down);
		
		target[2 +2*4] = -2.0f / (float)(far - near);
		
		target[2 +3*4] = -(float)(far + near) / (float)(far - near);
		
		target[3 +2*4] = 0.0f;
		target[3 +1*4] = 0.0f;
		target[3 +0*4] = 0.0f;
		target[3 +3*4] = 1.0f;
		
		return target;
	}
	
	

	/**
	 * Returns mat itself so the call can be used inline, as the EGL_Matrix field initializer uses
	 * it.
	 */
	public static float[] identityMatrix(float[] mat){
		mat[0 + 0 * 4] = 1;
		mat[0 + 1 * 4] = 0;
		mat[0 + 2 * 4] = 0;
		mat[0 + 3 * 4] = 0;
		mat[1 + 0 * 4] = 0;
		mat[1 + 1 * 4] = 1;
		mat[1 + 2 * 4] = 0;
		mat[1 + 3 * 4] = 0;
		mat[2 + 0 * 4] = 0;
		mat[2 + 1 * 4] = 0;
		mat[2 + 2 * 4] = 1;
		mat[2 + 3 * 4] = 0;
		mat[3 + 0 * 4] = 0;
		mat[3 + 1 * 4] = 0;
		mat[3 + 2 * 4] = 0;
		mat[3 + 3 * 4] = 1;
		return mat;
	}

	static float[] temp16=new float[16];

	/**
	 * Entry y+x*4 is row x of m1 times column y of m2 under a row-major reading, which is m2·m1
	 * under the column-major reading; the result is built in temp16 first, so mR may be m1 or m2.
	 */
	public static  float[] multiply(float[] m1, float[] m2, float[] mR) {
		// Multiply

		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				temp16[y+x*4] = (m1[x*4+ 0] * m2[y+0*4] +
					   m1[x*4+ 1] * m2[y+1*4] +
					   m1[x*4+ 2] * m2[y+2*4] +
					   m1[x*4+ 3] * m2[y+3*4]);
			}
		}
		EGL_StaticMatrix.copyMat(temp16,mR);
		return mR;
	}
	
	
	static float[] temp4=new float[4];
	
	/**
	 * Builds M·v in temp4, with M read column-major, and then copies it back, so target is
	 * overwritten in place; a 5 in entry 12 maps (1,2,3,1) to (6,2,3,1).
	 */
	public static float[] transform(float[] matrix,float[] target){
		
		for(int x=0;x<4;x++){
			temp4[x]=0;
			for(int y=0;y<4;y++){
		 
				temp4[x]+=matrix[x+y*4]*target[y];
			}
		}
		for(int x=0;x<4;x++){
			target[x]=temp4[x];
		}
		
		return target;			
		
	}
	
	public static String printMatrixInLine(float[] matrix) {
		String res = "";
		// Each group is one row under the column-major reading, so a translation shows in the last
		// column.
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				res += (matrix[x + y * 4]+"\t");
			}
    		res += ("  ;  ");
		}
		return res;
	}
	public static String printMatrix(float[] matrix) {
		String res = "";
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				res += (matrix[x + y * 4]+"\t");
			}
    		res += ("\n");
		}
		return res;
	}
	
	public static float[] transpose(float[] mat) {
		float res[]=new float[16];
		
		res[0]=mat[0];res[1]=mat[4];res[2]=mat[8];res[3]=mat[12];
		res[4]=mat[1];res[5]=mat[5];res[6]=mat[9];res[7]=mat[13];
		res[8]=mat[2];res[9]=mat[6];res[10]=mat[10];res[11]=mat[14];
		res[12]=mat[3];res[13]=mat[7];res[14]=mat[11];res[15]=mat[15];
		
		return res;
				
		
	}
	 
	
    static Matrix4f mat=new Matrix4f();
    static Matrix4f matI=new Matrix4f();
	

	
	/**
	 * Inverse matrix using the javax.vecmath.Matrix4f.invert() method. 
	 */
	public static float[] invert(float[] matrix) {
		// Matrix4f.set(float[]) reads the array row-major and the results go back in the same
		// order; this still inverts a column-major array correctly, because inverting and
		// transposing commute.
		mat.set(matrix);
		try {
			mat.invert();
		} catch (Exception e) {
			
		}
		
		matrix[0] = mat.m00;
		matrix[1] = mat.m01;
		matrix[2] = mat.m02;
		matrix[3] = mat.m03;

		matrix[4] = mat.m10;
		matrix[5] = mat.m11;
		matrix[6] = mat.m12;
		matrix[7] = mat.m13;

		matrix[8] = mat.m20;
		matrix[9] = mat.m21;
		matrix[10] = mat.m22;
		matrix[11] = mat.m23;

		matrix[12] = mat.m30;
		matrix[13] = mat.m31;
		matrix[14] = mat.m32;
		matrix[15] = mat.m33;

		return matrix;
	}
	
	
	/**
	 * Writes the 16 floats in array order, in the buffer's byte order, from position 0, so buf
	 * needs 64 bytes; the last rewind leaves it ready to read.
	 */
	public static ByteBuffer fill(ByteBuffer buf, float[] matrix){
		mat.set(matrix);
		
		buf.rewind();
		buf.putFloat(mat.m00);
		buf.putFloat(mat.m01);
		buf.putFloat(mat.m02);
		buf.putFloat(mat.m03);
	
		buf.putFloat(mat.m10);
		buf.putFloat(mat.m11);
		buf.putFloat(mat.m12);
		buf.putFloat(mat.m13);
	
		buf.putFloat(mat.m20);
		buf.putFloat(mat.m21);
		buf.putFloat(mat.m22);
		buf.putFloat(mat.m23);
	
		buf.putFloat(mat.m30);
		buf.putFloat(mat.m31);
		buf.putFloat(mat.m32);
		buf.putFloat(mat.m33);
		
		buf.rewind();
		
		return buf;
		
	}
	
	/**
	 * Inverse matrix using the javax.vecmath.Matrix4f.invert() method. 
	 */
	public static ByteBuffer invert(ByteBuffer buf,float[] matrix) {
		// The inverse goes only into buf; matrix keeps its values because set copies them into
		// mat.
		mat.set(matrix);
		try {
			mat.invert(mat);
		} catch (Exception e) {
			
		}
		
		
		buf.rewind();
		buf.putFloat(mat.m00);
		buf.putFloat(mat.m01);
		buf.putFloat(mat.m02);
		buf.putFloat(mat.m03);
	
		buf.putFloat(mat.m10);
		buf.putFloat(mat.m11);
		buf.putFloat(mat.m12);
		buf.putFloat(mat.m13);
	
		buf.putFloat(mat.m20);
		buf.putFloat(mat.m21);
		buf.putFloat(mat.m22);
		buf.putFloat(mat.m23);
	
		buf.putFloat(mat.m30);
		buf.putFloat(mat.m31);
		buf.putFloat(mat.m32);
		buf.putFloat(mat.m33);
		
		buf.rewind();
		
		return buf;
	}
	
	
	/**
	 * Inverse matrix using the javax.vecmath.Matrix4f.invert() method. 
	 */
	public static FloatBuffer invert(FloatBuffer buf,float[] matrix) {
		mat.set(matrix);
		try {
			mat.invert(mat);
		} catch (Exception e) {
			
		}
		
		
		buf.rewind();
		buf.put(mat.m00);
		buf.put(mat.m01);
		buf.put(mat.m02);
		buf.put(mat.m03);
	
		buf.put(mat.m10);
		buf.put(mat.m11);
		buf.put(mat.m12);
		buf.put(mat.m13);
	
		buf.put(mat.m20);
		buf.put(mat.m21);
		buf.put(mat.m22);
		buf.put(mat.m23);
	
		buf.put(mat.m30);
		buf.put(mat.m31);
		buf.put(mat.m32);
		buf.put(mat.m33);
		
		buf.rewind();
		
		return buf;
	}	
	
	
	public static void displayMatrixFrom(float[] matrix){
		System.out.println(printMatrix(matrix));
		System.out.println("--------------------------");
	}


	
    /**
     * Prints the floats four to a line in storage order, unlike printMatrix(float[]), whose lines
     * run across entries that are four apart.
     */
    public static void printMatrix(FloatBuffer mat){
    	
    	mat.rewind();
    	System.out.println(mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t");
    	System.out.println(mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t");
    	System.out.println(mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t");	
    	System.out.println(mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t"+mat.get()+"\t\t");	
    }
	
}
