/*
 * The controller is chosen once, at construction, and construction throws when none fits, so every
 * built instance has one. Afterwards callers run poll, then read the axes and buttons, which
 * return what JInput holds from the last poll. Axis readings are divided by
 * SpaceControlerThread.Norm.
 */
package org.brilador.input.space_controler;

import java.util.ArrayList;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Reads the 3D mouse through JInput: the first controller holding the X, Y, Z, RX, RY and RZ
 * axes, and its buttons. JInput gives -1..1; the axes are scaled back to the raw range that
 * SpaceControlerThread multiplies by Norm.
 */
public class SpaceControlerJInputConnexion extends SpaceControlerConnexion
{
	private Controller controller;
	/**
	 * Filled in the order X, Y, Z, RX, RY, RZ; the getters read them by that index, 0 to 5.
	 */
	private Component[] axes = new Component[6];
	/**
	 * Every Button component of the chosen controller, in the order getComponents lists them; a
	 * button number indexes this array.
	 */
	private Component[] buttons;

	public SpaceControlerJInputConnexion() throws Exception
	{
		Component.Identifier[] ids = {Component.Identifier.Axis.X, Component.Identifier.Axis.Y, Component.Identifier.Axis.Z,
				Component.Identifier.Axis.RX, Component.Identifier.Axis.RY, Component.Identifier.Axis.RZ};
		// Each controller's lookups overwrite axes, and &= runs all six, so after the break it
		// holds the chosen controller's axes; a controller lacking any axis is passed over.
		for (Controller c : ControllerEnvironment.getDefaultEnvironment().getControllers())
		{
			boolean all = true;
			for (int i = 0; i < 6; i++)
				all &= (axes[i] = c.getComponent(ids[i])) != null;
			if (all)
			{
				controller = c;
				break;
			}
		}
		if (controller == null)
			throw new Exception("\t\tSpace controler input: No 3D mouse available.");
		System.out.println("\t\tSpace controler input: " + controller.getName());
		ArrayList<Component> list = new ArrayList<Component>();
		for (Component c : controller.getComponents())
			if (c.getIdentifier() instanceof Component.Identifier.Button)
				list.add(c);
		buttons = list.toArray(new Component[list.size()]);
	}

	public boolean[] getButtons()
	{
		boolean[] res = new boolean[buttons.length];
		for (int i = 0; i < buttons.length; i++)
			res[i] = buttons[i].getPollData() != 0;
		return res;
	}

	public boolean isButtonPressed(int nb)
	{
		// A number outside the array reads as not pressed instead of throwing.
		return nb >= 0 && nb < buttons.length && buttons[nb].getPollData() != 0;
	}

	public void poll()
	{
		controller.poll();
	}

	/**
	 * axis is 0 to 5, an index into axes.
	 */
	private float raw(int axis)
	{
		return axes[axis].getPollData() / SpaceControlerThread.Norm;
	}

	public float getTX() { return raw(0); }
	public float getTY() { return raw(1); }
	public float getTZ() { return raw(2); }

	public float getRX() { return raw(3); }
	public float getRY() { return raw(4); }
	public float getRZ() { return raw(5); }
}
