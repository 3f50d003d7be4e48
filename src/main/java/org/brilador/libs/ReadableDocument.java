package org.brilador.libs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.brilador.EGL_State;

/**
 * A text document read line by line, from a local path, or from EGL_State.WebServeurRoot + path
 * in web mode (or from an http:// path).
 */
public class ReadableDocument
{
	private ArrayList<String> lines = new ArrayList<String>();
	private int current = 0;

	public static InputStream open(String path) throws IOException
	{
		if (path.startsWith("http://"))
			return new URL(path.replace(" ", "%20")).openStream();
		if (EGL_State.isWebMode)
			return new URL(EGL_State.WebServeurRoot + path.replace(" ", "%20")).openStream();
		return new FileInputStream(path);
	}

	public static ReadableDocument build(String path) throws IOException
	{
		ReadableDocument doc = new ReadableDocument();
		BufferedReader reader = new BufferedReader(new InputStreamReader(open(path)));
		String line;
		while ((line = reader.readLine()) != null)
			doc.lines.add(line);
		reader.close();
		return doc;
	}

	public boolean hasMoreLine()
	{
		return current < lines.size();
	}

	public String getNextLine()
	{
		return lines.get(current++);
	}

	public void getOneLineBack()
	{
		if (current > 0)
			current--;
	}

	/**
	 * The whole document, its lines ended by '\n'.
	 */
	public static String getAsString(String path) throws IOException
	{
		StringBuilder res = new StringBuilder();
		for (String line : build(path).lines)
			res.append(line).append('\n');
		return res.toString();
	}
}
