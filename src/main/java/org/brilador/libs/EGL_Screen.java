package org.brilador.libs;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;

/**
 * A logical screen: a name and a rectangle in pixels, tied to the GraphicsDevice and DisplayMode
 * it belongs to.
 */
public class EGL_Screen {

	String id;

	/**
	 * The bounds are kept as plain ints, so no caller holds a Rectangle that could change them.
	 */
	int x, y, w, h;

	GraphicsDevice device;

	DisplayMode mode;

	/********************************************************************
	 * 
	 *            role : Création de l'écran logique.
	 * 
	 ********************************************************************/
	public EGL_Screen(GraphicsDevice device, DisplayMode mode, String name, int X, int Y, int W, int H) {
		id = name;

		x = X;
		y = Y;
		w = W;
		h = H;

		// device and mode are kept by reference and are not checked; null is stored as given.
		this.device = device;
		this.mode = mode;
	}

	/********************************************************************
	 * 
	 *            role : Création de l'écran logique avec un rectangle.
	 * 
	 ********************************************************************/

	public EGL_Screen(GraphicsDevice device, DisplayMode mode, String name, Rectangle rect) {

		id = name;

		// Only the values are copied, so later changes to rect leave this screen unchanged.
		x = rect.x;
		y = rect.y;
		w = rect.width;
		h = rect.height;

		this.device = device;
		this.mode = mode;

	}

	/********************************************************************
	 * 
	 *            role : Retourne l'identifiant
	 * 
	 *            @return l'identifiant de l'écran
	 * 
	 ********************************************************************/
	public String getId() {
		return id;
	}

	/********************************************************************
	 * 
	 *            role : Retourne la coordonnée X de l'écran
	 * 
	 *            @return x
	 * 
	 ********************************************************************/
	public int getX() {
		return x;
	}

	/********************************************************************
	 * 
	 *            role : Retourne la coordonnée Y de l'écran
	 * 
	 *            @return y
	 * 
	 ********************************************************************/
	public int getY() {
		return y;
	}

	/********************************************************************
	 * 
	 *            role : Retourne la largeur de l'écran
	 * 
	 *            @return w
	 * 
	 ********************************************************************/
	public int getWidth() {
		return w;
	}

	/********************************************************************
	 * 
	 *            role : Retourne la hauteur de l'écran
	 * 
	 *            @return h
	 * 
	 ********************************************************************/
	public int getHeight() {
		return h;
	}

	/********************************************************************
	 * 
	 *            role : Retourne le GraphicDevice associé.
	 * 
	 *            @return GraphicDevice
	 * 
	 ********************************************************************/
	public GraphicsDevice getDevice() {
		return device;
	}

	/********************************************************************
	 * 
	 *            role : Retourne le DisplayMode de l'écran.
	 * 
	 *            @return DisplayMode
	 * 
	 ********************************************************************/
	public DisplayMode getMode() {
		return mode;
	}

	/********************************************************************
	 * 
	 *            role : Retourne le rectangle de l'écran.
	 * 
	 *            @return Rectangle
	 * 
	 ********************************************************************/
	public Rectangle getBounds() {
		// A new Rectangle on every call, so callers may change it without touching this screen.
		return new Rectangle(x, y, w, h);
	}
}
