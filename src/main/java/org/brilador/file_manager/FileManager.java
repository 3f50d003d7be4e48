/*
 * Wraps a file name in a java.io.File without touching the disk.
 */
package org.brilador.file_manager;

import java.io.File;

public class FileManager
{
	public static File create(String fileName)
	{
		return new File(fileName);
	}
}
