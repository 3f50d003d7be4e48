package org.brilador.input.pad_xbox360;

/* Interface that must implements object that will interact with Xbox 360 Game Pad Connector
 * It's a listener for events like move joysticks, press buttons or arrows
 */
public interface Xbox360GamePad_Listener
{
	// Listener for left Joystick walk up (down value are negative)
	void axisLYEvent( float value ); 

	// Listener for left Joystick walk right (left value are negative)
	void axisLXEvent( float value ); 

	// Listener for Right Joystick walk up (down value are negative)
	void axisRYEvent( float value ); 
	
	// Listener for Right Joystick walk right (left value are negative)
	void axisRXEvent( float value ); 
	
	// Trigger Event. Trigger is one axis, so negative values for left and positive for right.
	void axisZEvent( float value); 

	// Listener for buttons events
	void buttonPressed( int code ); 
	/**
	 * code is one of the BTN_* constants of Xbox360GamePad_Connexion.
	 */
	void buttonReleased( int code ); 

	// Arrow listener
	void arrowPressed( int arrow );  // One of the ARROW_* direction codes
	/**
	 * Called when the pad returns to centre, not between two directions.
	 */
	void arrowReleased();
}
