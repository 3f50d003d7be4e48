/*
 * Reads a VirChor XML model and renders it at once with legacy OpenGL immediate-mode calls. The
 * public loadSubdivision entry points record the file name, parse the document, splice in the
 * files it includes, then walk the element tree. Each subdivision element is parsed into the
 * shared static vertex, face and normal lists and drawn by drawShape before the next one replaces
 * them. All state is static and GL calls happen during loading, so a load needs a current OpenGL
 * context on the calling thread, and concurrent loads would share the same lists.
 */
package org.brilador.loaders;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.libs.EGL_Math;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.lwjgl.opengl.GL11;

public class VirChorLoader {

	static Vector<Point3d> vertexs;
	static Vector<Face> facesList;
	/**
	 * Per-vertex texture coordinates; reset to null on each load and used by drawShape only when
	 * its size matches the vertex count.
	 */
	static Vector<Point2D> vertextexture = null;
	static Vector<Vector3d> normals;
	/**
	 * Chooses per-vertex normals (true) or per-face or per-corner normals in drawShape; set from
	 * the smooth argument of each load.
	 */
	static boolean smoothNormals = true;

	public  static void loadSubdivision(String fileName)
	{
		// Defaults to smoothed normals.
		loadSubdivision(fileName, true);
	}

	/**
	 * Path of the file being loaded; importIncludes resolves include hrefs against its directory
	 * and that directory's ancestors, so it has to be set before the include pass runs.
	 */
	static String Filename;
	public  static void loadSubdivision(String fileName,boolean smooth)
	{
		Filename = fileName;
		System.out.println("Loading FILE");
		Document doc = XML_Utils.readXMLDocument(fileName);
		System.out.println("Done. Analysing...");
		loadSubdivision(doc, smooth);
	}

	private static void loadSubdivision(Document doc, boolean smooth)
	{
		smoothNormals = smooth;
		// Each load starts from empty lists so that data from a previous model is not drawn again.
		vertexs = new Vector<Point3d>();
		normals = new Vector<Vector3d>();
		facesList = new Vector<Face>();
		vertextexture = null;
		// Includes are spliced in before the walk so that subdivision nodes from included files
		// are found by loadNode like inline ones.
		Element root = importIncludes(doc.getRootElement());
		loadNode(doc, root);
	}

	private static Element importIncludes(Element Main) {

		// getContentSize is reread on every pass; a replacement takes the same slot, so the count
		// stays the same.
		for(int i=0 ; i < Main.getContentSize() ; i++)
		{
			Content child = Main.getContent(i);

			if(child instanceof Element)
			{
				Element node = (Element) child;

				if(node.getName().toLowerCase().equals("include"))
				{
					System.out.println("Include found : "+ node.getAttributeValue("href").replace("{#Model}", "Simon"));

					// Includes whose href contains shader are left in place and are only recursed
					// into.
					if( ! node.getAttributeValue("href").replace("{#Model}", "Simon").contains("shader"))
					{
						// The search starts in the loaded file's directory and climbs toward the
						// filesystem root, and the first existing match wins: href models/a.xml
						// loaded from /data/x/scene.xml tries /data/x/models/a.xml, then
						// /data/models/a.xml. If nothing matches, the include element stays in the
						// tree.
						File root = new File(Filename).getAbsoluteFile().getParentFile();
						while(root != null)
						{
							File f = new File(root.getAbsolutePath()+'/'+node.getAttributeValue("href").replace("{#Model}", "Simon"));
							if( f.exists() )
							{
								Document includedDoc = XML_Utils.readXMLDocument( f.getAbsolutePath() );
								// The included root is detached from its own document so that it
								// can take the include element's slot.
								Main.setContent(i, includedDoc.getRootElement().detach());
								// Ends the upward search.
								root = null;
							}
							else
							{
								root = root.getParentFile();
							}
						}
					}
				}
				importIncludes((Element) Main.getContent(i)); // Recheck for includes, in what now stands at i ...
			}
		}
		return Main;
	}

	private static void loadDocumentSubNodes(Document doc, Element root) {
		for(int i=0 ; i < root.getChildren().size() ; i++)
			loadNode(doc, (Element) root.getChildren().get(i));
	}

	/**
	 * Only elements named exactly subdivision are loaded. Any other element is treated as a
	 * container whose children are visited depth first, so several subdivisions are drawn one
	 * after another in document order.
	 */
	private static void loadNode(Document doc , Element node) {

		System.out.println("Load node : " + node.getName());

		if(node.getName().equals("subdivision"))
		{
			boolean readed = loadShapeNode(doc,node);
			if( readed )
				drawShape();
		}
		else
		{
			loadDocumentSubNodes(doc, node);
		}
	}

