/*
 * Shows an undecorated, always-on-top window sized to and painted with an image read from the
 * given file path, registering itself as the instance desactivate disposes. Subclasses override
 * addComponents to place components on the null-layout panel before the window is shown; a read
 * failure propagates as IOException.
 */
package org.brilador.splash_screen;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OptionSplashScreen extends JFrame{

	private static final long serialVersionUID = 1L;

	private static OptionSplashScreen singleton = null;

	
	BufferedImage BG;
	
	int Delay;
	
	public OptionSplashScreen(final String title,String bg) throws IOException{
		super(title);
		setAlwaysOnTop(true);
		setUndecorated(true);	
		BG = ImageIO.read(new File(bg));
		singleton = this;
		setSize(BG.getWidth(),BG.getHeight());
        setLocationRelativeTo(null);
        JPanel p = new JPanel(){
			private static final long serialVersionUID = 1L;
			
			@Override public void paintComponent(Graphics g){				
				g.drawImage(BG,0,0,null);
			}
		};
		
		add(p,BorderLayout.CENTER);
		p.setBounds(0,0,BG.getWidth(),BG.getHeight());
		p.setLayout(null);
		
		addComponents(p);
		
		setVisible(true);
		setLocationRelativeTo(null);				
	}
	
	/**
	 * Called from the constructor, before any subclass field initializers have run.
	 */
	public void addComponents(JPanel p){}
		
	public static void desactivate(){
		if(singleton != null)singleton.dispose();
	}
	

}
