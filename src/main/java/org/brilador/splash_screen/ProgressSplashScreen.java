/*
 * Single-bar variant: one outlined text line above one progress bar, driven through static methods
 * on one shared instance. The text and bar are static fields, so each new screen takes them over.
 * mask and unmask hide and show the window without disposing it, and isDisplayed reports whether
 * the shared instance is visible.
 */
package org.brilador.splash_screen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.brilador.widgets.TProgressBar;

public class ProgressSplashScreen extends JFrame{
	
	private static final long serialVersionUID = 1L;

	private static ProgressSplashScreen singleton = null;

	private static final Font f = new Font("arial",Font.BOLD,14);
	
	/**
	 * Static, so the text set for one screen carries over to the next one created.
	 */
	private static String text = "";
	
	/**
	 * Reassigned by each constructor; the static methods always update the newest bar.
	 */
	private static TProgressBar pb; 		
	
	public ProgressSplashScreen(String title,int w,int h){
		super(title);
		setAlwaysOnTop(true);
		setUndecorated(true);	
		setSize(w,h);
        setLocationRelativeTo(null);
        JPanel p = new JPanel(){
			private static final long serialVersionUID = 1L;

			@Override public void paintComponent(Graphics g){				
				Graphics2D g2 = (Graphics2D) g;
				
				g2.setPaint(gp);
				g2.fillRect(0,0,getWidth(),getHeight());
				g.setColor(Color.black);
			    g.drawRect(0, 0, getWidth()-1,getHeight()-1);
			    
				g.setFont(f);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			        
			    int x = 15;
			    // The baseline sits 20 pixels above the bar at h-30; for the 500x80 default the
			    // text is at 30 and the bar spans 50..70.
			    int y = getHeight()-50;
			        
			    g.setColor(Color.black);
			    g.drawString(text, x+1, y+1);
			    g.drawString(text, x+1, y-1);
			    g.drawString(text, x-1, y+1);
			    g.drawString(text, x-1, y-1);
			    g.drawString(text, x+1, y);
			    g.drawString(text, x-1, y);
			    g.drawString(text, x, y+1);
			    g.drawString(text, x, y-1);
			    g.setColor(Color.white);
			    g.drawString(text, x, y);
			}						
		};
		
		add(p,BorderLayout.CENTER);
		p.setLayout(null);
		
		pb = new TProgressBar(0, 100);
		pb.setBounds(10, getHeight()-30, getWidth()-20, 20);
		p.add(pb);
		
		setVisible(true);
		setLocationRelativeTo(null);		
	}
	
	static Color tcolor = new Color(255,255,240);	
	GradientPaint gp = new GradientPaint(0, -50, Color.white, 0, 100, Color.gray);

	public static void activate(final String title,final int w,final int h){		
		Thread t = new Thread(){public void run(){
			if(singleton != null)singleton.dispose();
			singleton = new ProgressSplashScreen(title,w,h);
			}};
		t.setPriority(Thread.MAX_PRIORITY);
		t.setDaemon(true);
		t.start();
	}
	
	public static void activate(String title){
		// A masked, hidden screen is not disposed here before the reference is replaced.
		if(singleton != null && singleton.isVisible())singleton.dispose();
		singleton = new ProgressSplashScreen(title,500,80);
	}
	
	double progressionValue = 0;
	
	public static void progress(double prog){
		if(singleton != null){
			// Accumulates as a double; the bar shows the truncated int.
			singleton.progressionValue += prog;
			pb.setValue((int) singleton.progressionValue);
			if(singleton.getGraphics() != null)singleton.paint(singleton.getGraphics());
			try{
			Thread.sleep(10);
			}catch(InterruptedException ee){}
		}
	}
	
	public static void progressTo(int prog){
		if(singleton != null){
			pb.setValue(prog);
			singleton.progressionValue = prog;
			if(singleton.getGraphics() != null)singleton.paint(singleton.getGraphics());
			try{
			Thread.sleep(10);
			}catch(InterruptedException ee){}
		}
	}
	
	public static void setText(String t){
		if(singleton != null){
			text = t;			
			// Paints directly, since getGraphics is null until the frame is displayable.
			if(singleton.getGraphics() != null)singleton.paint(singleton.getGraphics());
			try{
			Thread.sleep(100);
			}catch(InterruptedException ee){}
		}
	}
	
	/**
	 * Returns false when no screen was ever activated.
	 */
	public static boolean isDisplayed(){
		if(singleton != null){
			return singleton.isVisible();
		}else{
			return false;
		}
	}
	
	public static void desactivate(){
		if(singleton != null)singleton.dispose();
	}
	
	public static void main(String[] args){
		ProgressSplashScreen.activate("test");
		// Activating twice replaces the first screen with the second.
		ProgressSplashScreen.activate("test");
		ProgressSplashScreen.setText("Loading programme 1");
		ProgressSplashScreen.desactivate();
	}
	
	public static void mask() {
		if(singleton != null)singleton.setVisible(false);
	}
	
	public static void unmask() {
		if(singleton != null)singleton.setVisible(true);
	}
}
