/*
 * Appends delimited entries to a per-day log file in a directory that is fixed when the single
 * shared instance is first created. getLogger builds that instance once, under a static lock. Each
 * escribirLog overload asks obtenerArchivo for today's file and opens it in append mode. It then
 * writes a dashed line, the message and/or the exception text from logException, and a closing
 * dashed line. Callers get 0 when the write finishes or no file is available, and -1 after an
 * IOException, whose trace goes to standard error.
 */
package ar.edu.zalvadex.das.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class Logger {
	private String _path;
	/**
	 * Guards creation of _logger so that concurrent first calls build only one instance.
	 */
	private static Object _lock = new Object();
	private static Logger _logger = null;

	private Logger(String path) {
		this._path = path;
	}

	public static Logger getLogger(String path) {
		// A null or empty path yields null instead of a logger, so callers must check the result.
		if (path == null || path.isEmpty())
			return null;

		synchronized (_lock) {
			// Only the first non-empty path is kept, and a later call with a different path
			// returns the instance built with the first one.
			if (_logger == null)
				_logger = new Logger(path);		
		}

		return _logger;
	}

	public int escribirLog(String sMensaje, String sError) {
		try {
			File log = this.obtenerArchivo();

			if (log != null) {
				// The true flag opens the file in append mode, so entries written earlier that day
				// stay in it.
				Writer msgWriter = new FileWriter(log.getAbsoluteFile(), true);
				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				// An empty message is skipped, which leaves only the two dashed lines if the error
				// is empty too.
				if (!sMensaje.isEmpty()) {
					msgWriter.write(sMensaje);
					msgWriter.write(System.lineSeparator());
				}

				if (!sError.isEmpty()) {
					msgWriter.write(sError);
					msgWriter.write(System.lineSeparator());
				}

				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				msgWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	public int escribirLog(String sMensaje, Exception eError) {
		try {
			File log = this.obtenerArchivo();

			if (log != null) {
				Writer msgWriter = new FileWriter(log.getAbsoluteFile(), true);
				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				if (!sMensaje.isEmpty()) {
					msgWriter.write(sMensaje);
					msgWriter.write(System.lineSeparator());
				}

				// A null exception adds nothing between the delimiters beyond the message.
				this.logException(eError, msgWriter);

				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				msgWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	public int escribirLog(Exception eError) {
		try {
			File log = this.obtenerArchivo();

			if (log != null) {
				Writer msgWriter = new FileWriter(log.getAbsoluteFile(), true);
				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				this.logException(eError, msgWriter);

				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				msgWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	public int escribirLog(String sMensaje) {
		try {
			File log = this.obtenerArchivo();

			if (log != null) {
				Writer msgWriter = new FileWriter(log.getAbsoluteFile(), true);
				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				if (!sMensaje.isEmpty()) {
					msgWriter.write(sMensaje);
					msgWriter.write(System.lineSeparator());
				}

				msgWriter.write("------------------------------");
				msgWriter.write(System.lineSeparator());

				msgWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	private void logException(Exception eError, Writer msgWriter) throws IOException {
		if (eError == null)
			return;

		msgWriter.write(eError.toString());
		msgWriter.write(System.lineSeparator());

		// Throwable.toString normally includes the message already, so this line can repeat it; a
		// null message is skipped.
		if (eError.getMessage() != null) {
			msgWriter.write(eError.getMessage());
			msgWriter.write(System.lineSeparator());
		}

		if (eError.getStackTrace() == null)
			return;

		// Writes one line per stack frame, innermost call first.
		for (StackTraceElement ste : eError.getStackTrace()) {
			msgWriter.write(ste.toString());
			msgWriter.write(System.lineSeparator());
		}
	}

	private File obtenerArchivo() throws IOException {
		if (this._path == null || this._path.isEmpty())
			return null;

		// createDirectories succeeds when the directory already exists, so repeating it on every
		// write does no harm.
		Files.createDirectories(Paths.get(this._path));
		// ISO_DATE on a LocalDate gives yyyy-MM-dd, so all writes on one local day share one file
		// and a new file starts after midnight.
		String filePath = this._path + "/" + LocalDate.now().format(DateTimeFormatter.ISO_DATE) + ".log";
		File log = new File(filePath);
		// createNewFile returns false and leaves an existing file untouched; the result is ignored
		// because the FileWriter appends either way.
		log.createNewFile();
		
		return log;
	}

}
