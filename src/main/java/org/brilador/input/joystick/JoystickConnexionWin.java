package org.brilador.input.joystick;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

// Reads the axes and buttons of the first joystick found through JInput.


public class JoystickConnexionWin
{
    public static int NUM_BUTTONS = 2;
	// separate axis ids and button ids from indices
	// (since need more button numbers than button indices)
    public static final int ZAXIS = 0;     // axis ids
    public static final int YAXIS = 1;
    public static final int XAXIS = 2;
    public static final int ZROTATION = 3;
    public static final int YROTATION = 4;
    public static final int XROTATION = 5;
    public static final int BUTTON0 = 6;   // button ids
    public static final int BUTTON1 = 7;

    private int xAxisIdx, yAxisIdx, zAxisIdx;
    private int[] buttonsIdx;  // need one index per button that is found

    private Controller controller;
	private Component[] comps;



	public JoystickConnexionWin() throws Exception
	{
        // find controller for connected devices
        ControllerEnvironment ce = ControllerEnvironment.getDefaultEnvironment();
        // No controllers at all is an error, not an empty joystick.
        Controller [] cs = ce.getControllers();
        if (cs.length == 0) { System.out.println("No controller found"); throw new Exception("No Controller");}
        System.out.println("Num. controllers: " + cs.length );

        // search for a joystick and note its controller
        controller = findJoystick(cs);
        System.out.println("Joystick controller: " + controller.getName() +
                            ", " + controller.getType());

        // get indices to the controller's components
        findCompIndices(controller);

	}



    /* Search the array of controllers for the first joystick (STICK)
     and return it. If no joystick is found an exception is thrown.
     */
    private Controller findJoystick(Controller [] cs)  throws Exception
    {
        int i;
        // Stops at the first STICK; other controller types are skipped.
        for (i=0; i < cs.length; i++) {
            Controller.Type type = cs[i].getType();
            if ((type == Controller.Type.STICK)) break;
        }

        // The loop ran to the end, so no STICK exists.
        if (i == cs.length) { System.out.println("No Joystick found");    throw new Exception("No Joystick available.");}

        System.out.println("Joystick index: " + i);
        return cs[i];
    }  // end of findJoystick()


    private void findCompIndices(Controller controller)
    /* Get the controller's components, and find the indices for the x- and
       y-axes and rotation around the z-axis, then the buttons.
	*/
	{
        comps = controller.getComponents();
        if(comps.length == 0)
        	System.out.println("No Components found");
        else
        	System.out.println("Num. Components: " + comps.length);

		// Each index is -1 when the component is missing; z is taken from the RZ rotation axis.
		xAxisIdx = findCompIndex(comps, Component.Identifier.Axis.X, "x");
		yAxisIdx = findCompIndex(comps, Component.Identifier.Axis.Y, "y");
		zAxisIdx = findCompIndex(comps, Component.Identifier.Axis.RZ, "rz");

		// Counted before findButtons so buttonsIdx is sized to the buttons present; the static
		// count is shared by all instances.
		NUM_BUTTONS = countButtons(comps);
        System.out.println("Found : " + NUM_BUTTONS + " buttons");
        findButtons(comps);
	}  // end of findCompIndices()



    private int findCompIndex(Component[] comps, Component.Identifier id, String nm)
    /* return the index of the requested Component,
       or -1 if not found. */
    {
		for (int i=0; i < comps.length ; i++) {
			Component c = comps[i];
			// Reference comparison against the JInput identifier constants; the first matching
			// component is used.
			if (c.getIdentifier() == id) {
				System.out.println("Found " + c.getName() + "; index: " + i);
				return i;
			}
		}

		System.out.println("No " + nm + " component found");
		return -1;
    } // end of findCompIndex()



    private void findButtons(Component[] comps)
    /* Search the components for buttons and store the indices
	 of the first `NUM_BUTTONS' buttons found.
	 */
	{
		// Slots follow component order, so button 1 is the first button component found.
		buttonsIdx = new int[NUM_BUTTONS];
		int numButtons=0;
		Component c;
        for (int i = 0; i < comps.length; i++)
		{  c = comps[i];
			if (isButton(c)) {
				if (numButtons == NUM_BUTTONS)
					System.out.println("Found an extra button; " +
								"index: " + i + ". Ignoring it");
				else {  // store the button
					buttonsIdx[numButtons] = i;
					System.out.println("Found " + c.getName() +
										"; index: " + i);
					numButtons++;
				}
			}
		}

		// Missing slots are set to -1 so isButtonPressed reports them as released.
		if (numButtons < NUM_BUTTONS) {  // not enough buttons
			System.out.println("Too few buttons (" + numButtons + "); expecting "
								+ NUM_BUTTONS);
			for(int i=numButtons; i < NUM_BUTTONS; i++)
				buttonsIdx[i] = -1;    // clear the rest of the array
		}
	} // end of findButtons()

    private int countButtons(Component[] comps)
		{  buttonsIdx = new int[NUM_BUTTONS]; int res=0;

			for (Component c : comps) if (isButton(c)) res++;
				return res;
		}

    private boolean isButton(Component c)
    /* Returns true if the specified component is detected to be a button.
       JInput never provides an Identifier.Button directly, but we
       improvise with a class name string check.
	 */
	{
	 // Analog or relative components are excluded before the name check.
	 if (c.isAnalog() || c.isRelative())  // if these conditions are true
		return false;            // then not a button

	 // Identifiers whose class name ends in "Button" count as buttons.
	 String className =
      c.getIdentifier().getClass().getName();
    if (className.endsWith("Button"))
      return true;
	 return false;
	}  // end of isButton()


    public boolean[] getButtons(){
	// update all buttons' values, then return them in an array
      boolean[] buttons = new boolean[NUM_BUTTONS];
      for (int i = 0; i < NUM_BUTTONS; i++) {
        // Values come from the last poll(); a nonzero value means pressed.
        float value = comps[buttonsIdx[i]].getPollData();
        buttons[i] = (value != 0.0) ? true : false;
      }
      return buttons;
    } // end of getButtons()

    public boolean isButtonPressed(int pos) {

	  // pos is 1-based, from 1 to NUM_BUTTONS.
	  if(pos < 1 || pos > NUM_BUTTONS) {
        System.out.println("Button position out of range (1-" + NUM_BUTTONS + "): " + pos);
        return false;
      }

		if(buttonsIdx[pos-1] == -1) return false;
		float value = comps[buttonsIdx[pos-1]].getPollData();
		return (value != 0.0) ? true : false;
	}

    /**
     * Call before the getters so they return fresh values.
     */
    public void poll(){controller.poll();}
    public float getTX(){return xAxisIdx == -1 ? 0 : comps[xAxisIdx].getPollData();}
    public float getTY(){return yAxisIdx == -1 ? 0 : comps[yAxisIdx].getPollData();}
    public float getTZ(){return zAxisIdx == -1 ? 0 : comps[zAxisIdx].getPollData();}

}
