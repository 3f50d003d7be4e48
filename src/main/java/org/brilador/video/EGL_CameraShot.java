package org.brilador.video;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.brilador.net.ip_network.IP_Analyser;
import org.brilador.net.ip_network.IP_Manager;
import org.brilador.net.ip_network.IP_Server;

/**
 * Takes still frames from a webcam, trying YUV capture first and falling back to RGB.
 */
public class EGL_CameraShot 
{
	VideoCapture vc;
	IP_Server serveur = null;


	public EGL_CameraShot(int W, int H) throws CamException
	{
		// Le serveur UDP sert de verrou : un seul CameraShot a la fois
		serveur = IP_Manager.UDP_createServer(12654, new IP_Analyser(){public void messageReceveid(String origin, int port, String Adress, Object... argus){}});
		// A server that did not connect is taken to mean another instance already holds port
		// 12654.
		if (!serveur.isConnected())throw new CamException("Anoter CameraShot Is Running...");
		// On tente de créer une capture sur YUV
		try 
		{

			System.out.println("Creating video capture : RGB");
			vc = new YUVVideoCapture(W,H);
			System.out.println("Done");
		}

		// Si c'est impossible, on tente de le faire sur RGB
		catch (Exception e)
		{

			try 
			{
				System.out.println("No YUV device found, switching to RGB...");

				System.out.println("Creating video capture : RGB");
				vc = new RGBVideoCapture(W,H);
				System.out.println("Done");
			} 
			catch (Exception e1)
			{
				// Si les deux essaies ont échoué, on affiche un message d'erreur, on libere le verrou et on abandonne
				JOptionPane.showMessageDialog(null, "ERREUR : Impossible d'acceder a la webcam. Abandon immediat...");
				serveur.close();
				throw new CamException("No webcam found");
			}
		}
	}





	/** Takes a picture and saves it as a PNG file under the given name */
	public boolean takeAPicture(String fileName)
	{

		try 
		{
			// Skip a few frames before keeping one
			for (int i=0;i<10;i++)vc.getBufferedImage();
			ImageIO.write(vc.getBufferedImage(),"PNG",new File(fileName));

			return true;
		} 
		catch (Exception e)
		{
			// Any failure, from capture or from writing the file, is reported as false instead of
			// being thrown.
			return false;
		}

	}

	public void closeDevice()
	{
		vc.closeSource();
		// Releases the UDP lock, so another CameraShot can be made.
		serveur.close();
	}

	public BufferedImage getImage()
	{
		try 
		{
			// Ten frames are read and dropped so the one returned is recent, the same as in
			// takeAPicture.
			for (int i=0;i<10;i++)vc.getBufferedImage();

			return vc.getBufferedImage();
		} 
		catch (CamException e)
		{
			// Only CamException is caught here, and callers get null when the read fails.
			return null;
		}
	}

}
