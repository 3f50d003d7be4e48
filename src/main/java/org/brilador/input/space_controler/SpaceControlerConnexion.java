/*
 * Abstract contract for a space controller source, exposing a poll method, button state as an
 * array or by number, and three translation and three rotation axes as floats.
 */
package org.brilador.input.space_controler;

public abstract class SpaceControlerConnexion
{
	public abstract boolean[] getButtons();
	public abstract boolean isButtonPressed(int nb);
	
	public abstract void poll();

	public abstract float getTX();
	public abstract float getTY();
	public abstract float getTZ();

	public abstract float getRX();
	public abstract float getRY();
	public abstract float getRZ();
	
}
