package org.brilador.input.space_controler;

/**
 * Receives the six axis events and the key events of a SpaceControlerThread.
 */
public interface SpaceControlerListener
{
	public void axisChange_moveX (SN_AxisEvent event);
	public void axisChange_moveY (SN_AxisEvent event);
	public void axisChange_moveZ (SN_AxisEvent event);

	public void axisChange_turnX (SN_AxisEvent event);
	public void axisChange_turnY (SN_AxisEvent event);
	public void axisChange_turnZ (SN_AxisEvent event);

	public void keyPressed (SN_KeyEvent event);
	public void keyReleased (SN_KeyEvent event);
}
