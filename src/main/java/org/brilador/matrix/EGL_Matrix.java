/*
 * Holds one 4x4 matrix as 16 floats that start as the identity and are read column-major, the way
 * EGL_MatrixUtils.transform reads them, and changes that array in place.
 */
package org.brilador.matrix;

public class EGL_Matrix {
	
	float[] matrix=EGL_MatrixUtils.identityMatrix(new float[16]);
	
	static float[] tMat=new float[16];
	
	
	public boolean equalsInValue(Object mat){
		if(!(mat instanceof EGL_Matrix)){
			return false;
		}else{
			for(int i=0;i<16;i++){
				if(matrix[i]!=((EGL_Matrix)mat).matrix[i]){
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Copies this matrix into m, not m into this, and returns m.
	 */
	public EGL_Matrix copyMatrixIn(EGL_Matrix m){
		EGL_StaticMatrix.copyMat(matrix, m.matrix);
		return m;
	}
	
	
	public void loadIdentity(){
		EGL_MatrixUtils.identityMatrix(matrix);
	}


	
	/**
	 * Replaces matrix with this·mat under the column-major reading; mat is left unchanged.
	 */
	public void multiply(float[] mat){
		matrix=EGL_MatrixUtils.multiply(mat, matrix, matrix);
	}
	
	
static float[] ScaleMatrix16=new float[16];
	
public float[] transform(float[] values){
		return EGL_MatrixUtils.transform(matrix,values);
	}



public void removeTranslation()
{
	matrix[12]=0;
	matrix[13]=0;
	matrix[14]=0;
}

	
	/**
	 * This affects the current matrix.
	 */
	public void set(int i,int j,float value){
		matrix[i*4+j]=value;
	}

	public float[] getMatrix() {
		return matrix;
	}
	

}
