/*
 * Resolves where log files live: a logs folder under the application's internal files directory,
 * holding one file per app name. getFile creates the folder and file on demand, while getLoggerDir
 * only looks them up.
 */
package arch.component.logger;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

class LoggerFileConstraints {

    static final String LOG_FILE_FOLDER = "logs";
    static final String LOG_FILE_NAME = "%s.log";

    /**
     * Turns spaces and hyphens into underscores and lower-cases the result, so "My App-X" becomes
     * "my_app_x.log".
     */
    static String generateAppName(String appName) {
        String name = appName.replaceAll(" ", "_").replaceAll("-", "_");
        return String.format(Locale.US, LoggerFileConstraints.LOG_FILE_NAME, name.toLowerCase());
    }

    static File getLoggerFile(Application application, String logFileName) {
        return getFile(application, LoggerFileConstraints.LOG_FILE_FOLDER, logFileName);
    }

    /**
     * Unlike getFile, never creates the folder; returns null when there is no application or the
     * folder was never made.
     */
    static File getLoggerDir(Application application) {
        if (application == null) {
            return null;
        }
        String appPath = application.getFilesDir().getAbsolutePath();
        String folderPath = appPath + File.separator + LoggerFileConstraints.LOG_FILE_FOLDER;
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            return null;
        }
        return folderFile;
    }

    /**
     * Returns null for a missing application or name, or when the folder or file cannot be
     * created; an IOException is printed and also yields null.
     */
    private static File getFile(Application application, String folderName, String fileName) {
        if (application == null) {
            return null;
        }
        if (fileName == null) {
            return null;
        }
        String appPath = application.getFilesDir().getAbsolutePath();
        String folderPath = appPath + File.separator + folderName;
        String filePath = folderPath + File.separator + fileName;

        File folderFile = new File(folderPath);
        if (!folderFile.exists() && !folderFile.mkdirs()) {
            return null;
        }

        File logFile = new File(filePath);

        boolean success = logFile.exists();
        if (!success) {
            try {
                success = logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success ? logFile : null;
    }
}
