package PribeVio.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The watchdog runs its restart script (the first argument of Monitor) with the script's two arguments. */
public class MonitorTaskTest {

	@Test
	public void aScriptThatFindsItsUrlDownRestarts() throws Exception {
		File script = File.createTempFile("restart", ".sh");
		File restarted = new File(script.getPath() + ".log");
		Files.write(script.toPath(), ("curl -sf \"$1\" >/dev/null || echo \"restart $2\" > " + restarted.getPath() + "\n").getBytes());
		// curl -f fails when the URL does not answer, so the script writes "restart cms" to the
		// .log file.
		new MonitorTask(script.getPath(), "http://127.0.0.1:9/", "cms").run();
		assertEquals("restart cms\n", new String(Files.readAllBytes(restarted.toPath())));
	}
}
