package org.brilador.libs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class BinaryOutputFile
{
  ObjectOutputStream output;

  private static void writeString(ObjectOutputStream stream, String toWrite) throws IOException
  {
    stream.writeChars(toWrite + "\u0000");
  }

  public BinaryOutputFile(String fileName) throws Exception
  {
    output = new ObjectOutputStream(new FileOutputStream(fileName));
  }

  public void writeInts(int i1, int ... args) throws Exception
  {
    output.writeInt(i1);
    for (int i : args)
      output.writeInt(i);
    output.flush();
  }

  public void writeLongs(long i1, long ... args) throws Exception
  {
    output.writeLong(i1);
    for (long i : args)
      output.writeLong(i);
    output.flush();
  }

  public void writeFloats(float f1, float ... args) throws Exception
  {
    output.writeFloat(f1);
    for (float f : args)
      output.writeFloat(f);
    output.flush();
  }

  public void writeDoubles(double d1, double ... args) throws Exception
  {
    output.writeDouble(d1);
    for (double d : args)
      output.writeDouble(d);
    output.flush();
  }
  public void writeStrings(String s1, String ... args) throws Exception
  {
    writeString(output, s1);
    for (String s : args)
      writeString(output, s);      
    output.flush();
  }

}
