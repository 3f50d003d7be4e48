/*
 * Callbacks for joystick input: button press and release, three movement axes and a slider.
 */
package org.brilador.joystick;

import org.brilador.input.joystick.Joystick_KeyEvent;

public interface JoystickListener
{
    public void keyPressed (Joystick_KeyEvent e);

    public void keyReleased (Joystick_KeyEvent e);

    public void axisChange_moveX (Joystick_AxisEvent e);

    public void axisChange_moveY (Joystick_AxisEvent e);

    public void axisChange_moveZ (Joystick_AxisEvent e);

    public void axisChange_Slider (Joystick_AxisEvent e);
}
