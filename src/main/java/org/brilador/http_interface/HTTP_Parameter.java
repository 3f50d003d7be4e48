package org.brilador.http_interface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * Gestion de parametre pour HTTP_Interface
 *
 */
public class HTTP_Parameter {
    /**GET indique un parametre en GET*/
    public static final int GET =0;
    /**POST indique un parametre en POST*/    
    public static final int POST =1;
    /**
     * Any value other than POST is added to the query string, and any value other than GET to the
     * body. A value other than 0 or 1 therefore ends up in both.
     */
    int Type=GET;    
    String Name;
    String Value;
    /**
     * Nouveau parametre
     * @param t Le type de parametre GET ou POST
     * @param name nom du parametre
     * @param value valeur du parametre
     */
    public HTTP_Parameter(int t, String name, String value)
    {
        Type=t;
        Name=name;
        Value=value;        
    }
    /**
     * @param in Une chaine
     * @return in plus ce parametre du type GET
     */
    public String addGET(String in)
    {
        if(Type==POST) return in;
        try{ 
        if(in.length()==0)
        {
            // Only the value is URL-encoded as UTF-8, where spaces become "+". The name is
            // inserted as given, and a null value makes encode throw.
            return Name + "="  +URLEncoder.encode(Value, "UTF-8");
        }
        else
        {
            return in + "&" + Name + "="  +URLEncoder.encode(Value, "UTF-8");
        }
        }catch(UnsupportedEncodingException e)
        {
            System.out.println(e.getMessage());
            return in;
        }
    }
    /**
     * @param in Une chaine
     * @return in plus ce parametre du type POST
     */
    public String addPOST(String in)
    {
            if(Type==GET) return in;
        try{ 
        if(in.length()==0)
        {
            // Same encoding rule as addGET: the name is inserted as given, and only the value is
            // UTF-8 URL-encoded.
            return Name + "="  +URLEncoder.encode(Value, "UTF-8");
        }
        else
        {
            return in + "&" + Name + "="  +URLEncoder.encode(Value, "UTF-8");
        }
        }catch(UnsupportedEncodingException e)
        {
            System.out.println(e.getMessage());
            return in;
        }
    }
}
