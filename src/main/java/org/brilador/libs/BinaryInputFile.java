/*
 * Reads ints, longs, floats, doubles and zero-terminated strings from a file opened as a Java
 * object stream, in the layout BinaryOutputFile writes. Each call takes the next value, so reads
 * must follow the order of the writes.
 */
package org.brilador.libs;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class BinaryInputFile
{
  ObjectInputStream input;

  /**
   * Appends two-byte chars until a zero char. Any IOException, such as reaching the end of the
   * file, ends the loop and returns the chars read so far without an error.
   */
  private static String readString(ObjectInputStream stream)
  {
    String res = "";
    char c;
    try 
    {
      while ((c = stream.readChar()) != 0)
        res = res + c;
    } catch (IOException ex) {
      return res;
    }
    return res;  
  }

  public BinaryInputFile(String fileName) throws Exception
  {
    input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fileName)));
  }

  public int readInt() throws Exception
  {
    return input.readInt();
  }

  public long readLong() throws Exception
  {
    return input.readLong();
  }

  public float readFloat() throws Exception
  {
    return input.readFloat();
  }

  public double readDouble() throws Exception
  {
    return input.readDouble();
  }

  public String readString() throws Exception
  {
    return readString(input);
  }
}
