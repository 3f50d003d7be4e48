/*
 * Writes log lines, each stamped with milliseconds since logging started, to ./egl/egl_log.txt. If
 * that file can't be opened it writes to standard output instead, and if anything else throws it
 * tries a temporary file. Both Log methods call start lazily on first use, which sets the shared
 * stream ps and the start time t0.
 */
package org.brilador;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class EGL_Log {

   static boolean logstarted=false;
   /**
    * Once this is set, both Log methods stop writing to ps, but Log(String) still prints to
    * standard output.
    */
   static boolean logsFailed=false;

   public static PrintStream ps=null;


   public static void start()
   {
      try
      {
         try
         {
            File folder=new File("./egl/");

            if(!folder.isDirectory() || !folder.exists() )
            {
               folder.mkdir();
            }

            File f=new File("./egl/egl_log.txt");
            ps=new PrintStream(f);
            System.out.println("Loggin egl in : "+f.getAbsolutePath());
         }
         catch(FileNotFoundException e)
         {
            ps=System.out;
         }

         t0=System.currentTimeMillis();
         logstarted=true;
      }
      catch(Exception e)
      {
         try
         {
            File f=File.createTempFile("LOGEGL",".txt");
            f.deleteOnExit();
            ps=new PrintStream(f);
            System.out.println("Loggin egl in : "+f.getAbsolutePath());

         }
         catch(Exception exx)
         {
            logsFailed=true;

            System.out.println("NO EGL LOGS");
         }
      }
   }

   static long t0;


   public static void Log(String str)
   {
      if(!logsFailed)
      {
         if(!logstarted)
            start();
      }

      if(!logsFailed)
         ps.println((System.currentTimeMillis()-t0)+" : \t"+str);

      System.out.println((System.currentTimeMillis()-t0)+" : \t"+str);
   }

   public static void Log(String str,String tab)
   {
      if(!logsFailed)
      {
         if(!logstarted)
            start();
      }

      if(logsFailed)
         return;

      // Each line gets its own prefix but no timestamp: "a\nb" with tab "  " writes "  a" and "
      // b".
      String[] strs=str.split("\n");

      for(String s : strs)
      {
         ps.println(tab+s);
      }

   }
}