	private static Vector<Vector3d> getNormalsFromList(Element parent) {
		Vector<Vector3d> res = new Vector<Vector3d>();
		for( Object point : parent.getChildren("normal") )
		{
			res.add( 
					new Vector3d( 
							Float.valueOf(((Element)point).getAttributeValue("x")).floatValue() ,
							Float.valueOf(((Element)point).getAttributeValue("y")).floatValue() ,
							Float.valueOf(((Element)point).getAttributeValue("z")).floatValue() 
							)
					);
		}

		return res;
	}

	private static Vector<Point3d> getVertexFromList(Element parent) {

		Vector<Point3d> res = new Vector<Point3d>();
		// The z range is computed only for the log line below and does not affect the returned
		// list.
		float min = 1000000.0f;
		float max = -10000000.0f;

		for( Object point : parent.getChildren("vertex") )
		{
			res.add( 
					new Point3d( 
							Float.valueOf(((Element)point).getAttributeValue("x")).floatValue() ,
							Float.valueOf(((Element)point).getAttributeValue("y")).floatValue() ,
							Float.valueOf(((Element)point).getAttributeValue("z")).floatValue() 
							)
					);

			if( Float.valueOf( ((Element)point).getAttributeValue("z") ) < min )
				min = Float.valueOf( ((Element)point).getAttributeValue("z") );

			if( Float.valueOf( ((Element)point).getAttributeValue("z") ) > max )
				max = Float.valueOf( ((Element)point).getAttributeValue("z") );
		}

		System.out.println("MIN AND MAX : " + min + "   " + max);
		return res;
	}

	private static Vector<Face> getFacesFromList(Element parent) {


		Vector<Face> res = new Vector<Face>();
		// Faces are numbered from 1 in document order.
		int index = 1;
		for( Element face : (List<Element>)parent.getChildren("face") )
		{
			String vals = face.getText();
			Vector<Integer> values = new Vector<Integer>();
			// Splitting on a single space yields empty tokens for repeated spaces, and these are
			// skipped: "1  2 3" gives [1, 2, 3]. Fewer than three numbers makes values.get throw,
			// and any numbers after the third are ignored.
			for( String s : vals.split(" "))
			{
				if(s.length() > 0 )
					values.add(Integer.valueOf(s));
			}
			res.add(new Face(index,values.get(0),values.get(1),values.get(2) ));
			index++;
		}

		System.out.println("NUMBER OF FACES : "+res.size());

		// facenormal elements are matched to faces by position: the n-th one sets the normal
		// indices of the n-th face, so more facenormals than faces makes res.get throw.
		index = 1;
		for( Element face : (List<Element>)parent.getChildren("facenormal") )
		{
			String vals = face.getText();
			Vector<Integer> values = new Vector<Integer>();
			for( String s : vals.split(" "))
			{
				if(s.length() > 0 )
					values.add(Integer.valueOf(s));
			}
			res.get(index-1).setNormalIndex(values.get(0),values.get(1),values.get(2) );
			index++;
		}

		return res;
	}

