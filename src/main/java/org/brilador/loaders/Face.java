package org.brilador.loaders;

import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.libs.EGL_Math;

/**
 * A polygon face stored as vertex indices in winding order, with three normal indices kept apart
 * in ni1..ni3.
 */
public class Face {
	public int index;
	public Vector<Integer> angles = new Vector<Integer>();
	public int ni1, ni2, ni3;

	/********************************************************************
	 * 
	 *            role : Construit une face
	 * 
	 ********************************************************************/
	public Face() {}

	/********************************************************************
	 * 
	 *            role : Ajout de 3 index de vertex, pour l'insérer
	 *            dans la liste associer
	 * 
	 *            @param angle1
	 *            1er vertex index
	 *            @param angle2
	 *            2ème vertex index
	 *            @param angle3
	 *            3ème vertex index
	 * 
	 ********************************************************************/
	public Face(int angle1, int angle2, int angle3) {
		// Faces built without an index get index 0.
		this(0, angle1, angle2, angle3);
	}

	/********************************************************************
	 * 
	 *            role : Ajout de 3 index de vertex
	 *            et le numéro de face, pour l'insérer dans la liste
	 *            associer
	 * 
	 *            @param index
	 *            L'index de la face
	 *            @param angle1
	 *            1er vertex index
	 *            @param angle2
	 *            2ème vertex index
	 *            @param angle3
	 *            3ème vertex index
	 * 
	 ********************************************************************/
	public Face(int index, int angle1, int angle2, int angle3) {
		this.index = index;

		this.angles.add(new Integer(angle1));
		this.angles.add(new Integer(angle2));
		this.angles.add(new Integer(angle3));

	}

	/********************************************************************
	 * 
	 *            role : Renvoie l'angle à l'index de vertex correspondant
	 * 
	 *            @param index
	 *            L'index de vertex
	 * 
	 *            @return Un angle de vertex
	 * 
	 ********************************************************************/

	public int getAngle(int index) {
		return angles.get(index);
	}

	/********************************************************************
	 * 
	 *            role : Renvoie le nombre de coin de cette face
	 * 
	 *            @return nombre de coin
	 * 
	 ********************************************************************/
	public int getAngleCount() {
		return angles.size();
	}

	/******************************************************************************
	 * 
	 *            role : Permet de voir si cette face contient le coin
	 *            spécifié en paramètre
	 * 
	 *            @param vertex
	 *            Un vertex index
	 * 
	 *            @return boolean
	 * 
	 ******************************************************************************/
	public boolean contains(int vertex) {
		for (int i = 0; i < angles.size(); i++) {
			// Comparing Integer with int unboxes, so the values are compared, not the references.
			if (angles.get(i) == vertex) return true;
		}
		return false;
	}

	/******************************************************************************
	 * 
	 *            role : Retourne le nombre de triangles nécéssaires
	 *            pour afficher
	 *            le contenu de la liste des faces données en paramètres.
	 * 
	 *            @param list
	 *            Une liste des faces
	 * 
	 *            @return nombre de triangles nécéssaires
	 * 
	 ******************************************************************************/
	public static int getTriangleCount(Vector<Face> list) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			// A polygon with n corners needs n - 2 triangles; a triangle, a quad and a pentagon
			// together need 1 + 2 + 3 = 6. Faces with fewer than three corners add nothing.
			if (list.get(i).angles.size() > 2) sum += list.get(i).angles.size() - 2;
		}
		return sum;
	}

	/******************************************************************************
	 * 
	 *            role : Retourne un vecteur normal, celui de la face
	 * 
	 *            @param vertex
	 *            Une liste de points 3D correspond à celle de ses
	 *            vertexs,
	 *            il suffit d'utiliner v1,v2,v3 pour calculer la normal
	 * 
	 *            @return Une normale de la face
	 * 
	 ******************************************************************************/
	public Vector3d getNormal(Vector<Point3d> vertex) {
		// Only the first three corners are used, and at least three are required. The normal is
		// (p2 - p1) x (p0 - p1): swapping t1 and t2 or reordering the corners flips its sign.
		Point3d pn = vertex.get(angles.get(1));
		Point3d pm = vertex.get(angles.get(0));
		Point3d pp = vertex.get(angles.get(2));

		Vector3d t1 = new Vector3d(pp.x - pn.x, pp.y - pn.y, pp.z - pn.z);
		Vector3d t2 = new Vector3d(pm.x - pn.x, pm.y - pn.y, pm.z - pn.z);

		Vector3d n = new Vector3d();
		return EGL_Math.normalize(EGL_Math.cross(t1, t2, n));
	}

	/******************************************************************************
	 * 
	 *            role : Ajoute la normale calculer de la face courante,
	 *            directement
	 *            aux vertexs correspondant dans la liste de normale.
	 * 
	 *            @param vertex
	 *            Une liste de points 3D correspond à celle de ses
	 *            vertexs,
	 *            il suffit d'utiliner v1,v2,v3 pour calculer la normal
	 * 
	 *            @param normals
	 *            : Une liste de normals par vertex.
	 * 
	 ******************************************************************************/
	public void addNormalToEdges(Vector<Point3d> vertex, Vector<Vector3d> normals) {
		// normals must already hold one vector for every vertex index used. The face normal is
		// added to three running sums, and the caller normalizes them after all faces are added.
		Point3d pn = vertex.get(angles.get(1));
		Point3d pm = vertex.get(angles.get(0));
		Point3d pp = vertex.get(angles.get(2));

		Vector3d t1 = new Vector3d(pp.x - pn.x, pp.y - pn.y, pp.z - pn.z);
		Vector3d t2 = new Vector3d(pm.x - pn.x, pm.y - pn.y, pm.z - pn.z);

		Vector3d n = new Vector3d();

		EGL_Math.cross(t1, t2, n);
		// A zero-area face has a zero cross product, and normalizing it gives NaN components that
		// then enter all three sums.
		n.normalize();

		normals.get(angles.get(0)).add(n);
		normals.get(angles.get(1)).add(n);
		normals.get(angles.get(2)).add(n);
	}

	/******************************************************************************
	 * 
	 *            role : Assigne les index donnes en
	 *            parametre aux index de normales.
	 * 
	 *            @param normalIndex1
	 *            1er Index de la normale
	 *            @param normalIndex2
	 *            2nd Index de la normale
	 *            @param normalIndex3
	 *            3ème Index de la normale
	 * 
	 ******************************************************************************/
	public void setNormalIndex(Integer normalIndex1, Integer normalIndex2, Integer normalIndex3) {
		// Unboxing throws NullPointerException if any argument is null.
		ni1 = normalIndex1;
		ni2 = normalIndex2;
		ni3 = normalIndex3;
	}

}
