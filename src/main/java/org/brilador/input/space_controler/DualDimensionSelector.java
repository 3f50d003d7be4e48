/*
 * Panel that draws a round cursor at xAxis and yAxis, each a fraction from 0 to 1, inside a 10 px
 * margin, and lets the mouse drag it when active. A press within 0.05 of the cursor grabs it.
 * Drags then move and clamp the position, repaint, and call executeAction at a limited rate, and
 * the release sends the last unsent position. setXAxis and setYAxis only repaint and never call
 * executeAction.
 */
package org.brilador.input.space_controler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class DualDimensionSelector extends JPanel implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	private static Color c1 = new Color(50, 60, 255);
	private static Color c2 = new Color(200, 240, 255);
	
	private static Color c3 = new Color(210, 210, 210);
	private static Color c4 = new Color(170, 170, 170);
	
	private float xAxis = 0.5f;
	private float yAxis = 0.5f;

	
	public DualDimensionSelector()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Not clamped to 0..1, unlike positions set by dragging.
	 */
	public void setXAxis(float val)
	{
		xAxis = val;
		repaint();
	}
	
	public void setYAxis(float val)
	{
		yAxis = val;
		repaint();
	}
	
	public float getXAxis()
	{
		return xAxis;
	}

	public float getYAxis()
	{
		return yAxis;
	}

	
	@Override
	public void paintComponent(Graphics g)
	{
		int h = this.getHeight();
		int w = this.getWidth();

		Graphics2D g2 = (Graphics2D) g;
 
		// Fond
		
		g2.setPaint(new GradientPaint(w, 0, Color.WHITE, 0, 0, Color.LIGHT_GRAY));
		g2.fillRect(0, 0, w, h);

		g.setColor(Color.WHITE);
		g2.drawRect(0, 0, w-1, h-1);
		
		// Paint used by the two guide lines.
		g2.setPaint(new GradientPaint(w, 0, Color.LIGHT_GRAY, 0, 0, Color.GRAY));

		// Guides
		g.drawLine(w/2, 10, w/2, h-10);
		g.drawLine(10, h/2,w-10 , h/2);
		// Axes
		g.setColor(Color.BLACK);
		g.drawLine(10, 10, 10, h-10);
		g.drawLine(10, h-10, w-10, h-10);

		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		
		g2.setColor(c4);
		g2.fillOval(0, -4, getWidth(), 8);
		g2.setColor(c3);
		g2.fillOval(0, getHeight()-4, getWidth(), 8);
		

		// Curseur
		g2.setPaint(new GradientPaint((int)((w-20)*xAxis)+5, (int)(h-((h-20)*yAxis))-15, c2, (int)((w-20)*xAxis)+15, (int)(h-((h-20)*yAxis))-5, c1));
		g2.fillOval((int)((w-20)*xAxis)+5, (int)(h-((h-20)*yAxis))-15, 10, 10);
		g2.setColor(c1);
		g2.drawOval((int)((w-20)*xAxis)+5, (int)(h-((h-20)*yAxis))-15, 10, 10);
	}

	
	boolean active = true;
	
	public DualDimensionSelector setActive(boolean val)
	{
		active = val;
		return this;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{

	}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{

	}

	@Override
	public void mouseExited(MouseEvent e)
	{

	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if (active)
		{
			// Inverse of the drawing formula; on a side of 20 px or less the fraction stays 0.5.
			float cpx = 0.5f;
			float cpy = 0.5f;
			
			// Capturé ?
			if (getWidth() > 20)
				cpx = (e.getX()-10) / (float) (getWidth() - 20);
			if (getHeight() > 20)
				cpy = 1 - ((e.getY()-10) / (float) (getHeight() - 20));
	
			// Distance is measured in fractions, not pixels: on a width of 270, 0.05 is 12.5 px.
			if (Math.sqrt((cpx-xAxis)*(cpx-xAxis) + (cpy-yAxis)*(cpy-yAxis)) < 0.05)
				this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			else
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * True from a press that grabs the cursor until the release.
	 */
	private boolean MC = false;

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (active)
		{
			float cpx = 0.5f;
			float cpy = 0.5f;
			
			// Capturé ?
			if (getWidth() > 20)
				cpx = (e.getX()-10) / (float) (getWidth() - 20);
			if (getHeight() > 20)
				cpy = 1 - ((e.getY()-10) / (float) (getHeight() - 20));
	
			if (Math.sqrt((cpx-xAxis)*(cpx-xAxis) + (cpy-yAxis)*(cpy-yAxis)) < 0.05)
				MC = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// The last position of a drag, if it came within the 40 ms, is sent now.
		if (MC && unsent)
		{
			unsent = false;
			executeAction();
		}
		MC = false;
	}

	
	
	/**
	 * Starts at 0, so the first drag always sends.
	 */
	long lastSend = 0;
	private boolean unsent = false;
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (MC)
		{
			if (getWidth() > 20)
				xAxis = (e.getX()-10) / (float) (getWidth() - 20);
			if (getHeight() > 20)
				yAxis = 1 - ((e.getY()-10) / (float) (getHeight() - 20));
	
			// Keeps the cursor inside the margins when the mouse is dragged outside the panel.
			xAxis = Math.max(0, Math.min(1, xAxis));
			yAxis = Math.max(0, Math.min(1, yAxis));
			
			long c = System.currentTimeMillis();
			
			// executeAction runs at most once every 40 ms, though repaint runs on every drag. A
			// position reached less than 40 ms after the previous send waits for the next send or
			// the release.
			if (c - lastSend > 40)
			{
				lastSend = c;
				unsent = false;

				executeAction();
			}
			else
				unsent = true;
	
			repaint();
		}
	}

	/**
	 * An empty hook for subclasses, called while dragging, and on release for a last position not
	 * yet sent.
	 */
	public void executeAction() { }
	
}
