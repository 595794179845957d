/*
 * One Logger serves every test; it is made in @BeforeAll for a not-yet-existing nested folder
 * under a class-wide temporary directory. Each test compares the lines a call appends to today's
 * file, named by ISO date plus .log. Entries are expected to open and close with a separator line.
 */
package ar.edu.zalvadex.das.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {
	private static final String SEPARATOR = "------------------------------";

	@TempDir
	static Path dir;
	static Path folder;
	static Logger logger;

	@BeforeAll
	static void createLogger() {
		folder = dir.resolve("logs/nuevos");
		logger = Logger.getLogger(folder.toString());
	}

	@Test
	void getLoggerRejectsEmptyPathsAndKeepsTheFirstValidOne() {
		assertNull(Logger.getLogger(null));
		assertNull(Logger.getLogger(""));
		// getLogger keeps one instance: null and "" give null, and a later, different folder still
		// returns the first logger.
		assertSame(logger, Logger.getLogger(dir.resolve("otra").toString()));
	}

	/** Runs the write and returns the lines it appended to today's file. */
	private static List<String> appended(Runnable write) throws IOException {
		Path file = folder.resolve(LocalDate.now().format(DateTimeFormatter.ISO_DATE) + ".log");
		// Entries from earlier tests stay in the shared file, so only the lines past the previous
		// count are returned.
		int before = Files.exists(file) ? Files.readAllLines(file).size() : 0;
		write.run();
		List<String> lines = Files.readAllLines(file);
		return new ArrayList<>(lines.subList(before, lines.size()));
	}

	@Test
	void messageFormsWriteFramedEntries() throws IOException {
		assertEquals(List.of(SEPARATOR, "hola", SEPARATOR), appended(() -> logger.escribirLog("hola")));
		assertEquals(List.of(SEPARATOR, "hola", "error 7", SEPARATOR),
				appended(() -> logger.escribirLog("hola", "error 7")));
		// Empty text adds no line between the separators.
		assertEquals(List.of(SEPARATOR, SEPARATOR), appended(() -> logger.escribirLog("", "")));
		assertEquals(List.of(SEPARATOR, SEPARATOR), appended(() -> logger.escribirLog("")));
	}

	@Test
	void exceptionFormsWriteTextMessageAndStackTrace() throws IOException {
		IllegalStateException error = new IllegalStateException("roto");
		// An exception entry is its toString, its message, then one line per stack frame; a
		// context message goes first, as the insert at index 1 shows.
		List<String> expected = new ArrayList<>(List.of(SEPARATOR, error.toString(), "roto"));
		for (StackTraceElement element : error.getStackTrace())
			expected.add(element.toString());
		expected.add(SEPARATOR);

		assertEquals(expected, appended(() -> logger.escribirLog(error)));
		expected.add(1, "contexto");
		assertEquals(expected, appended(() -> logger.escribirLog("contexto", error)));
	}
}
