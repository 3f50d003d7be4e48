/*
 * Shows an image in an undecorated, always-on-top window for a fixed time: the constructor
 * displays it, then starts a daemon thread that sleeps for the delay and disposes it. desactivate
 * closes the most recently constructed screen early.
 */
package org.brilador.splash_screen;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SplashScreen extends JFrame{

	private static final long serialVersionUID = 1L;

	private static SplashScreen singleton = null;

	
	BufferedImage BG;
	
	/**
	 * Milliseconds passed to Thread.sleep; interruption ends the wait early and the screen is
	 * still disposed.
	 */
	int Delay;
	
	public SplashScreen(final String title,BufferedImage bg,int delay){
		super(title);
		setAlwaysOnTop(true);
		setUndecorated(true);	
		BG = bg;
		Delay = delay;
		// Set before the window is built, so desactivate can reach it during construction.
		singleton = this;
		setSize(bg.getWidth(),bg.getHeight());
        setLocationRelativeTo(null);
        JPanel p = new JPanel(){
			private static final long serialVersionUID = 1L;
			
			@Override public void paintComponent(Graphics g){				
				g.drawImage(BG,0,0,null);
			}
		};
		
		add(p,BorderLayout.CENTER);
		p.setBounds(0,0,bg.getWidth(),bg.getHeight());
		p.setLayout(null);
		
		
		setVisible(true);
		setLocationRelativeTo(null);		
		// closes the splash screen once the delay has elapsed
		Thread t = new Thread(){public void run(){
			try{
				Thread.sleep(Delay);
			}catch(InterruptedException ie){}
			// Disposes this screen, even when a newer one was created during the wait.
			SplashScreen.this.dispose();
		}};
		t.setPriority(Thread.MAX_PRIORITY);
		t.setDaemon(true);
		t.start();
	}
		
	public static void desactivate(){
		if(singleton != null)singleton.dispose();
	}
	

}
