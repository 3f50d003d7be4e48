/*
 * Small 20x20 panel that draws btOn or btOff at its corner depending on ON. setTension sets ON,
 * and callers must repaint afterwards for the change to show.
 */
package org.brilador.input.space_controler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class Diode extends JPanel
{
	private static final long serialVersionUID = 1L;

	public Diode()
	{
		setSize(20, 20);
		setBackground(Color.white);
	}
	
	boolean ON = false;
	
	Color On_Color = Color.BLUE;
	
	public static BufferedImage btOn;
	public static BufferedImage btOff;
	/**
	 * Both images are read once from the working directory; if reading fails, the exception is
	 * ignored.
	 */
	static 
	{
			try 
			{
				btOn = ImageIO.read(new File("./BtOn.png"));
				btOff = ImageIO.read(new File("./BtOff.png"));
			} 
			catch (IOException e) {}
	}
	

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (ON)
			g.drawImage(btOn, 0, 0, null);
		else
			g.drawImage(btOff, 0, 0, null);
	}
	
	public void setTension(boolean on)
	{
		ON = on;
	}
}
