/*
 * Obscures text with a reversible transform: filter XORs each character with the key's low 16 bits
 * and reverses the order, so two calls with the same key restore the input; cryptShaders applies
 * it to a whole file and writes the result to a second path.
 */
package org.brilador.cryptage;

import java.io.File;
import java.io.PrintStream;

import org.brilador.libs.ReadableDocument;

public class EGL_Cryptage
{
  // XORs every character with the key and reverses the character order
  public static String filter(String enetry, int key)
  {
    String result = "";
    for (int i = 0; i < enetry.length(); i++)
    {
      char crypted = enetry.charAt(i);
      crypted = (char)(crypted ^ key & 0xFFFF);
      // Prepending instead of appending is what reverses the order; e.g. "ab" gives the XORed 'b'
      // followed by the XORed 'a'.
      result = crypted + result;
    }
    return result;
  }

  public static boolean cryptShaders(String glslName, String cglslName, int key)
  {
    try
    {
      String tex = ReadableDocument.getAsString(glslName);
      tex = filter(tex, key);
      File tmp = new File(cglslName);
      PrintStream ps = new PrintStream(tmp);
      ps.print(tex);
      ps.close();
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public static void main(String[] args)
  {
    String testfile = "\t\t// Can't do spins, since we don't know what direction to spin.";
    testfile = filter(testfile, 42);
    testfile = filter(testfile, 42);
    System.out.println(testfile);
  }
}
