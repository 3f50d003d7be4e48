/*
 * Demo window that shows a space controller's six axes and its buttons. The constructor opens a
 * SpaceControlerThread through SpaceControlerManager with this frame as listener, then builds the
 * widgets. Axis callbacks move the cursor of the matching DualDimensionSelector, and key callbacks
 * light or dim a Diode. The selectors are made inactive, so they only display values and ignore
 * the mouse.
 */
package org.brilador.input.space_controler;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DemoInterface extends JFrame implements SpaceControlerListener
{
	private static final long serialVersionUID = 1L;

	
	SpaceControlerThread SCT;
	
	public DemoInterface()
	{
		super("SpaceController Demo Interface");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		// Any failure while opening the device ends the program with status 1 before a window is
		// built.
		try
		{
			SCT = SpaceControlerManager.openSpaceControlerThread_OpenGL_Mode(this);
		}
		catch (Exception e)
		{
			System.out.println("Exiting software...");
			System.exit(1);
		}
		
		// Must follow the opening above, since it reads the button count from SCT.
		createInterface();

		setVisible(true);
	}

	DualDimensionSelector TX;
	DualDimensionSelector TY;
	DualDimensionSelector TZ;
	DualDimensionSelector RX;
	DualDimensionSelector RY;
	DualDimensionSelector RZ;
	
	/**
	 * Index i holds the diode for key code i+1.
	 */
	Vector<Diode> diodes = new Vector<Diode>();

	
	private void createInterface()
	{
		TX = new DualDimensionSelector().setActive(false);
		TY = new DualDimensionSelector().setActive(false);
		TZ = new DualDimensionSelector().setActive(false);
		RX = new DualDimensionSelector().setActive(false);
		RY = new DualDimensionSelector().setActive(false);
		RZ = new DualDimensionSelector().setActive(false);

		
		JLabel image = new JLabel(new ImageIcon("./SN.png"));
		JLabel TXlbl = new JLabel("X Translation :");
		JLabel TYlbl = new JLabel("Y Translation :");
		JLabel TZlbl = new JLabel("Z Translation :");
		JLabel RXlbl = new JLabel("X Rotation :");
		JLabel RYlbl = new JLabel("Y Rotation :");
		JLabel RZlbl = new JLabel("Z Rotation :");
		JLabel bTlbl = new JLabel("Buttons :");
		
		setSize(650, 300);
		setLocationRelativeTo(null);
		image.setBounds(0, 10, 256, 256);
		// With no layout manager, each child is placed by setBounds or setLocation and keeps the
		// size it was given.
		getContentPane().setLayout(null);
		getContentPane().add(image);
		getContentPane().setBackground(Color.white);

		TXlbl.setBounds(260, 10, 90, 20);
		getContentPane().add(TXlbl);
		TX.setBounds(350, 10, 270, 20);
		getContentPane().add(TX);
		
		TYlbl.setBounds(260, 35, 90, 20);
		getContentPane().add(TYlbl);

		TY.setBounds(350, 35, 270, 20);
		getContentPane().add(TY);

		TZlbl.setBounds(260, 60, 90, 20);
		getContentPane().add(TZlbl);
		TZ.setBounds(350, 60, 270, 20);
		getContentPane().add(TZ);
		
		RXlbl.setBounds(260, 85, 90, 20);
		getContentPane().add(RXlbl);
		RX.setBounds(350, 85, 270, 20);
		getContentPane().add(RX);

		RYlbl.setBounds(260, 110, 90, 20);
		getContentPane().add(RYlbl);
		RY.setBounds(350, 110, 270, 20);
		getContentPane().add(RY);

		RZlbl.setBounds(260, 135, 90, 20);
		getContentPane().add(RZlbl);
		RZ.setBounds(350, 135, 270, 20);
		getContentPane().add(RZ);
		
		int btc = SCT.getButtonsCount();
		bTlbl.setBounds(260, 160, 90, 20);
		getContentPane().add(bTlbl);
		// One diode per button, 22 px apart from x = 350, so five buttons end at 350+4*22+20 =
		// 458.
		for (int i = 0; i < btc; i++)
		{
			Diode d = new Diode();
			
			d.setLocation(350+i*22, 160);
			getContentPane().add(d);
			diodes.add(d);
		}
		

	}

	
	@Override
	public void axisChange_moveX(SN_AxisEvent event)
	{
		// Shifts the value into the selector's 0..1 range: -1 gives 0, 0 gives the centre 0.5 and
		// 1 gives 1. Only X is set, so each selector works as a one-dimensional gauge.
		TX.setXAxis((float) (event.getValue()*0.5+0.5));
	}	
	@Override
	public void axisChange_moveY(SN_AxisEvent event)
	{
		TY.setXAxis((float) (event.getValue()*0.5+0.5));
	}

	@Override
	public void axisChange_moveZ(SN_AxisEvent event)
	{
		TZ.setXAxis((float) (event.getValue()*0.5+0.5));
	}

	@Override
	public void axisChange_turnX(SN_AxisEvent event)
	{
		RX.setXAxis((float) (event.getValue()*0.5+0.5));
	}


	@Override
	public void axisChange_turnY(SN_AxisEvent event)
	{
		RY.setXAxis((float) (event.getValue()*0.5+0.5));
	}

	@Override
	public void axisChange_turnZ(SN_AxisEvent event)
	{
		RZ.setXAxis((float) (event.getValue()*0.5+0.5));
	}

	@Override
	public void keyPressed(SN_KeyEvent event)
	{
		// Key codes are taken as 1-based, so code 1 lights the first diode; setTension does not
		// repaint, hence the explicit call.
		diodes.get(event.getKeyCode()-1).setTension(true);
		diodes.get(event.getKeyCode()-1).repaint();
	}

	@Override
	public void keyReleased(SN_KeyEvent event)
	{
		diodes.get(event.getKeyCode()-1).setTension(false);
		diodes.get(event.getKeyCode()-1).repaint();
	}


	public static void main(String[] args)
	{
		// Built on the event dispatch thread, where the device's events come, so that none of them
		// reaches the interface before createInterface has run.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new DemoInterface();
			}
		});
	}

}
