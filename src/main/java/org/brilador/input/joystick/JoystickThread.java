package org.brilador.input.joystick;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class JoystickThread {

/**
 * Static, so a new JoystickThread replaces the device every running timer reads.
 */
private static JoystickConnexion JsC;                 //Joystick device
private int BTN_COUNT;                              //Button Count
private int CC = 4;                                 //Cycle Count, number of processes per cycle
private double[] lastValues;                        //Last values array for loop

private boolean[] lastButtons,buttons;              //Last button array for loop
private boolean[] lz;                               //Last value was zero array
protected JoystickListener listener;                //The listener to fire events


private static final float Norm = 1.0f;             //Normalize Values           
private double SmoothValue;                         //Smooth values by how much? 1.0 = truly smooth

public JoystickThread(JoystickListener SNlistener) throws Exception
{this(SNlistener,20,0.7f);}

public JoystickThread(JoystickListener SNlistener,float smoothing) throws Exception
{this(SNlistener,20,smoothing);}

public JoystickThread(JoystickListener SNlistener,int delay,float smoothing) throws Exception
{
    // The timer ticks every 10 ms and events fire every CC-th tick: delay 10 to 19 gives events
    // every 10 ms, delay 40 (CC = 4) every 40 ms.
    if(delay < 10)delay = 10;                                           //Can be no smaller than this!
    // Weight kept from the previous value, held to [0.001, 1.0].
    SmoothValue = Math.max(0.001,Math.min(1.0,smoothing));
    CC = delay/10;                                                      //How often within the loop

    JsC = new JoystickConnexion();                                  //open the joystick device
    JsC.poll();
    listener = SNlistener;                                            //Grab pointer to listener

    // Equals the button count found when the device was opened.
    BTN_COUNT = JsC.getButtons().length;                              //Grab Button Count
    // Slots 0-3 hold x, y, rz and slider, reported as axis ids 1-4.
    lastValues = new double[4];
    lz = new boolean[4];
    lastButtons = new boolean[this.BTN_COUNT];

    ActionListener pollPerformer = new ActionListener()
    {
                 int cycle=0;
                 @Override
                 public void actionPerformed(ActionEvent e)
                 {
                         // The device is polled on every tick, even when no events fire.
                         JsC.poll();
                         cycle++;
                         if(cycle < CC) return;
                         cycle =0;

                         //begin event firing.. in timer loop
                         //buttons:
                         buttons = JsC.getButtons();
                         for(int i=0;i<BTN_COUNT;i++)
                              if(buttons[i] ^ lastButtons[i])
                              {
                              	lastButtons[i] = buttons[i];
                              	fireKeyEvent(i,buttons[i]? 1 : 0);
                              }

                         // axes:
                         double value;
                         // A zero reading right after a processed tick is skipped once; alternate
                         // zero readings still feed the smoothing, so the value decays toward 0.
                         if(!lz[0] && JsC.getTX() == 0.0f)
                              lz[0] = true;
                         else
                         {
                              lz[0] = false;
                              // Smoothing with 0.7: from 0, a reading of 1.0 gives 0.3, then 0.51.
                              value = clamp(JsC.getTX()*Norm,-1.0,1.0)*(1.0 - SmoothValue) + lastValues[0]*SmoothValue;
                              // An event is sent only when the smoothed value changes; at
                              // smoothing 1.0 it never does.
                              if(value != lastValues[0])
                              {
                              fireAxisEvent(Joystick_AxisEvent.TranX,value);
                              lastValues[0] = value;
                              }
                         }
                         if(!lz[1] && JsC.getTY() == 0.0f)
                              lz[1] = true;
                         else
                         {
                              lz[1] = false;
                              value = clamp(JsC.getTY()*Norm,-1.0,1.0)*(1.0 - SmoothValue) + lastValues[1]*SmoothValue;
                              if(value != lastValues[1])
                              {
                              fireAxisEvent(Joystick_AxisEvent.TranY,value);
                              lastValues[1] = value;
                              }
                         }
                         if(!lz[2] && JsC.getTZ() == 0.0f)
                              lz[2] = true;
                         else
                         {
                              lz[2] = false;
                              value = clamp(JsC.getTZ()*Norm,-1.0,1.0)*(1.0 - SmoothValue) + lastValues[2]*SmoothValue;
                              if(value != lastValues[2])
                              {
                              fireAxisEvent(Joystick_AxisEvent.TranZ,value);
                              lastValues[2] = value;
                              }
                         }                         
                         if(!lz[3] && JsC.getSlider() == 0.0f)
                              lz[3] = true;
                         else
                         {
                              lz[3] = false;
                              value = clamp(JsC.getSlider()*Norm,-1.0,1.0)*(1.0 - SmoothValue) + lastValues[3]*SmoothValue;
                              if(value != lastValues[3])
                              {
                              fireAxisEvent(Joystick_AxisEvent.TurnX,value);
                              lastValues[3] = value;
                              }
                         }
                         
                         
                          //end event firing
                 }
         };
 	// The Swing timer runs this on the event dispatch thread, so all listener callbacks happen
 	// there.
 	Timer pollTimer = new Timer(10, pollPerformer);
 	pollTimer.start();
    //end main controller timer
}
 	

// Will Clamp the value to max and min (given by arguements)
public static double clamp(double value,double min,double max)
{
 if (value > max) return max;
 if (value < min) return min;
 return value;
}
// Pass the KeyEvent index value up to the listener
public void fireKeyEvent(int KeyID,int value)
{
    // KeyCode is KeyID + 1.
    int KeyCode=KeyID+1;
	switch(KeyID)
	{
    case 0:
        KeyCode = 1;
        break;
    case 1:
    	KeyCode = 2;
    	break;
    case 2:
    	KeyCode = 3;
    	break;
    case 3:
    	KeyCode = 4;
        break;
    case 4:
        KeyCode = 5;
        break;
    case 5:
        KeyCode = 6;
        break;
    case 6:
        KeyCode = 7;
        break;
    case 7:
        KeyCode = 8;
        break;
	}
	if(value == 1)
		listener.keyPressed(new Joystick_KeyEvent(KeyCode));
	else
		listener.keyReleased(new Joystick_KeyEvent(KeyCode));
}

// Returns how many buttons the joystick has
public int getButtonsCount()
{return BTN_COUNT;}

// Function will allow for any acceration of a given axis
// By default is linear output, so no acceration
public double accerationFunction(double valueIn) 
{return valueIn;}

/**
 * One flag per axis, indexed by axis id 1-4.
 */
boolean[] inDeadZone = new boolean[5];
// Pass the AxisEvent index value up to the listener
public void fireAxisEvent(int AxisID,double value)
{
    // Inside the dead zone a single 0 is sent; with 0.1, a value of 0.05 reports 0 once.
    if(Math.abs(value) < listener.deadZone)
    {
        if(inDeadZone[AxisID])
        {
            inDeadZone[AxisID] = true;
            return;
        }
        inDeadZone[AxisID] = true;
        switch(AxisID)
        {
            case Joystick_AxisEvent.TranX:
                listener.axisChange_moveX(new Joystick_AxisEvent(AxisID,0));
                break;
            case Joystick_AxisEvent.TranY:
                listener.axisChange_moveY(new Joystick_AxisEvent(AxisID,0));
                break;
            case Joystick_AxisEvent.TranZ:
                listener.axisChange_moveZ(new Joystick_AxisEvent(AxisID,0));
                break;
            case Joystick_AxisEvent.TurnX:
                listener.axisChange_Slider(new Joystick_AxisEvent(AxisID,0));
                break;
        }
    }
	else
	{
        inDeadZone[AxisID] = false;
        // Acceleration is applied only outside the dead zone, after the threshold test.
        value = accerationFunction(value);
        switch(AxisID)
        {
            case Joystick_AxisEvent.TranX:
                listener.axisChange_moveX(new Joystick_AxisEvent(AxisID,value));
                break;
            case Joystick_AxisEvent.TranY:
                listener.axisChange_moveY(new Joystick_AxisEvent(AxisID,value));
                break;
            case Joystick_AxisEvent.TranZ:
                listener.axisChange_moveZ(new Joystick_AxisEvent(AxisID,value));
                break;
            case Joystick_AxisEvent.TurnX:
                listener.axisChange_Slider(new Joystick_AxisEvent(AxisID,value));
                break;
        }
	}
}

}
