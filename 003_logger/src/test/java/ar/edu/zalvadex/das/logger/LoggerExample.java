package ar.edu.zalvadex.das.logger;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Writes one entry with each escribirLog form into today's file under the folder given as the
 * first argument (target/example-logs when none is given), then prints that file's path.
 */
public class LoggerExample {

	public static void main(String[] args) {
		String folder = args.length > 0 ? args[0] : "target/example-logs";
		Logger logger = Logger.getLogger(folder);

		IOException error = new IOException("disco lleno");
		logger.escribirLog("Inicio del ejemplo");
		logger.escribirLog("Fallo al guardar", "codigo 42");
		logger.escribirLog("Fallo al leer", error);
		logger.escribirLog(error);

		String day = LocalDate.now().format(DateTimeFormatter.ISO_DATE);
		System.out.println(new File(folder, day + ".log").getAbsolutePath());
	}
}
