/*
 * Base class for joystick callbacks. Constructing it starts a JoystickThread that polls the device
 * and reports to this object.
 */
package org.brilador.input.joystick;

public abstract class JoystickListener {
	JoystickThread thread;
	/**
	 * Axis values whose magnitude is under this are reported once as 0.
	 */
	float deadZone = 0.1f;
	public JoystickListener() {
		try{
			new JoystickThread(this);
		 } 
		catch(Exception e){
			// Runs inside this constructor, before subclass fields are set. Failures such as no
			// joystick found arrive here.
			exceptionEvent(e);
		}
	}
	public void setDeadZone(float val){deadZone = val;}
	public float getDeadZone(){return deadZone;}
	public abstract void exceptionEvent(Exception e);
	public abstract void keyPressed(Joystick_KeyEvent e);
	public abstract void keyReleased(Joystick_KeyEvent e);
	public abstract void axisChange_moveX(Joystick_AxisEvent e);
	public abstract void axisChange_moveY(Joystick_AxisEvent e);
	public abstract void axisChange_moveZ(Joystick_AxisEvent e);
	public abstract void axisChange_Slider(Joystick_AxisEvent e);
}
