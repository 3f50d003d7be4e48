package org.brilador.joystick;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.brilador.input.joystick.JoystickConnexion;
import org.brilador.input.joystick.Joystick_KeyEvent;

/**
 * This class is used binding a JoystickListener with the joystick events
 * @see JoystickListener
 */
public class JoystickThread
{
  private static JoystickConnexion joystick = null;
  private int BTN_COUNT;
  private int pollsPerCycle = 4;
  
  private double[] lastValues;
  private boolean[] lastButtons;
  private boolean[] buttons;
  private boolean[] zeroed;
  
  protected JoystickListener listener = null;
  private final static float Norm = 1.0f;
  private double SmoothValue;

  /**
   * @param listener the JoystickListener implementor to receive the events notifications
   */  
  public JoystickThread(JoystickListener listener) throws Exception
  {
    this (listener, 20, Norm * 0.7f);
  }  
 
  /**
   * @param listener the JoystickListener implementor to receive the events notifications
   * @param smoothValue the event's smoothing value
   */
  public JoystickThread(JoystickListener listener, float smoothValue) throws Exception
  {
    this (listener, 20, smoothValue);
  }

  /**
   * @param listener the JoystickListener implementor
   * @param delayMS the time between events notifications
   * @param smoothValue the event's smoothing value (0...1)
   */
  public JoystickThread(JoystickListener listener, int delayMS, float smoothValue) throws Exception
  {
    // Values below 10 are raised to 10 because the Swing timer below always ticks every 10 ms, so
    // a shorter delay cannot be honoured.
    if (delayMS < 10) delayMS = 10;
    
    // Weight kept from the previous value, limited to 0.001..1. At 1 a new reading has no weight,
    // so the value never moves.
    SmoothValue = Math.max(0.001, Math.min (1.0, smoothValue));
    // Example: 40 ms gives 4; cycle restarts at 0, so the listener is updated on every fourth 10 ms
    // tick.
    pollsPerCycle = delayMS / 10;
    
    // The connection is static, so building another JoystickThread replaces the device used by
    // every instance.
    joystick = new JoystickConnexion();
    // One poll is needed first so getButtons reports the real button count.
    joystick.poll();

    this.listener = listener;
 
    BTN_COUNT = joystick.getButtons().length;
    // Axis slots in fixed order: 0 X, 1 Y, 2 Z, 3 slider; zeroed uses the same indices.
    lastValues = new double[4];
    zeroed = new boolean[4];
    lastButtons = new boolean[BTN_COUNT];
    
    ActionListener pollPerformer = new ActionListener() 
    {
      int cycle = 0;
      
      public void actionPerformed(ActionEvent e) 
      {         
        // The device is polled on every tick, even when no events are sent.
        joystick.poll();
        
        if (++cycle < pollsPerCycle)
          return;
        
        cycle = 0;        
        
        buttons = joystick.getButtons();

        // Only changed buttons fire. lastButtons starts all false, so buttons already held fire a
        // press on the first update.
        for (int i = 0; i < BTN_COUNT; i++)
          if (buttons[i] ^ lastButtons[i]) 
          {
            lastButtons[i] = buttons[i];
            fireKeyEvent(i, (buttons[i]) ? 1 : 0);
          }

        // X axis
        if ( (zeroed[0] == false) && (joystick.getTX() == 0) )
          zeroed[0] = true;
        else 
        {
          // A zero reading is skipped when the previous one was processed, so a run of zeros is
          // applied on every other update.
          zeroed[0] = false;
          // Exponential smoothing, e.g. smooth 0.7, last 0, raw 1: 0.3, then 0.51, 0.657.
          double value = clamp(joystick.getTX() * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[0] * SmoothValue;

          // Events fire only when the smoothed value changes.
          if (value != lastValues[0]) 
          {
            fireAxisEvent(Joystick_AxisEvent.TranX, value);
            lastValues[0] = value;
          }
        }

        // Y axis
        if ( (zeroed[1] == false) && (joystick.getTY() == 0) )
          zeroed[1] = true;
        else 
        {
          zeroed[1] = false;
          double value = clamp(joystick.getTY() * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[1] * SmoothValue;

          if (value != lastValues[1]) 
          {
            fireAxisEvent(Joystick_AxisEvent.TranY, value);
            lastValues[1] = value;
          }
        }

        // Z axis
        if ( (zeroed[2] == false) && (joystick.getTZ() == 0) )
          zeroed[2] = true;
        else 
        {
          zeroed[2] = false;
          double value = clamp(joystick.getTZ() * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[2] * SmoothValue;

          if (value != lastValues[2]) 
          {
            fireAxisEvent(Joystick_AxisEvent.TranZ, value);
            lastValues[2] = value;
          }
        }

        // Slider
        if ( (zeroed[3] == false) && (joystick.getSlider() == 0) )
          zeroed[3] = true;
        else 
        {
          zeroed[3] = false;
          double value = clamp(joystick.getSlider() * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[3] * SmoothValue;
          if (value != lastValues[3]) 
          {
            fireAxisEvent(Joystick_AxisEvent.TurnX, value);
            lastValues[3] = value;
          }
        }
      } // actionPerformed...
    };

    // javax.swing.Timer runs actionPerformed on the event dispatch thread, so all listener
    // callbacks run there.
    Timer pollTimer = new Timer(10, pollPerformer);
    pollTimer.start();
  }

/**
 * Clamps a value
 * @param val the value to be clamped
 * @param min minimum value
 * @param max maximum value
 */
  public static double clamp(double val, double min, double max) {
    // NaN fails both comparisons and is returned unchanged.
    if (val > max)
      return max;
    else if (val < min)
      return min;
    else
      return val;
  }

  /**
   * Fires a key event
   * @param ID key ID
   * @param eventType 1 for pressed, anything else for released
   */
  public void fireKeyEvent(int ID, int eventType)
  {
    // IDs map to key codes ID + 1.
    int keyCode = ID + 1;
    switch (ID)
    {
      case 0: keyCode = 1; break;
      case 1: keyCode = 2; break;
      case 2: keyCode = 3; break;
      case 3: keyCode = 4; break;
      case 4: keyCode = 5; break;
      case 5: keyCode = 6; break;
      case 6: keyCode = 7; break;
      case 7: keyCode = 8; break;
    }
    if (eventType == 1)
      listener.keyPressed(new Joystick_KeyEvent(keyCode));
    else
      listener.keyReleased(new Joystick_KeyEvent(keyCode));
  }

  /**
   * Gets the buttons number
   */
  public int getButtonsCount()
  {
    return BTN_COUNT;
  }

  /**
   * Acceleration function
   * @param valueIn the input value
   * @return the processed input value
   */
  public double accerationFunction(double valueIn)
  {
    // Identity mapping; subclasses can override it to shape axis values before they reach the
    // listener.
    return valueIn;
  }

  /**
   * Fires an axis event
   * @param ID the Axis ID
   * @param value the value to process
   */
  public void fireAxisEvent(int ID, double value)
  {
    value = accerationFunction(value);
    
    // TurnY and TurnZ have no case, so events with those IDs are dropped.
    switch (ID)
    {
      case Joystick_AxisEvent.TranX:
        listener.axisChange_moveX(new Joystick_AxisEvent(ID, value));
        break;
      case Joystick_AxisEvent.TranY:
        listener.axisChange_moveY(new Joystick_AxisEvent(ID, value));
        break;
      case Joystick_AxisEvent.TranZ:
        listener.axisChange_moveZ(new Joystick_AxisEvent(ID, value));
        break;
      case Joystick_AxisEvent.TurnX:
        listener.axisChange_Slider(new Joystick_AxisEvent(ID, value));
        break;
    }
  }
}
