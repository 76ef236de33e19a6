/*
 * Writes error reports as UTF-8 XML files into the plug-in's state directory and lists the files
 * kept there. Each write first asks getUniqueLogFile for a new path built from a fixed prefix, the
 * current date and a fresh UID, so each report gets its own file. reportLog turns a workbench
 * status into report text, while writeReport takes the text ready-made. Failures while writing or
 * closing are logged to the plug-in log, not thrown.
 */
package com.ibm.support.feedback.internal.startup;

import com.ibm.support.feedback.internal.Activator;
import com.ibm.support.feedback.errorreports.ui.internal.StatusHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusAdapter;

public class LogHandler {
  
  public static final String FILE_PREFIX = "RAD75."; //$NON-NLS-1$
  private static final String FILE_EXTENSION = ".xml"; //$NON-NLS-1$
  public static final String BAD_FILENAME_CHAR_REGEX = "[:\\/\"]"; //$NON-NLS-1$
  private static final String FILE_ENCODING_CHARSET = "UTF-8"; //$NON-NLS-1$
  /**
   * SimpleDateFormat is not thread-safe; it is used only inside the synchronized getUniqueLogFile,
   * which serializes access to it.
   */
  private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy.MM.dd."); //$NON-NLS-1$
  

  
  /**
   * Builds a new path on every call rather than returning a stored one, so two calls name two
   * different files.
   */
  public static final IPath getActiveLogFile() {
    return getUniqueLogFile();
  }
  
  public static final File[] listAllFiles() {
    final IPath statePath = Activator.getDefault().getStateLocation();
    final File stateDirectoryFile = new File(statePath.toOSString());
    // File.listFiles returns null when the state directory is missing or cannot be read, so
    // callers must handle null as well as an empty array.
    final File[] result = stateDirectoryFile.listFiles();

    return result;
  }
  
  public static final File[] listOldLogFiles() {
    final IPath statePath = Activator.getDefault().getStateLocation();
    final File stateDirectoryFile = new File(statePath.toOSString());
    // Keeps only names starting with FILE_PREFIX, which are the report files this class writes.
    final File[] result = stateDirectoryFile.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        if (name != null && name.startsWith(FILE_PREFIX)) {
          return true;
        } else {
          return false;
        }
      }
      
    });
    
    return result;
  }
  
  public static final void reportLog(StatusAdapter adapter) {
    // Returns without writing unless the plug-in is licensed; a null adapter is also ignored.
    if (!Activator.isPluginLicensed())
      return;
    
    if (adapter != null) {
      final String report = StatusHelper.convertStatus(adapter.getStatus()).saveToString();
      final IPath logFile = getActiveLogFile();
      
      OutputStreamWriter writer = null;
  
      try {
        // Append mode is set, but the file is normally new because its path comes from a fresh
        // UID.
        writer = new OutputStreamWriter(new FileOutputStream(logFile.toOSString(), true), FILE_ENCODING_CHARSET);
  
        writer.write(report);
        
        if (Trace.TRACE)
          Trace.trace(LogHandler.class.getName(), "reportLog(StatusAdapter)", "Wrote the log to " + logFile.toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
      } catch (Exception ex) {
        final IStatus errorStatus = new Status(IStatus.ERROR, Activator.BUNDLE_NAME, ex.getMessage(), ex);
        Activator.getDefault().getLog().log(errorStatus);
      } finally {
        if (writer != null) {
          try {
            // Closing writes what is still buffered, so a failure is logged too.
            writer.close();
          } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.BUNDLE_NAME, e.getMessage(), e));
          }
          writer = null;
        }
      }
    }
    
  }

  public static void writeReport(String report) {
    if (!Activator.isPluginLicensed() || report == null)
      return;
    
    final IPath logFile = getUniqueLogFile();
      
      OutputStreamWriter writer = null;
  
      try {
        // Opened without append, so any existing file at this path would be overwritten.
        writer = new OutputStreamWriter(new FileOutputStream(logFile.toOSString()), FILE_ENCODING_CHARSET);
  
        writer.write(report);
        
        if (Trace.TRACE)
          Trace.trace(LogHandler.class.getName(), "writeReport(String)", "Wrote the log to " + logFile.toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
      } catch (Exception ex) {
        final IStatus errorStatus = new Status(IStatus.ERROR, Activator.BUNDLE_NAME, ex.getMessage(), ex);
        Activator.getDefault().getLog().log(errorStatus);
      } finally {
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.BUNDLE_NAME, e.getMessage(), e));
          }
          writer = null;
        }
      }
  }


  //Generate a name that will be unique: 
  //Static prefix, date, UID
  private static final synchronized IPath getUniqueLogFile() {
    final UID uid = new UID();
    
    // UID.toString() contains ':' separators, which cleanFilename turns into '.', because Windows
    // does not allow ':' in file names.
    final String errorReportFileName = cleanFilename(
        FILE_PREFIX + DATE_FORMATTER.format(new Date()) + 
        uid.toString() +
        FILE_EXTENSION);

    return Activator.getDefault().getStateLocation().addTrailingSeparator().append(errorReportFileName);
  }
  
  private static final String cleanFilename(String filename) {
    String result = null;
    
    if (filename != null) {
      // The character class matches colon, forward slash and double quote, so "a:b/c" becomes
      // "a.b.c"; a null name gives null.
      result = filename.replaceAll(BAD_FILENAME_CHAR_REGEX, "."); //$NON-NLS-1$
    }
    
    return result;
  }

}
