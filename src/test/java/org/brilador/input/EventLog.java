package org.brilador.input;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Events of a device listener (or lines of a program), kept as "name value" strings, and bounded
 * waits for what a test expects of them.
 */
public class EventLog
{
	public final List<String> events = new CopyOnWriteArrayList<String>();

	public void add(String name, Object value)
	{
		events.add(name + " " + value);
	}

	/** The values of the events called name, in order. */
	public List<Double> values(String name)
	{
		List<Double> res = new ArrayList<Double>();
		for (String e : events)
			if (e.startsWith(name + " "))
				res.add(Double.parseDouble(e.substring(name.length() + 1)));
		return res;
	}

	/** The last value of the events called name, NaN when there is none. */
	public double last(String name)
	{
		List<Double> v = values(name);
		return v.isEmpty() ? Double.NaN : v.get(v.size() - 1);
	}

	public boolean near(String name, double expected)
	{
		return Math.abs(last(name) - expected) < 0.01;
	}

	/** Waits, 20 s at most, until condition holds; what names it when it doesn't. */
	public static void await(Object what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				fail("interrupted");
			}
		}
	}

	/**
	 * Starts a program in a JVM of its own on the JInput device stand-in giving the named devices
	 * (none for ""), its output lines going to this log.
	 */
	public Process start(String devices, String valuesFile, Class<?> main) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Djinput.plugins=standin.jinput.StandInEnvironment", "-Djinput.useDefaultPlugin=false",
				"-Dstandin.jinput.devices=" + devices));
		if (valuesFile != null)
			cmd.add("-Dstandin.jinput.values=" + valuesFile);
		cmd.add(main.getName());
		final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Thread reader = new Thread()
		{
			@Override
			public void run()
			{
				try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
				{
					for (String line; (line = in.readLine()) != null;)
						events.add(line);
				}
				catch (Exception e)
				{
					events.add(e.toString());
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return p;
	}
}
