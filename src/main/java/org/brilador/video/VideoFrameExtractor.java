package org.brilador.video;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

/**
 * Une classe basique pour extraire des images d'un fichier video
 * A appeller sur une video de Fraps par exemple, cela permettera d'extraire toutes les images video
 */


public class VideoFrameExtractor implements ControllerListener
{
 
    /*
     * Buffer qui va contenir les donnees
     */
    Buffer          buf         = null;
 
    /*
     * image extraite a partir du buffer
     */
    Image           img         = null;
 
    /*
     * Objet prenant en charge la transformation de buffer en image
     */
    BufferToImage   btoi        = null;
 
    /*
     * Controleur de la video
     */
    private Player  player = null;
 
    /*
     * Le constructeur de classe. Il cree le player necessaire au traitement
     * du fichier media destine a l'extraction des images.
     */
    public VideoFrameExtractor( String fileName )
    {
        try
        {
            player = Manager.createPlayer(
                    new MediaLocator( "file:///" + fileName ) );
            // The listener is registered before realize() because all extraction runs in
            // controllerUpdate on RealizeCompleteEvent.
            player.addControllerListener( this );
 
 
            System.out.println( "Acqu\u00e9sition des ressources et des informations " + "m\u00e9dia en cours." );
            System.out.println( "Patientez S'il vous plait." );
 
 
            // Realizing is asynchronous, so the constructor returns before any frame is extracted.
            player.realize(); // realisation des ressources par le player
        } catch( Exception e )
        {
            System.err.println( "Error creating player" );
            e.printStackTrace();
        }
 
    }
 
    /*
     * La méthode de ControllerListener. C'est ici que la gestion des
     * evenements recus par le controleur est mise en oeuvre.
     * Le premier evenement RealizeCompleteEvent lance le prefetch, et
     * PrefetchCompleteEvent permet de scanner l'ensemble des images.
     */
    public void controllerUpdate( ControllerEvent ce )
    {
        // Frames can be grabbed only from a prefetched player.
        if( ce instanceof RealizeCompleteEvent )
            player.prefetch();
        // A l'obtention des ressources par le player, on procède.
        if( ce instanceof PrefetchCompleteEvent )
        {
            // Frame counter starting at 1, which also names the output files img_1.jpg, img_2.jpg
            // and so on.
            int NomImage = 1;
 
            // on recupere la duree du media a traiter.
            Time duration = player.getDuration();
 
            // on creer une "grosse" variable d'images, juste au cas où.
            int       totalFrames = Integer.MAX_VALUE;
 
            // on recupere le controle de positionnement dans la video
            FramePositioningControl fpc = (FramePositioningControl) player
                    .getControl( "javax.media.control.FramePositioningControl" );
 
            // Without a positioning control nothing is extracted, and only a message is printed.
            if( fpc != null )
            {
                // On recupere le nombre d'images correspondant a la duree du media
                // (la duree donne l'indice de la derniere image, comptee depuis 0)
                totalFrames = fpc.mapTimeToFrame( duration ) + 1;
                new File( "./egl/test/vids" ).mkdirs();
 
                System.out.println( "Nombre total des images dans le m\u00e9dia : " + totalFrames );
 
                // et l'on scanne toutes les images une a une, dans la boucle.
                while( NomImage <= totalFrames )
                {
                    // Each pass grabs the frame it is on and then steps one frame forward.
                    FrameGrabbingControl fgc = (FrameGrabbingControl) player
                            .getControl( "javax.media.control.FrameGrabbingControl" );
                    
                    // on recupere les donnees binaires de l'image.
                    // Et on les transforme en un objet java.awt.Image.
                    buf = fgc.grabFrame();
                    fpc.skip( 1 );
                    // A new converter is built for every frame from that frame's own format.
                    btoi = new BufferToImage( (VideoFormat) buf
                        .getFormat() );
                    img = btoi.createImage( buf );
 
                    // Il ne reste plus que l'enregistrer en tant que fichier.
                        try
                        {
                        	  // The frame is copied into a TYPE_INT_RGB BufferedImage so ImageIO
                        	  // receives an image it can write as JPG.
                        	  BufferedImage bim = new BufferedImage(img.getWidth(null),img.getHeight(null),BufferedImage.TYPE_INT_RGB); 
                        	  bim.getGraphics().drawImage(img,0,0,null);
                            
                        	  // The directory is made above; write failures are swallowed,
                        	  // and the loop moves on to the next frame.
                        	  ImageIO.write(bim, "JPG",
                                    new File( "./egl/test/vids/img_" + NomImage + ".jpg" ) );
                             
                        } catch(Exception e)
                        {}
                        
                    // on previent de l'avancée
                        System.out.println("Image " + NomImage + "extraite");
                        NomImage++;
                    
                }
            } else
                System.out.println( "Le m\u00e9dia ne supporte pas les "
                    + "FramePositioningControl." );
        }
    }
    
    static int imI = 10000;
    
    public static void  main(String[] args) {
    	new VideoFrameExtractor( args.length > 0 ? args[0] : "C:/Fraps/test.avi");
    }
    
}
