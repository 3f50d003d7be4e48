/*
 * Turns an image, read as a height map, into a normal map, either from the command line or through
 * one MainInterface window per file. The pipeline runs in three steps. parasite blends in random
 * gray noise, traiteImage computes a normal per pixel from neighbor brightness and puts the height
 * in alpha, and applyBlur applies a 3x3 smoothing several times. Each step reads the static
 * parameters at the top, so changing them between calls changes later results. Neighbors wrap to
 * the opposite edge in traiteImage and in the blur.
 */
package org.brilador.normal_map_generator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class NormalMapGenerator 
{
	// commands
	public static int gaussianBlur = 0;
	public static double depth = 2.0; // Depth de la normalMap, -50 ... 50
	static int parasites = 1; // parasites 0 .. 100
	
	static boolean HM = true; // HeightMap for alphaChannel
	static boolean IHM = false; // Invert AlphaChannel
	
	/**
	 * Size of the image being blurred, set by applyBlur and read by the wrapping getters; parasite
	 * and traiteImage use their own locals of the same names instead.
	 */
	static int H,W;
	static int[][] alphaMap;
	
	static int[][] redMap;
	static int[][] greenMap;
	static int[][] blueMap;
	
	static class Vector
	{
		public double x,y,z;
		public Vector(double px, double py, double pz)
		{
			x=px; y=py; z=pz;
		}
	}

	/**
	 * Scales v to length 1 in place and returns the same object. traiteImage never passes a zero
	 * vector, because the z of its cross product is at least 1.
	 */
	private static Vector normalize(Vector v)
	{
		double f = Math.sqrt(v.x*v.x + v.y*v.y + v.z*v.z);
		
		v.x/=f; v.y/=f; v.z/=f;
		
		return v;
	}
	
	/**
	 * For traiteImage's tangents (a,0,dx) and (0,b,dy), the new vector is (-b*dx, -a*dy, a*b), so
	 * a flat area yields (0,0,a*b).
	 */
	private static Vector prodVect(Vector v1, Vector v2)
	{
		Vector pv = new Vector(0,0,0);
		
		pv.x = v1.y*v2.z - v2.y*v1.z;
		pv.y = v2.x*v1.z - v1.x*v2.z;
		pv.z = v2.y*v1.x - v1.y*v2.x;
		
		return pv;
	}
	
	/**
	 * Returns an opaque copy in which each pixel is blended toward one random gray, the same gray
	 * for all three channels; the source alpha is dropped.
	 */
	public static BufferedImage parasite(BufferedImage Source)
	{
		int W = Source.getWidth();
		int H = Source.getHeight();
		
		BufferedImage res = new BufferedImage(W, H,BufferedImage.TYPE_INT_ARGB);
		
		Random rand = new Random();
		
		for(int i=0;i<W;i++)
			for(int j=0;j<H;j++)
			{
				int paraV = rand.nextInt(256);
				// Source weight, from (100-parasites)/100 up to 1.0. With parasites 0 the copy is
				// unchanged, and with 100 a pixel can become pure noise; red 200 blended with gray
				// 100 at weight 0.99 gives about 199.
				float para = (float)(100-rand.nextInt(parasites+1))*0.01f;
				    		
				int c1 = Source.getRGB(i, j);

				int red = (int)(((c1>>16) & 0xFF)*para+(1.0f-para)*paraV);
				int green = (int)(((c1>>8) & 0xFF)*para+(1.0f-para)*paraV);
				int blue = (int)((c1 & 0xFF)*para+(1.0f-para)*paraV);
				
				res.setRGB(i,j,0xFF000000 + red*65536 + green*256 + blue);
			}
	
		return res;
	}

	/**
	 * Treats the mean of R, G and B as height and returns, for each pixel, the surface normal
	 * packed into RGB with an alpha taken from the pixel's own height.
	 */
	public static BufferedImage traiteImage(BufferedImage Source)
	{
		int W = Source.getWidth();
		int H = Source.getHeight();
		
		BufferedImage res = new BufferedImage(W, H,BufferedImage.TYPE_INT_ARGB);
		
		for(int i=0;i<W;i++)
			for(int j=0;j<H;j++)
			{
				int c1,c2;
				 
				// At x = 0 the left neighbor wraps to the last column; the next three blocks fetch
				// the right, upper and lower neighbors the same way, each summing R+G+B (0 to
				// 765).
				if(i>0) c1 = Source.getRGB(i-1, j); else c1 = Source.getRGB(W-1,j);				
				c2 = (c1>>16) & 0xFF;	double cmx = c2;
				c2 = (c1>>8) & 0xFF;	cmx += c2;
				c2 = (c1) & 0xFF;		cmx += c2;

				if(i<W-1) c1 = Source.getRGB(i+1, j); else c1 = Source.getRGB(0,j);
				c2 = (c1>>16) & 0xFF;	double cpx = c2;
				c2 = (c1>>8) & 0xFF;	cpx += c2;
				c2 = (c1) & 0xFF;		cpx += c2;

				if(j>0) c1 = Source.getRGB(i, j-1); else c1 = Source.getRGB(i,H-1);
				c2 = (c1>>16) & 0xFF;	double cmy = c2;
				c2 = (c1>>8) & 0xFF;	cmy += c2;
				c2 = (c1) & 0xFF;		cmy += c2;

				if(j<H-1) c1 = Source.getRGB(i, j+1); else c1 = Source.getRGB(i,0);
				c2 = (c1>>16) & 0xFF;	double cpy = c2;
				c2 = (c1>>8) & 0xFF;	cpy += c2;
				c2 = (c1) & 0xFF;		cpy += c2;
	    		
				// Gris ...
				cmx = (0.3333*cmx-127.0)*0.0078*depth;
				// Each sum becomes a signed height: averaged to 0..255, centered on 127, then
				// scaled by 0.0078 times depth. With depth 2, a white neighbor gives about +2.0
				// and a black one about -1.98.
				cpx = (0.3333*cpx-127.0)*0.0078*depth;
				cmy = (0.3333*cmy-127.0)*0.0078*depth;
				cpy = (0.3333*cpy-127.0)*0.0078*depth;
	    		
				Vector t1,t2;
				
				// Interior tangents span two pixels and border ones span 1, so the same height
				// difference tilts the normal more at the edges.
				if(i>0 && i<W-1)
					t1 = new Vector(2,0,(cpx-cmx));
				else
					t1 = new Vector(1,0,(cpx-cmx));
				
				if(j>0 && j<H-1)
					t2 = new Vector(0,2,(cpy-cmy));
				else
					t2 = new Vector(0,1,(cpy-cmy));
	    		
				// A flat area gives (0,0,1), which the lines below encode as RGB (127,127,255);
				// since n has unit length, each color channel stays within 0..255.
				Vector n = normalize(prodVect(t1, t2));
	    		
				c1 = Source.getRGB(i, j);
				
				
				c2 = (c1>>16) & 0xFF;	int sum = c2;
				c2 = (c1>>8) & 0xFF;	sum += c2;
				c2 = (c1) & 0xFF;		sum += c2;
				
				sum = (int)(sum*0.33333);
				
				double ca;
				
				// With depth >= 0, alpha falls as brightness rises: at depth 2, gray 255 gives ca
				// ≈ 0.602 and ra 204, while black gives ra 255. With negative depth, black gives
				// ca 0 and ra 127.
				if(depth < 0)
				{
					ca=0.3333*sum*0.0078*depth*0.3*(-1);
				}
				else
				{
					ca=1.0-0.3333*sum*0.0078*depth*0.3;
				}
	    		
				int red = (int) (255*(0.5+n.x*0.5));
				int green = (int) (255*(0.5+n.y*0.5));
				int blue = (int) (255*(0.5+n.z*0.5));
	    		
				int ra=(int) (255*(0.5+ca*0.5));
				
				if(!HM)
				{
					ra=(int) (255.0);
				}
				else
				{
					if(IHM)
						ra=(int) (255.0-ra*1.0);
				}
				
				// Large depths push ca outside -1..1, so alpha is clamped. The product
				// ra*256*256*256 can overflow int, but that yields the same bits as ra << 24.
				ra=Math.max(0, Math.min(255, ra));
				res.setRGB(i, j, ra*256*256*256 + red*256*256 + green*256 + blue);
			}
	
		return res;
	}

	/**
	 * Coordinates wrap into the image, so a ±1 neighbor at an edge comes from the opposite side; W
	 * and H must be set by applyBlur first. The three getters below work the same way.
	 */
	private static int getRed(int i, int j)
	{
		while(i < 0) i += W;
		while(j < 0) j += H;
		
		while(i >= W) i -= W;
		while(j >= H) j -= H;
		
		return redMap[i][j];
	}
	
	private static int getGreen(int i, int j)
	{
		while(i < 0) i += W;
		while(j < 0) j += H;
		
		while(i >= W) i -= W;
		while(j >= H) j -= H;
		
		return greenMap[i][j];
	}
	
	private static int getBlue(int i, int j)
	{
		while(i < 0) i += W;
		while(j < 0) j += H;
		
		while(i >= W) i -= W;
		while(j >= H) j -= H;
		
		return blueMap[i][j];
	}
	
	private static int getAlpha(int i, int j)
	{
		while(i < 0) i += W;
		while(j < 0) j += H;
		
		while(i >= W) i -= W;
		while(j >= H) j -= H;
		
		return alphaMap[i][j];
	}

	/**
	 * Returns entry itself when gaussianBlur is 0 or less; otherwise it returns a new image
	 * smoothed gaussianBlur times. The static size and channel arrays are overwritten on every
	 * call, so calls must not overlap.
	 */
	public static BufferedImage applyBlur(BufferedImage entry)
	{
		if(gaussianBlur > 0)
		{
			BufferedImage result;

			W = entry.getWidth(); H = entry.getHeight();
			result = new BufferedImage(W,H, BufferedImage.TYPE_INT_ARGB);
			
			alphaMap = new int[W][H];
			redMap = new int[W][H];
			greenMap = new int[W][H];
			blueMap = new int[W][H];
			
			for(int i=0;i<W;i++)
			{
				for(int j=0;j<H;j++)
				{
					alphaMap[i][j]=(entry.getRGB(i, j) >> 24) & 0xFF;
					
					redMap[i][j]=(entry.getRGB(i, j) >> 16) & 0xFF;
	
					greenMap[i][j]=(entry.getRGB(i, j) >> 8) & 0xFF;
	
					blueMap[i][j]=(entry.getRGB(i, j)) & 0xFF;
				}
			}

			// weighted 3x3 blur, wrapping around the image edges
			for(int k=0;k<gaussianBlur;k++)
			{
				// Pixels are updated in place in scan order, so within a pass the previous column
				// and the pixel above are already smoothed when read.
				for(int i=0;i<W;i++)
				{
					for(int j=0;j<H;j++)
					{
						// The weights are 2 for the center, 1 for each side and 0.5 for each
						// corner, adding up to 8. The cast truncates: a center of 101 among
						// neighbors of 100 gives 802/8 = 100.25, which becomes 100.
						alphaMap[i][j] = (int) ((2*getAlpha(i,j) + getAlpha(i-1,j) + getAlpha(i,j-1)
		                        		+ getAlpha(i+1,j) + getAlpha(i,j+1)
		                        		+ 0.5*(getAlpha(i+1,j+1) + getAlpha(i+1,j-1)
		                        		+ getAlpha(i-1,j+1) + getAlpha(i-1,j-1)))/8.0);
						
						redMap[i][j]=(int) ((2*getRed(i,j) + getRed(i-1,j) + getRed(i,j-1)
	                            + getRed(i+1,j) + getRed(i,j+1)
	                            + 0.5*(getRed(i+1,j+1) + getRed(i+1,j-1)
	                            + getRed(i-1,j+1) + getRed(i-1,j-1)))/8.0);
						
						greenMap[i][j]=(int) ((2*getGreen(i,j) + getGreen(i-1,j) + getGreen(i,j-1)
	                              + getGreen(i+1,j) + getGreen(i,j+1)
	                              + 0.5*(getGreen(i+1,j+1) + getGreen(i+1,j-1)
	                              + getGreen(i-1,j+1) + getGreen(i-1,j-1)))/8.0);
						
						blueMap[i][j] =(int)  ((2*getBlue(i,j) + getBlue(i-1,j) + getBlue(i,j-1)
	                             + getBlue(i+1,j) + getBlue(i,j+1)
	                             + 0.5*(getBlue(i+1,j+1) + getBlue(i+1,j-1)
	                             + getBlue(i-1,j+1) + getBlue(i-1,j-1)))/8.0);
					}
				}
			}

			for(int i=0;i<W;i++)
			{
				for(int j=0;j<H;j++)
				{
					result.setRGB(i, j, alphaMap[i][j] << 24 | redMap[i][j] << 16 | greenMap[i][j] << 8 | blueMap[i][j]);
				}        
			}
			
			return result;
		}
		
		return entry;
	}

	/**
	 * Parses the options and file names, then, for each file, either writes the result directly or
	 * opens a window; windows open without waiting for one another and share the static
	 * parameters.
	 */
	public static void main(String[] args)
	{
		java.util.Vector<String> files = new java.util.Vector<String>();
		boolean noGUI=false;
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equals("--help"))
			{
				System.out.println("");
				System.out.println("");
				System.out.println("NormalMap Generator V1.2 :");
				System.out.println("--------------------------");
				System.out.println("");
				System.out.println("Commands :");
				System.out.println("  -b [i (0..20)]        Blur intensity ");
				System.out.println("  -p [i (0..100)]       Parasite intensity");
				System.out.println("  -d [i (-50..50)]      Depth");
				System.out.println("  -noGUI                No interface. Results are generated from given parameters.");
				System.out.println("  --help                Show those informations.");
				System.out.println("");
				System.out.println("You can enter multiple filename, they will be use one after another.");
				System.out.println("");
				System.out.println("Credits :");
				System.out.println("  Copyrights 2007.");
				System.out.println("  Author : Jean Dupont.");
				System.out.println("");
				System.out.println("");
				System.exit(0);
			}
			// The next argument is consumed only when it parses. On a bad or missing value, a
			// dialog appears, the option keeps its old value, and that argument is read again as
			// an option or a file.
			if(args[i].equals("-b"))
			{
				try{
					gaussianBlur=Math.abs(Integer.valueOf(args[i+1]));
					i++;
				}
				catch(Exception e){
					JOptionPane.showMessageDialog(null, "Expected integer value after '-b' command.");
				}
				continue;
			}
			if(args[i].equals("-p"))
			{
				try{
					parasites=Math.abs(Integer.valueOf(args[i+1]));
					i++;
				}
				catch(Exception e){
					JOptionPane.showMessageDialog(null, "Expected integer value after '-p' command.");
				}
				continue;
			}
			if(args[i].equals("-d"))
			{
				try{
					depth=Math.abs(Double.valueOf(args[i+1]));
					i++;
				}
				catch(Exception e){
					JOptionPane.showMessageDialog(null, "Expected float value after '-d' command.");
				}
				continue;
			}
			if(args[i].equals("-noGUI"))
			{
				noGUI=true;
				continue;
			}
			// Any other argument, including an unknown option, is taken as a file name.
			files.add(args[i]);
		}
		
		if(files.size() == 0)
		{
			if(noGUI)
			{
				System.out.println("You must at least specify one image/HeightMap... exiting");
				return;
			}
			JFileChooser c = new javax.swing.JFileChooser("./")
			{
				private static final long serialVersionUID = 1L;
			
			    // Shows only folders and files ending in .png, .bmp, .jpeg or .jpg, ignoring case.
			    public boolean accept(File f) {
			            return (f.isDirectory() || (f.getAbsolutePath().toLowerCase().endsWith(".png") ||
			            							f.getAbsolutePath().toLowerCase().endsWith(".bmp") ||
			            							f.getAbsolutePath().toLowerCase().endsWith(".jpeg") ||
			            							f.getAbsolutePath().toLowerCase().endsWith(".jpg")
			            )) ? true : false;
			    }
			};
			int res = c.showOpenDialog(null);
			
			if(res == JFileChooser.CANCEL_OPTION)
				return;
			
			// Any result other than approve or cancel reopens the dialog.
			while(true)
			{
				if(res == JFileChooser.APPROVE_OPTION)
				{
					files.add(c.getSelectedFile().getAbsolutePath());
					for(File f : c.getSelectedFiles())
					{
						System.out.println("adding "+f.getAbsolutePath());
						files.add(f.getAbsolutePath());
					}
					break;
				}
				res = c.showOpenDialog(null);
				if(res == JFileChooser.CANCEL_OPTION)
					return;
			} 
		}
		
		for(int i=0;i<files.size();i++)
		{
			if(noGUI)
			{
				System.out.println("rthere");
			   String fileName = files.get(i);
			   String file = new File(fileName).getAbsoluteFile().getParentFile().getAbsolutePath();				
			   file += File.separator+"NM-";
			   // A name without extension is taken whole.
			   String name = new File(fileName).getName();
			   file += name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
			   file += ".png";
		    		
			   try {
				   BufferedImage image = javax.imageio.ImageIO.read(new File(fileName));
				   // When no reader decodes the file, ImageIO returns null, which is turned into
				   // an exception so the same report covers it.
				   if(image == null) throw new IOException("no reader decodes it");
				   BufferedImage finale = NormalMapGenerator.applyBlur(traiteImage(parasite(image)));
				   javax.imageio.ImageIO.write(finale, "PNG", new File(file));
			   } catch (IOException e) {
				   // Reported, and the next file is still processed.
				   System.err.println("Could not make "+file+" from "+fileName+" : "+e.getMessage());
			   }
			}
			else
			{
				System.out.println("here");
				MainInterface.create(files.get(i));
			}
		}
	}
}
