/*
 * Opens a Swing window that previews a normal map built from one image and lets the user tune it
 * before saving. The constructor runs the pipeline in NormalMapGenerator (noise, then normals,
 * then blur) and keeps every stage. Each control writes a static parameter of NormalMapGenerator,
 * reruns only the stages from the one it affects onward, then repaints. The preview draws the
 * stage picked by the vertical slider over a checkerboard, zoomed by the mouse wheel. OK saves the
 * final stage as a PNG beside the source and closes the window, and cancel closes it without
 * saving.
 */
package org.brilador.normal_map_generator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainInterface extends JFrame 
{
	private static final long serialVersionUID = 1L;

	/**
	 * When the blur count is 0, finale is the same object as normalesMap, because applyBlur then
	 * returns its input.
	 */
	BufferedImage originale;
	BufferedImage normalesMap;
	BufferedImage parasite;
	BufferedImage finale;
	
	String fileName;
	
	/**
	 * Static, so the zoom is shared by every open window.
	 */
	static float SCALE = 1;

	/**
	 * Each window has its own stage selector. Values: 1 original, 2 noised, 3 normal map, 4
	 * blurred result.
	 */
	JSlider showLevel = new JSlider(1,4);

	/**
	 * All stages are built from NormalMapGenerator's current static parameters, so a later window
	 * starts from whatever an earlier one left set.
	 */
	public MainInterface(BufferedImage image, String fn)
	{
		super("NormalMapGenerator");

		originale = image;
		parasite = NormalMapGenerator.parasite(originale);
		normalesMap = NormalMapGenerator.traiteImage(parasite);
		finale = NormalMapGenerator.applyBlur(normalesMap);
		fileName = fn;
		
		// A 20x20 tile of two white and two gray 10-pixel squares; tiled behind the image, it
		// shows where the alpha height map makes pixels transparent.
		BufferedImage bg = new BufferedImage(20,20,BufferedImage.TYPE_INT_RGB);
		Graphics gr = bg.getGraphics();
		gr.setColor(Color.WHITE);gr.fillRect(0,0,20,20);
		gr.setColor(Color.GRAY);gr.fillRect(0,0,10,10);gr.fillRect(10,10,10,10);
		
	    GenerateDisplay(bg);
	}
	
	public void GenerateDisplay(final BufferedImage bg)
	{
		final JFrame window = this;
		
		JButton okbtn = new JButton("ok");
		JButton ccbtn = new JButton("cancel");
		final JSlider blurS = new JSlider(0, 20);
		final JSlider paraS = new JSlider(0, 100);
		final JSlider depth = new JSlider(-500, 500);
		
		final JPanel display = new JPanel ()
		{
			private static final long serialVersionUID = 1L;

			public void paintComponent (Graphics g)
			{
				super.paintComponent(g);				
				if(finale != null)
				{
					Graphics2D g2 = (Graphics2D) g;
                    
					g2.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					
					// The origin moves to the panel center before scaling, so the image stays
					// centered while zooming; the inverse steps at the end undo both on the
					// Graphics.
					g2.translate(this.getWidth()/2.0,this.getHeight()/2.0);
					g2.scale(SCALE,SCALE);
					
					g2.setPaint(new TexturePaint(bg,
				            new Rectangle2D.Float(0,0, bg.getWidth(), bg.getHeight())));
					
					g2.fillRect(-finale.getWidth()/2,-finale.getHeight()/2,finale.getWidth(), finale.getHeight());
					
					
					// Every pipeline step keeps width and height, so finale's rectangle fits any
					// stage; any value other than 1 to 3 shows finale.
					BufferedImage draw = finale;
					if(showLevel.getValue() == 1) draw = originale;
					if(showLevel.getValue() == 2) draw = parasite;
					if(showLevel.getValue() == 3) draw = normalesMap;
					g2.drawImage(draw,-finale.getWidth()/2,-finale.getHeight()/2, finale.getWidth(), finale.getHeight(), null);
					
					g2.scale(1/SCALE,1/SCALE);
					g2.translate(-this.getWidth()/2.0,-this.getHeight()/2.0);
				}			
			}
		};
		
		display.addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				// Each wheel unit changes the zoom by 2 percent, and the changes compound: 3 units
				// give a factor of 1-3/50 = 0.94, and -3 units give 1.06.
				SCALE *= (1-e.getUnitsToScroll()/50.0);
				
				display.repaint();
			}
		});
		
		display.setToolTipText("Use mousewheel to zoom in/out");
		
		okbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// For /img/rock.tex.png this builds /img/NM-rock.tex.png, since only the text
				// after the last dot is dropped.
				String file = new File(fileName).getAbsoluteFile().getParentFile().getAbsolutePath();				
				file += File.separator+"NM-";
				// A name without extension is taken whole.
				String name = new File(fileName).getName();
				file += name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
				file += ".png";
				
				try {
					// Saves finale whatever stage the preview currently shows.
					ImageIO.write(finale, "PNG", new File(file));
				} catch (IOException e) {
					// The window stays open, so the user can free the place and save again.
					JOptionPane.showMessageDialog(window, "Could not save "+file+" : "+e.getMessage());
					return;
				}
				
				window.dispose();				
			}
		});
		
		ccbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.dispose();				
			}
		});
		
		blurS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				NormalMapGenerator.gaussianBlur = blurS.getValue();
				finale = NormalMapGenerator.applyBlur(normalesMap);
				display.repaint();
			}
		});
		
		paraS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				NormalMapGenerator.parasites = paraS.getValue();
				
				// New random noise is drawn, so every later stage is rebuilt; moving the slider
				// back to an earlier value gives different noise.
				parasite = NormalMapGenerator.parasite(originale);
				normalesMap = NormalMapGenerator.traiteImage(parasite);
				finale = NormalMapGenerator.applyBlur(normalesMap);
				
				display.repaint();
			}
		});
		
		depth.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The slider's range of -500 to 500 maps to a depth of -50.0 to 50.0 in steps of
				// 0.1. The noised image is kept, and only the normals and the blur are rebuilt.
				NormalMapGenerator.depth = (float)depth.getValue()/10;
				NormalMapGenerator.gaussianBlur = blurS.getValue();
				normalesMap = NormalMapGenerator.traiteImage(parasite);
				finale = NormalMapGenerator.applyBlur(normalesMap);
				
				display.repaint();
			}
		});
		
		int W = 700;
		
		display.setBackground(Color.BLACK);
		this.showLevel.setOrientation(SwingConstants.VERTICAL);
		this.showLevel.setBounds(0, 0, 25, 480);
		display.setBounds(25, 0, W-25, 480);
		paraS.setBounds(100, 480, W-100, 25);
		depth.setBounds(100, 515, W-100, 25);
		blurS.setBounds(100, 550, W-100, 25);
		okbtn.setBounds(100, 605, 200, 25);
		ccbtn.setBounds(400,605,200, 25);
		
		// The listeners are already attached, and JSlider fires only on an actual change from its
		// midpoint default, so these calls can recompute the images, and a change to paraS draws
		// fresh noise.
		blurS.setValue(NormalMapGenerator.gaussianBlur);
		paraS.setValue(NormalMapGenerator.parasites);
		// Depth is stored unscaled, so it is multiplied by 10 and truncated for the integer
		// slider; 2.0 becomes 20.
		depth.setValue((int)(10*NormalMapGenerator.depth));
		
		this.getContentPane().setLayout (null);
		this.getContentPane().add(depth);
		this.getContentPane().add(blurS);
		this.getContentPane().add(paraS);
		this.getContentPane().add(okbtn);
		this.getContentPane().add(ccbtn);
		this.getContentPane().add(display);
		this.getContentPane().add(this.showLevel);

		JLabel l3 = new JLabel("Parasites :");
		l3.setBounds(10, 480, 80, 25);
		this.getContentPane().add(l3);
		
		JLabel l2 = new JLabel("Depth :");
		l2.setBounds(10, 515, 80, 25);
		this.getContentPane().add(l2);
		
		JLabel l1 = new JLabel("Bluring :");
		l1.setBounds(10, 550, 80, 25);
		this.getContentPane().add(l1);
		
		final JCheckBox heiMap = new JCheckBox("Include HeightMap in Alpha channel.",true);
		final JCheckBox invHeiMap = new JCheckBox("Invert HeightMap.",false);

		heiMap.setBounds(130, 575, 250, 25);
		this.getContentPane().add(heiMap);

		invHeiMap.setBounds(400, 575, 250, 25);
		this.getContentPane().add(invHeiMap);
		
		ActionListener changes = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Both boxes share this listener, which reads both states. Noise is unaffected, so
				// only the normals and the blur are rebuilt.
				NormalMapGenerator.HM = heiMap.isSelected();
				NormalMapGenerator.IHM = invHeiMap.isSelected();
				normalesMap = NormalMapGenerator.traiteImage(parasite);
				finale = NormalMapGenerator.applyBlur(normalesMap);
				display.repaint();
			}
		};
		
		heiMap.addActionListener(changes);
		invHeiMap.addActionListener(changes);
		
		ChangeListener levelChanges = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e) {
				display.repaint();
			}
		};
		// Picking a stage only repaints; no image is recomputed.
		showLevel.addChangeListener(levelChanges);
		showLevel.setValue(4);
		
		this.setSize(W,675);
	    this.setLocationRelativeTo(null);

	    this.setResizable(false);
	    this.setVisible(true);
	}
	
	/**
	 * If reading fails, or no reader decodes the file, the exception is dropped and no window opens.
	 */
	public static void create(String fileName)
	{
		try {
			BufferedImage image = javax.imageio.ImageIO.read(new File(fileName));
		   
			// The constructor shows the window itself, so no reference is kept.
			if(image != null)new MainInterface(image, fileName);
		} catch (IOException e) {
		}
	}

}