	static boolean noNormals = false;
	/**
	 * Returns false, so nothing is drawn, when tabface or tabvertex is missing. A missing
	 * tabnormal is allowed and is recorded in the static noNormals flag that drawShape reads.
	 */
	private static boolean loadShapeNode(Document doc, Element shape) {

		System.out.println("searching Faces");
		Element faces = shape.getChild("tabface");
		if(faces == null){
			System.out.println("ERROR : Import VirChor, no faces found... ");
			return false;
		}

		System.out.println("searching Vertices");
		Element coord = shape.getChild("tabvertex");
		if(coord == null){
			System.out.println("ERROR : Import VirChor, no vertices found... ");
			return false;
		}


		System.out.println("searching Normals");
		noNormals = false;
		Element norms = shape.getChild("tabnormal");
		if(norms == null){
			noNormals  = true;
		}

		System.out.println("searching TextureCoords");

		System.out.println("Reading Vertexs");

		vertexs = getVertexFromList(coord);

		System.out.println("Reading Faces");

		facesList = getFacesFromList(faces);

		if(noNormals)
			normals = new Vector<Vector3d>();
		else
			normals = getNormalsFromList(norms);

		// Vertex normals are derived only when the file has none and smoothing is requested: one
		// zero vector per vertex, then each face contributes through addNormalToEdges, then every
		// normal is normalized.
		if(noNormals && smoothNormals == true)
		{
			System.out.println("Computing Smoothed Normals");
			int vs = vertexs.size();
			for( int i = 0; i < vertexs.size(); i++)
			{
				System.out.println(" Adding NORMAL to VERTEX :"+i+"/"+vs);
				normals.add(new Vector3d(0,0,0));
			}

			vs = facesList.size();
			int c = 0;
			for( Face face : facesList)
			{
				// Face indices are 1-based, addNormalToEdges is 0-based.
				new Face(face.getAngle(0)-1, face.getAngle(1)-1, face.getAngle(2)-1).addNormalToEdges(vertexs,normals);
				System.out.println(" NORMAL OF FACE :" + c +"/"+vs);
				c++;
			}

			for( Vector3d normale : normals)
			{
				normale.normalize();
			}

			return true;
		}

		return true;

	}
	/**
	 * Vertex and normal indices stored in faces are 1-based, so every list lookup subtracts one.
	 */
	public static void drawShape() {

		System.out.println("Vertex Count : "+ vertexs.size());
		if(vertextexture != null) System.out.println("VertexText Count : "+ vertextexture.size());
		System.out.println("Face Count : "+ facesList.size());

		// Texture coordinates are emitted only when there is exactly one per vertex.
		boolean vtext  = vertextexture != null 
		&& vertexs.size() == vertextexture.size();

		boolean inside = false;

		int faces = 0;

		// Looks normals up by vertex index, so it needs one normal per vertex, either from the
		// smoothing pass or supplied in tabnormal.
		if(smoothNormals)
		{
			// For each face of that shape, we draw smoothed vertexs
			for( Face face : facesList )
			{						
				if(!inside){
					GL11.glBegin(GL11.GL_TRIANGLES);
					inside = true;
				}

				for( Integer i : face.angles ) 
				{
					glNormal( normals.get(i-1) );

					if( vtext )
					{
						glText( vertextexture.get(i-1) );
					}

					glVertex( vertexs.get(i-1) );
				}

				faces ++;
				// A GL_TRIANGLES block is closed after 256 faces and reopened on the next face:
				// 600 faces give blocks of 256, 256 and 88, and the last block is closed after the
				// loop.
				if(faces>=256) { GL11.glEnd(); inside = false; faces = 0;}

			}
		}

		else // Not smoothed normals
		{
			for( Face face : facesList )
			{
				if(!inside){
					GL11.glBegin(GL11.GL_TRIANGLES);
					inside = true;
				}

				// Calculate the normal of that face   

				Vector3d normal = new Vector3d();

				// Without file normals, one flat normal per face is set before the vertices; GL
				// keeps the current normal, so all three corners share it.
				if(noNormals)
				{												
					Point3d v1 = vertexs.get(face.angles.get(0)-1);
					Point3d v2 = vertexs.get(face.angles.get(1)-1);
					Point3d v3 = vertexs.get(face.angles.get(2)-1);

					// Calcule the normal face :
					normal = EGL_Math.cross(
							EGL_Math.normalize(EGL_Math.vectorize(v1,v2)),
							EGL_Math.normalize(EGL_Math.vectorize(v1,v3)) , normal );	
					normal.normalize();

					glNormal( normal );
				}

				int ct = 0;
				for( Integer i : face.angles ) 
				{

					// With file normals, each corner takes its own normal through the face's
					// normal indices; ct counts corners only in this case.
					if(!noNormals)
					{			
						if(ct == 0) glNormal( normals.get(face.ni1-1) );
						if(ct == 1) glNormal( normals.get(face.ni2-1) );
						if(ct == 2) glNormal( normals.get(face.ni3-1) );
						ct++;
					}			

					if( vtext )
					{
						glText( vertextexture.get(i-1));
					}

					glVertex( vertexs.get(i-1) );
				}

				faces ++;
				if(faces>=256) { GL11.glEnd(); inside = false; faces = 0;}

			}
		}

		if(inside)
			GL11.glEnd();

	}

	public static void glNormal( Vector3d p)
	{
		GL11.glNormal3d(p.x,p.y,p.z);
	}

	public  static void glText(Point2D p)
	{
		GL11.glTexCoord2d(p.getX(),p.getY());
	}

	/**
	 * Running x and y extents of every drawn vertex. They start at 0 and no load resets them, so
	 * the range always includes the origin: vertices with x from 2 to 5 leave minX at 0 and maxX
	 * at 5.
	 */
	static double minX = 0;
	static double minY = 0;
	static double maxX = 0;
	static double maxY = 0;

	public static void glVertex(Point3d p)
	{
		GL11.glVertex3d(p.x,p.y,p.z);

		if( p.x < minX )
			minX = p.x;
		if( p.x > maxX )
			maxX = p.x;
		if( p.y < minY )
			minY = p.y;
		if( p.y > maxY )
			maxY = p.y;
	}
}
