package org.brilador.libs;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ScreenCapture {

	/********************************************************************
	 * 
	 *            role : Capture l'écran complet
	 * 
	 *            @return BufferedImage
	 * 
	 ********************************************************************/
	public static BufferedImage capture() {
		// Covers the screen size reported by the default Toolkit, starting from origin 0,0.
		return capture(0, 0, (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth(), (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight());
	}

	/********************************************************************
	 * 
	 *            role : Capture l'écran sur la zone
	 *            spécifié,
	 *            ainsi renvoie la zone dans un buffer.
	 * 
	 *            @param X
	 *            La position en X du rectangle
	 *            @param Y
	 *            La position en Y du rectangle
	 *            @param W
	 *            La largeur du rectangle
	 *            @param H
	 *            La hauteur du rectangle
	 * 
	 *            @return BufferedImage, ou null en cas d'erreur
	 * 
	 ********************************************************************/
	public static BufferedImage capture(int X, int Y, int W, int H) {
		Rectangle rect = new Rectangle(X, Y, W, H);
		BufferedImage img;

		try {
			// Any exception ends in a null result, for example a headless environment or a width
			// or height of zero or less.
			Robot robot = new Robot();
			img = robot.createScreenCapture(rect);
		}

		catch (Exception e) {
			img = null;
		}

		return img;
	}

	/********************************************************************
	 * 
	 *            role : Capture l'écran complet
	 *            et l'enregistre sur le support physique dans le
	 *            fichier PNG spécifié.
	 * 
	 *            @param filename
	 *            Le nom du fichier png
	 * 
	 ********************************************************************/
	public static void captureToPNG(String filename) {
		try {
			// When capture returns null, ImageIO.write throws IllegalArgumentException, and that
			// exception is not caught here.
			ImageIO.write(capture(), "PNG", new File(filename));
		}

		catch (IOException e) {
			// Write failures are swallowed, so the caller cannot tell whether the file was
			// written.
			;
		}
	}

	/********************************************************************
	 * 
	 *            role : Capture l'écran sur la zone
	 *            spécifié
	 *            et l'enregistre sur le support physique dans le fichier
	 *            PNG spécifié.
	 * 
	 *            @param filename
	 *            Le nom du fichier png
	 * 
	 *            @param x
	 *            La position en X du rectangle
	 *            @param y
	 *            La position en Y du rectangle
	 *            @param w
	 *            La largeur du rectangle
	 *            @param h
	 *            La hauteur du rectangle
	 * 
	 ********************************************************************/
	public static void captureToPNG(String filename, int x, int y, int w, int h) {
		try {
			ImageIO.write(capture(x, y, w, h), "PNG", new File(filename));
		}

		catch (IOException e) {
			;
		}
	}

}
