/*
 * Console demo that builds an anonymous joystick listener. Its callbacks print the slider, X, Y
 * and Z axis values and the pressed or released key code to standard output, and print the stack
 * trace of any reported exception. Main then never returns.
 */
package org.brilador.joystick;

public class Joystick_Demo 
{
  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) 
  {
    // These listener and event types come from org.brilador.input.joystick, not from this package.
    new org.brilador.input.joystick.JoystickListener()
    {
      @Override
      public void axisChange_Slider(org.brilador.input.joystick.Joystick_AxisEvent e) 
      {
        System.out.println("Slider: " + e.getValue());
      }

      @Override
      public void axisChange_moveX(org.brilador.input.joystick.Joystick_AxisEvent e) 
      {        
        System.out.println("X axis: " + e.getValue());
      }

      @Override
      public void axisChange_moveY(org.brilador.input.joystick.Joystick_AxisEvent e) 
      {
        System.out.println("Y axis: " + e.getValue());
      }

      @Override
      public void axisChange_moveZ(org.brilador.input.joystick.Joystick_AxisEvent e) 
      {
        System.out.println("Z axis: " + e.getValue());
      }

      @Override
      public void keyPressed(org.brilador.input.joystick.Joystick_KeyEvent e) 
      {
        System.out.println("Key pressed: " + e.getKeyCode());
      }

      @Override
      public void keyReleased(org.brilador.input.joystick.Joystick_KeyEvent e) 
      {
        System.out.println("Key released: " + e.getKeyCode());
      }

      @Override
      public void exceptionEvent(Exception ex) 
      {
        ex.printStackTrace();
      }
    };

    // Sleeps one second at a time forever so the process stays alive. An interrupt is ignored and
    // the loop just continues, so the program ends only when it is stopped from outside.
    while (true)
      try 
      {
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
      }
  }
}
