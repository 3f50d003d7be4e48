/*
 * Geometry helpers in immediate-mode OpenGL. Three methods rotate a copy of a point about one
 * axis. drawRevolutionSolid sweeps a 2D profile around the Y axis as a series of triangle strips,
 * one per angular step. It rotates its working position and normal lists in place after each
 * vertex pair, so each strip begins at the ring where the previous one ended.
 */
package org.brilador.libs;

import static org.lwjgl.opengl.GL11.*;

import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.shaders.EGL_Shader;

public class EGL_Lib_RevolutionSolid
{
  /**
   * Builds a 4x4 rotation matrix about X from agDeg, converted to radians with EGL_Math.Deg2Rad,
   * and applies it to a new Point3d. The argument point itself is not changed.
   */
  public static Point3d pivoteOx(Point3d vector, double agDeg)
  {
    Point3d res;
    float c=(float) Math.cos(agDeg*EGL_Math.Deg2Rad);
    float s=(float) Math.sin(agDeg*EGL_Math.Deg2Rad);

    final float [] mat = { 1, 0, 0, 0, //column 1
                           0, c,-s, 0, //column 2
                           0, s, c, 0, //column 3
                           0, 0, 0, 1};//column 4

    res = new Point3d(vector.x, vector.y, vector.z);
    EGL_Math.multiplyPointMatrice(mat, res);

    return res;
  }

  /**
   * Same as pivoteOx, but rotates about the Y axis.
   */
  public static Point3d pivoteOy(Point3d vector, double agDeg)
  {
    Point3d res;
    float c=(float) Math.cos(agDeg*EGL_Math.Deg2Rad);
    float s=(float) Math.sin(agDeg*EGL_Math.Deg2Rad);

    final float [] mat = { c, 0,-s, 0, //column 1
                           0, 1, 0, 0, //column 2
                           s, 0, c, 0, //column 3
                           0, 0, 0, 1};//column 4

    res = new Point3d(vector.x, vector.y, vector.z);
    EGL_Math.multiplyPointMatrice(mat, res);

    return res;
  }

  /**
   * Same as pivoteOx, but rotates about the Z axis and takes the angle as a float.
   */
  public static Point3d pivoteOz(Point3d vector, float agDeg)
  {
    Point3d res;
    float c=(float) Math.cos(agDeg*EGL_Math.Deg2Rad);
    float s=(float) Math.sin(agDeg*EGL_Math.Deg2Rad);

    final float [] mat = { c,-s, 0, 0, //column 1
                           s, c, 0, 0, //column 2
                           0, 0, 1, 0, //column 3
                           0, 0, 0, 1};//column 4

    res = new Point3d(vector.x, vector.y, vector.z);
    EGL_Math.multiplyPointMatrice(mat, res);

    return res;
  }

  public static void drawRevolutionSolid(EGL_Shader shader,
                                         Vector<Point3d> points,
                                         int steps,
                                         float vScale,
                                         float uScale,
                                         float maxAngle)
  {
    Vector3d normal, tangent;
    Point3d punto;

    // Example: maxAngle 360 with steps 36 gives 10 degrees (about 0.1745 rad) per strip, and stepU
    // is 1/36.
    float stepAngle = (float) ((maxAngle / 180. * Math.PI) / (float) (steps));
    float stepU = 1.0f / steps;
    float totalLength = 0.0f;

    for (int i=0; i < points.size()-1; i++)
      totalLength += points.get(i).distance(points.get(i+1));

    float [] vCoords = new float[points.size()];
    float dist = 0;

    for (int i=0; i < points.size()-1; i++)
    {
      // V runs from vScale at the first point down toward 0 by arc length. Segments of 1 and 3
      // (total 4) with vScale 1 give 1, 0.75 and 0.
      vCoords[i] = (1.0f - dist / totalLength) * vScale;
      dist += points.get(i).distance(points.get(i+1));
    }

    vCoords[points.size()-1] = 0.0f;

    Vector<Point3d> positions = new Vector<>();
    Vector<Vector3d> tangents = new Vector<>();
    Vector<Vector3d> normals = new Vector<>();

    for (int i=0; i < points.size(); i++)
    {
      // The end points reuse themselves as their missing neighbour, so the tangent there is a
      // one-sided difference.
      Point3d prev = points.get(Math.max(i-1, 0));
      Point3d cur = points.get(i);
      Point3d next = points.get(Math.min(i+1, points.size()-1));

      // The profile lies in the XY plane, so z is dropped and each point starts at angle 0.
      positions.add(new Point3d(cur.x,cur.y,0));
      // The normal comes from EGL_Math.cross of the in-plane tangent with the -Z axis, then is
      // normalized to unit length.
      tangent = new Vector3d(next.x-prev.x,next.y-prev.y,0);
      normal = new Vector3d(0.0,0.0,-1.0);
      EGL_Math.cross(tangent, normal, normal);
      EGL_Math.normalizev(normal);

      normals.add(normal);
      tangents.add(new Vector3d(0., 0., -1.));
    }

    float c=(float) Math.cos(stepAngle);
    float s=(float) Math.sin(stepAngle);

    // A single rotation by stepAngle about Y, reused for every vertex.
    final float [] mat = { c, 0,-s, 0, //column 1
                           0, 1, 0, 0, //column 2
                           s, 0, c, 0, //column 3
                           0, 0, 0, 1};//column 4

    for (int i=0; i < steps; i++)
    {
      glBegin(GL_TRIANGLE_STRIP);
      for (int j=0; j < points.size(); j++)
      {
        normal = normals.get(j);
        punto = positions.get(j);
        tangent = tangents.get(j);

        glNormal3d(normal.x, normal.y, normal.z);
        glTexCoord2d(i * stepU * uScale, vCoords[j]);
        glVertex3d(punto.x, punto.y, punto.z);

        // These values are rotated in place, so the stored ring advances one step. Each step's
        // second vertex and the next strip's first vertex come from it.
        EGL_Math.multiplyPointMatrice(mat, punto);
        EGL_Math.multiplyVectorMatrice(mat, normal);
        EGL_Math.multiplyVectorMatrice(mat, tangent);

        glNormal3d(normal.x, normal.y, normal.z);
        glTexCoord2d((i+1) * stepU * uScale, vCoords[j]);
        glVertex3d(punto.x, punto.y, punto.z);
      }
      glEnd();
    }
  }
}
