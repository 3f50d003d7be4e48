package org.brilador.input.joystick;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

// Reads the axes, slider and buttons of the first joystick found through JInput.


public class JoystickConnexion
{
    /**
     * Static and overwritten by every constructed instance with the counted buttons, so all
     * instances share the last count.
     */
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

    /**
     * Each holds -1 when that component is absent.
     */
    private int xAxisIdx, yAxisIdx, zAxisIdx, sliderIdx;
    private int[] buttonsIdx;  // need one index per button that is found

    private Controller controller;
    private Component[] comps;



	public JoystickConnexion() throws Exception
	{
        // find controller for connected devices
        ControllerEnvironment ce = ControllerEnvironment.getDefaultEnvironment();
        Controller [] cs = ce.getControllers();
        // No controllers at all is an error, not an empty joystick.
        if (cs.length == 0) { 
        	System.out.println("\t\tJoystick input: No controller found"); 
        	throw new Exception("\t\tJoystick input: No Controller");  		
        }
        System.out.println("\t\tJoystick input: Num. controllers: " + cs.length );

        // search for a joystick and note its controller
        controller = findJoystick(cs);
        System.out.println("\t\tJoystick input: Joystick controller: " + controller.getName() +
                            ", " + controller.getType());

        // get indices to the controller's components
        findCompIndices(controller);

	}



    /* Search the array of controllers for the first joystick (STICK)
     and return it. If no joystick is found an exception is thrown.
     */
    private Controller findJoystick(Controller [] cs) throws Exception     
    {
        int i;
        // Stops at the first STICK; other controller types are skipped.
        for (i=0; i < cs.length; i++) {
            Controller.Type type = cs[i].getType();
            if ((type == Controller.Type.STICK)) break;
        }

        // The loop ran to the end, so no STICK exists.
        if (i == cs.length) { 
        	System.out.println("\t\tJoystick input: No Joystick found");
        	throw new Exception("\t\tJoystick input: No Joystick available."); 
        }
        System.out.println("\t\tJoystick input: Joystick index: " + i);
        return cs[i];
    }  // end of findJoystick()


    private void findCompIndices(Controller controller)
    /* Get the controller's components, and find the indices for the x- and
       y-axes, rotation around the z-axis and the slider, then the buttons.
	*/
	{
        comps = controller.getComponents();
        if(comps.length == 0)
        	System.out.println("\t\tJoystick input: No Components found");
        else
        	System.out.println("\t\tJoystick input: Num. Components: " + comps.length);

		// The z index uses the RZ axis (rotation), not a Z axis.
		xAxisIdx = findCompIndex(comps, Component.Identifier.Axis.X, "x");
		yAxisIdx = findCompIndex(comps, Component.Identifier.Axis.Y, "y");
		zAxisIdx = findCompIndex(comps, Component.Identifier.Axis.RZ, "rz");
		sliderIdx = findCompIndex(comps, Component.Identifier.Axis.SLIDER, "slider");

		// Count first so findButtons sizes buttonsIdx to the buttons actually present.
		NUM_BUTTONS = countButtons(comps);
        System.out.println("\t\tJoystick input: Found : " + NUM_BUTTONS + " buttons");
        findButtons(comps);
	}  // end of findCompIndices()



    private int findCompIndex(Component[] comps, Component.Identifier id, String nm) 
    /* return the index of the requested Component, 
       or -1 if not found. */
    {
		for (int i=0; i < comps.length ; i++) {
			Component c = comps[i];
			// Identifiers are compared by reference against the shared JInput constants; the first
			// match wins.
			if (c.getIdentifier() == id) {
				System.out.println("\t\tJoystick input: Found " + c.getName() + "; index: " + i);
				return i;
			}
		}

		System.out.println("\t\tJoystick input: No " + nm + " component found");
		return -1;
    } // end of findCompIndex()



    private void findButtons(Component[] comps)
    /* Search the components for buttons and store the indices
	 of the first `NUM_BUTTONS' buttons found.
	 */
	{
		// Slots are filled in component order, so button 1 is the first button component found.
		buttonsIdx = new int[NUM_BUTTONS];
		int numButtons=0;
		Component c;
        for (int i = 0; i < comps.length; i++) 
		{  c = comps[i];
			if (isButton(c)) {
				if (numButtons == NUM_BUTTONS)
					System.out.println("\t\tJoystick input: Found an extra button; " +
								"index: " + i + ". Ignoring it");
				else {  // store the button
					buttonsIdx[numButtons] = i;
					System.out.println("\t\tJoystick input: Found " + c.getName() +
										"; index: " + i);
					numButtons++;
				}
			}
		}

		// Unfilled slots get -1, which isButtonPressed treats as not pressed.
		if (numButtons < NUM_BUTTONS) {  // not enough buttons
			System.out.println("\t\tJoystick input: Too few buttons (" + numButtons + "); expecting " 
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
	 // Analog or relative components are never buttons, whatever their identifier.
	 if (c.isAnalog() || c.isRelative())  // if these conditions are true
		return false;            // then not a button

	 // A button is recognised by its identifier's class name ending in "Button", such as the
	 // nested Identifier.Button class.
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
        // Reads the values from the last poll(); any nonzero poll value counts as pressed.
        float value = comps[buttonsIdx[i]].getPollData();
        buttons[i] = (value != 0.0) ? true : false;
      }
      return buttons;
    } // end of getButtons()

    public boolean isButtonPressed(int pos) {

	  // pos is 1-based: 1 maps to buttonsIdx[0].
	  if(pos < 1 || pos > NUM_BUTTONS) {
        System.out.println("\t\tJoystick input: Button position out of range (1-" + NUM_BUTTONS + "): " + pos);
        return false;
      }

		// A missing button reads as released.
		if(buttonsIdx[pos-1] == -1) return false;
		float value = comps[buttonsIdx[pos-1]].getPollData();
		return (value != 0.0) ? true : false;
	}

    /**
     * Must run before the getters to refresh their values.
     */
    public void poll(){controller.poll();}
    public float getTX(){return xAxisIdx == -1 ? 0 : comps[xAxisIdx].getPollData();}
    public float getTY(){return yAxisIdx == -1 ? 0 : comps[yAxisIdx].getPollData();}
    public float getTZ(){return zAxisIdx == -1 ? 0 : comps[zAxisIdx].getPollData();}
    public float getSlider(){return sliderIdx == -1 ? 0 : comps[sliderIdx].getPollData();}
}
