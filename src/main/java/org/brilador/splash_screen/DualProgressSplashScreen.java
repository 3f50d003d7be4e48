/*
 * Shows an undecorated, always-on-top window with two progress bars, each under a line of outlined
 * text, and drives it through static methods that all act on one shared instance. activate creates
 * the window and disposes any earlier one, either on the calling thread or, when a size is given,
 * on a new daemon thread. Each update stores its value or text, repaints at once through
 * getGraphics and then sleeps briefly. Major-bar updates are also passed to
 * EGL_State.notifyProgress when EGL_State.isWebMode is set, even while no window exists.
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

import org.brilador.EGL_State;
import org.brilador.widgets.TProgressBar;

public class DualProgressSplashScreen extends JFrame{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by each activate; desactivate disposes the frame but leaves this reference set.
	 */
	private static DualProgressSplashScreen singleton = null;

	private static final Font f = new Font("arial",Font.BOLD,14);
	
	private String textMajor = "";
	private String textMinor = "";
	
	private TProgressBar pbMajor,pbMinor;
		
	/**
	 * Positions come from the frame height: major text baseline at h-120, major bar at h-100,
	 * minor text at h-50, minor bar at h-30, bars 20 high with 10-pixel side margins; for the
	 * 500x150 default that gives text at 30, bar 50..70, text at 100, bar 120..140.
	 */
	public DualProgressSplashScreen(String title,int w,int h){
		super(title);
		setAlwaysOnTop(true);
		setUndecorated(true);	
		setSize(w,h);
        setLocationRelativeTo(null);
        JPanel p = new JPanel(){
			private static final long serialVersionUID = 1L;

			// Each line is drawn in black at the eight one-pixel offsets and then in white on top,
			// giving an outline that stays readable over both ends of the gradient.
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
			    int y = getHeight()-120;
			        
			    g.setColor(Color.black);
			    g.drawString(textMajor, x+1, y+1);
			    g.drawString(textMajor, x+1, y-1);
			    g.drawString(textMajor, x-1, y+1);
			    g.drawString(textMajor, x-1, y-1);
			    g.drawString(textMajor, x+1, y);
			    g.drawString(textMajor, x-1, y);
			    g.drawString(textMajor, x, y+1);
			    g.drawString(textMajor, x, y-1);
			    g.setColor(Color.white);
			    g.drawString(textMajor, x, y);
			       
			    x = 15;
			    y = getHeight()-50;
			        
			    g.setColor(Color.black);
			    g.drawString(textMinor, x+1, y+1);
			    g.drawString(textMinor, x+1, y-1);
			    g.drawString(textMinor, x-1, y+1);
			    g.drawString(textMinor, x-1, y-1);
			    g.drawString(textMinor, x+1, y);
			    g.drawString(textMinor, x-1, y);
			    g.drawString(textMinor, x, y+1);
			    g.drawString(textMinor, x, y-1);
			    g.setColor(Color.white);
			    g.drawString(textMinor, x, y);
			}						
		};
		
		add(p,BorderLayout.CENTER);
		// The null layout keeps the setBounds positions of the bars.
		p.setLayout(null);
		
		
		pbMajor = new TProgressBar(0, 100);
		pbMajor.setBounds(10, getHeight()-100, getWidth()-20, 20);
		p.add(pbMajor);
				
		pbMinor = new TProgressBar(0, 100);
		pbMinor.setBounds(10, getHeight()-30, getWidth()-20, 20);
		p.add(pbMinor);
		
		setVisible(true);
		setLocationRelativeTo(null);		
	}
	
	static Color tcolor = new Color(255,255,240);	
	/**
	 * Vertical gradient from white at y=-50 to gray at y=100; this acyclic paint stays gray below
	 * y=100.
	 */
	GradientPaint gp = new GradientPaint(0, -50, Color.white, 0, 100, Color.gray);

	/**
	 * Returns at once, so progress or text calls made before the thread has built the window are
	 * skipped or reach the previous one.
	 */
	public static void activate(final String title,final int w,final int h){		
		Thread t = new Thread(){public void run(){
			if(singleton != null)singleton.dispose();
			singleton = new DualProgressSplashScreen(title,w,h);
			}};
		t.setPriority(Thread.MAX_PRIORITY);
		t.setDaemon(true);
		t.start();
	}
	
	public static void activate(String title){		
		if(singleton != null)singleton.dispose();
		singleton = new DualProgressSplashScreen(title,500,150);
	}
	
	/**
	 * Kept as doubles so fractional steps add up; the bar shows the truncated value, so three
	 * steps of 0.4 give 1.2 and show 1.
	 */
	double progressionValueMajor = 0;
	double progressionValueMinor = 0;
	
	public void progressMajorbar(double prog){
		progressionValueMajor += prog;
		pbMajor.setValue((int) progressionValueMajor);
		// getGraphics is null until the frame is displayable, in which case only the stored value
		// changes.
		if(getGraphics() != null)paint(getGraphics());
		try{
		Thread.sleep(10);
		}catch(InterruptedException ee){}
	}
	
	/**
	 * The compound assignment truncates to int after each addition, so with steps of 0.5 it stays
	 * 0 while the bar reaches 1 after two steps.
	 */
	static int webProgress = 0;

	public static void progressMajor(double prog){
		if(singleton != null)singleton.progressMajorbar(prog);
		if(EGL_State.isWebMode){
			EGL_State.notifyProgress(webProgress+=prog);
		}
	}
	
	public void progressMinorbar(double prog){		
		progressionValueMinor += prog;
		pbMinor.setValue((int) progressionValueMinor);
		if(getGraphics() != null)paint(getGraphics());
		try{
		Thread.sleep(10);
		}catch(InterruptedException ee){}
	}
	
	public static void progressMinor(double prog){
		if(singleton != null)singleton.progressMinorbar(prog);
	}
	
	/**
	 * Also resets the accumulator, so later progressMinor calls continue from this value.
	 */
	public void progressMinorbarTo(int prog){		
		pbMinor.setValue(prog);
		progressionValueMinor = prog;
		if(getGraphics() != null)paint(getGraphics());
		try{
		Thread.sleep(10);
		}catch(InterruptedException ee){}
	}
	
	public static void progressMinorTo(int prog){
		if(singleton != null)singleton.progressMinorbarTo(prog);
	}	
	
	/**
	 * In web mode, a call through progressMajorTo notifies twice with the same value, once here
	 * and once in the static method.
	 */
	public void progressMajorbarTo(int prog){		
		pbMajor.setValue(prog);
		progressionValueMajor = prog;
		if(EGL_State.isWebMode){
			EGL_State.notifyProgress((int)progressionValueMajor);
		}
		if(getGraphics() != null)paint(getGraphics());
		try{
		Thread.sleep(10);
		}catch(InterruptedException ee){}
	}
	
	public static void progressMajorTo(int prog){
		if(singleton != null)singleton.progressMajorbarTo(prog);		
		if(EGL_State.isWebMode){
			// Resynchronises the web counter so later progressMajor steps continue from this
			// value.
			webProgress = prog;
			EGL_State.notifyProgress(prog);
		}
	}	
	
	public void setMajorbarText(String t){
		textMajor = t;					
		if(getGraphics() != null)paint(getGraphics());
		try{
		// Text changes pause 100 ms, ten times longer than bar steps.
		Thread.sleep(100);
		}catch(InterruptedException ee){}
	}
	
	public static void setMajorText(String t){
		if(singleton != null)singleton.setMajorbarText(t);
	}	
	
	public void setMinorbarText(String t){
		textMinor = t;			
		if(getGraphics() != null)paint(getGraphics());
		try{
		Thread.sleep(100);
		}catch(InterruptedException ee){}
	}
	
	public static void setMinorText(String t){
		if(singleton != null)singleton.setMinorbarText(t);
	}	
		
	public static void desactivate(){
		if(singleton != null)singleton.dispose();
	}
	
	public static void main(String[] args){
		DualProgressSplashScreen.activate("test");
		DualProgressSplashScreen.setMajorText("Loading programme 1");
		DualProgressSplashScreen.setMinorText("Loading programme 2");
	}
}
