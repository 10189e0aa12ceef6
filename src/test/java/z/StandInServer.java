/*
 * Launches stubs/RankingServer.java in a child JVM from the running java.home, passing port 0. It
 * then reads the first output line to learn the bound port and builds the /brain URL from it.
 */
package z;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Runs stubs/RankingServer.java, the stand-in ranking server, on a free port for one test class. */
final class StandInServer {

	static String start() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "stubs/RankingServer.java", "0").redirectErrorStream(true).start();
		// Destroys the child process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		// A null line means the child ended before printing anything.
		if (line == null || !line.startsWith("listening on 127.0.0.1:")) {
			throw new AssertionError("the stand-in server did not start: " + line);
		}
		return "http://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1) + "/brain";
	}
}
