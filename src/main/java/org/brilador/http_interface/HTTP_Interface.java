package org.brilador.http_interface;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JApplet;

/**
 * 
 * Gere les interactions HTTP (GET ou POST) client-serveur.
 *
 */
public class HTTP_Interface {

    /**
     * Effectue une requete POST et retourne le resultat format texte
     * @param url_address ADRESSE CIBLE
     * @param parameters LES PARAMETRES
     * @return Un String contenant le retour serveur
     */
    public static String postToString(String url_address, HTTP_Parameter... parameters) {
        try {
            String res = "";
            String GETS = "";
            // Each parameter only adds itself if its type matches, so every parameter is offered
            // to both the query-string loop and the body loop.
            for(HTTP_Parameter prm : parameters)
            {
                GETS = prm.addGET(GETS);
            }
            // The "?" is only added when at least one GET parameter was produced.
            URL url = new URL(url_address + ((GETS.length() > 0) ? "?" + GETS : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            String POST = "";
            for(HTTP_Parameter prm : parameters)
            {
                POST = prm.addPOST(POST);
            }
            out.print(POST);           
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));            
            String str;
            while ((str = in.readLine()) != null) {            
                // Every line, including the last, ends with "\n" whatever terminator the server
                // used.
                res += str + "\n";
            }            
            if (res.equals("Connection refused: connect")) {
                res = "error occured";
            }            
            return res;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return "error occured";
        }
    }

    /**
     * Effectue une requete POST et retourne le resultat binaire format DataInputStream
     * @param url_address ADRESSE CIBLE
     * @param parameters LES PARAMETRES
     * @return Un DataInputStream si succes sinon null
     */
    public static DataInputStream post(String url_address, HTTP_Parameter... parameters) {
        try {
            String GETS = "";
            for(HTTP_Parameter prm : parameters)
            {
                GETS = prm.addGET(GETS);
            }
            URL url = new URL(url_address + ((GETS.length() > 0) ? "?" + GETS : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            String POST = "";
            for(HTTP_Parameter prm : parameters)
            {
                POST = prm.addPOST(POST);
            }
            out.print(POST);
            out.close();
            return new DataInputStream(connection.getInputStream());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /** 
     * Effectue une requete GET et retourne le resultat binaire
     * @param url_address ADRESSE CIBLE
     * @param parameters LES PARAMETRES
     * @return Un DataInputStream si succes sinon null
    */
    public static DataInputStream get(String url_address, HTTP_Parameter... parameters) {
        try {
             String GETS = "";
            for(HTTP_Parameter prm : parameters)
            {
                GETS = prm.addGET(GETS);
            }
            URL url = new URL(url_address + ((GETS.length() > 0) ? "?" + GETS : ""));
            System.out.println("HERE 1");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            System.out.println("HERE 2");
            connection.setRequestMethod("GET");
System.out.println("HERE 3");
            connection.setDoOutput(true);
            System.out.println("HERE 4");
            return new DataInputStream(connection.getInputStream());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }
    /**
     * Ouvre une nouvelle page web dans l'applet
     * @param applet Applet d'origine
     * @param url Url cible
     * @param target Caible [fenetre]
     */
    public static void open(JApplet applet, String url, String target) {
        try {
            java.net.URL recup = new java.net.URL(url);
            applet.getAppletContext().showDocument(recup, target);
        } catch (Exception e) {
            System.out.println("Navigation Failed " + e.getMessage());
        }
    }
}
