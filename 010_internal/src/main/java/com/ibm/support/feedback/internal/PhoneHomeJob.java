package com.ibm.support.feedback.internal;

import com.ibm.etools.ftp.core.FTPCore;
import com.ibm.etools.ftp.core.IFtpConnection;
import com.ibm.support.feedback.internal.startup.LogHandler;
import com.ibm.support.feedback.internal.startup.Preferences;
import com.ibm.support.feedback.internal.startup.Trace;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * "Sends" the error support report data to the support FTP server
 *
 */
public class PhoneHomeJob extends Job {

   /**
    * 86,400,000 ms per day; multiplied by an int day count in shouldDeleteFile, the product is a
    * long, so large day settings do not overflow int.
    */
   private static final long MILLISECOND_IN_DAY = (1000 * 60 * 60 * 24); /**< Number of milliseconds in a day */

   /**
    * Create an instance of the job.
    */
   public PhoneHomeJob() {
      super(Messages.submitJob);
      setPriority(Job.LONG);
      setUser(false);
   }

   /**
    * The job runs whenever it is scheduled.
    */
   @Override
   public boolean shouldRun() {
      // Returning true lets the scheduler run the cleanup and the upload each time this job is
      // scheduled.
      return true;
   }

   /**
    * Implements the job of sending the error reports in a background job
    * Automatic deletion of aged error reports is also performed here.
    */
   public IStatus run(IProgressMonitor monitor) {
      monitor.beginTask(Messages.submitJob, IProgressMonitor.UNKNOWN);
      // Failures are swallowed and reported as OK; only a cancel during the upload loop changes
      // the result, to CANCEL_STATUS.
      IStatus result = Status.OK_STATUS; //if it fails we don't care
      // if trace is on we check to see if we want to send the results
      // else everything defaults to true
      boolean sendResults = true;
      // Without tracing, sendResults stays true; with tracing on, a missing or non-"true" debug
      // option turns sending off, because Boolean.valueOf(null) is false.
      if (Trace.TRACE) {
         String debugOption = "com.ibm.support.feedback/debug/sendResults";
         sendResults = Boolean.valueOf(Platform.getDebugOption(debugOption)).booleanValue( );
      }

      // delete old error reports (if the preference is set)
      cleanupOldErrorReports(monitor);
      // Cleanup runs first, so reports aged past the days-to-keep setting are deleted locally and
      // never uploaded.
      if (sendResults && !monitor.isCanceled()) {
         // a destination property on the product overrides the default FTP
         // server and directory
         boolean checkInternal = FTPUtils.isIBMInternalUser(monitor);
         // Presence of the product property alone selects the destination route, even if its value
         // is empty; an empty value then falls back to the hard-coded address and directory in the
         // getters.
         boolean ssftEnabled = getProperty(FTPUtils.DESTINATION_PROPERTY) != null;


         String ftpAddress = null;
         String ftpDirectory = null;
         if (ssftEnabled) {
            ftpAddress = getDestinationAddress();
            ftpDirectory = getDestinationCd();
         } else {            
            //use FTPUtils.isIBMInternalUser to decide
            ftpAddress = FTPUtils.getFTPAddress(checkInternal);
            ftpDirectory = FTPUtils.getFTPDirectory(checkInternal); 
         }
         // Port and credentials always come from FTPUtils keyed on the internal-user check, even
         // when the destination property overrides address and directory.
         int ftpPort = FTPUtils.getFTPPort(checkInternal);
         String ftpUser = FTPUtils.getFTPUserId(checkInternal);
         String ftpPassword = FTPUtils.getFTPPassword(checkInternal);

         // The connection is opened lazily, so no FTP session is made when there are no non-empty
         // reports to send.
         IFtpConnection conn = null;
         try {
            // get a list of old log/error files
            File[] errorReports = LogHandler.listOldLogFiles();

            monitor.subTask(NLS.bind(Messages.submitSendingResultsJob, ftpAddress)); //$NON-NLS-1$

            // for each file in the list of error reports
            for (int i = 0; i < errorReports.length; i++) {
               // if the file exists and has content (number of bytes > 0)
               if (errorReports[i].exists() && errorReports[i].length() > 0) {
                  // if the caller attempts to cancel the job then update the
                  // result status
                  if (monitor.isCanceled()) {
                     // A cancel here leaves the current file unsent and undeleted.
                     result = Status.CANCEL_STATUS;
                     break;
                  }

                  // if we have not connected yet
                  if (conn == null) {
                     // connect, log in and upload in ascii mode
                     conn = FTPCore.connect(ftpAddress, ftpPort);
                     // Login and ascii are only attempted once; if connect or login throws, the
                     // catch below ends the whole loop, not just this file.
                     conn.login(ftpUser,ftpPassword);
                     conn.ascii();

                     // change to the remote directory, if one is given
                     if (ftpDirectory != null) conn.cd(ftpDirectory);
                  }

                  // perform the put and wait for completion
                  String localDir = errorReports[i].getParentFile().getPath() + File.separator;
                  // put takes directory and name separately; localDir ends with a separator so the
                  // two join into the full path.
                  String fileName = errorReports[i].getName();

                  // this is going to the remote directory selected above
                  conn.put(localDir, fileName, monitor);

                  // if we get this far we can delete the local error report since
                  // it was successfully uploaded to the remote server
                  errorReports[i].delete();
               }

               // if the caller attempts to cancel the job
               if (monitor.isCanceled()) {
                  // Also checked after skipped empty or missing files, so a cancel is seen even
                  // when no upload happens.
                  result = Status.CANCEL_STATUS;
                  break;
               }
            }

            // exceptions are ignored since there is nothing to recover;
            // the main thing is that nothing user impacting is effected
         } catch (Exception ex) {
            // Any failure, including a failed put, stops the remaining uploads; files not yet
            // uploaded stay on disk for a later run.
            result = Status.OK_STATUS;

            // if we have a connection disconnect
         } finally {
            // Runs after both success and failure so an opened session is always closed.
            if (conn != null) {
               try {
                  conn.disconnect();

                  // an exception when disconnecting doesn't really matter
               } catch (IOException e) {}
            }
         }
      }

      monitor.done();
      return result;
   }

   /**
    * Deletes error report files that have aged (past 15 days by default)
    * 
    * @param monitor
    */
   private final void cleanupOldErrorReports(IProgressMonitor monitor) {
      // a setting of 0 days or less disables the cleanup
      if (Preferences.getDaysToKeep() > 0) {
         // get a list of old error log files
         monitor.subTask(Messages.preferenceDeleteOldReportsJob);
         // The list is taken once; files created after this call are not considered.
         File[] batch = LogHandler.listOldLogFiles();
         // for each file in list...
         for (int i = 0; i < batch.length && !monitor.isCanceled(); i++) {
            // if the error log is "old" then delete it
            if (shouldDeleteFile(batch[i])) {
               // The delete result is ignored; a file that cannot be deleted is simply left in
               // place.
               batch[i].delete();
            }
         }
      }
   }

   /**
    * Determines an error report should be deleted based on its age.
    * 
    * @param file Error report file
    * @return deleteFile - true or false to indicate if the error report should be
    *         deleted.
    */
   private final boolean shouldDeleteFile(File file) {
      boolean deleteFile = false;

      if (file != null) {
         // A file whose lastModified is 0 (missing or unreadable) has a huge delta and so counts
         // as old.
         long currTimestamp = System.currentTimeMillis();

         // calculate the delta between the current timestamp and
         // log file timestamp
         long timeDelta = currTimestamp - file.lastModified();

         // if delta time is greater than the number of milliseconds derived
         // from the days setting then delete the error report
         if (timeDelta > MILLISECOND_IN_DAY * Preferences.getDaysToKeep()) {
            // Strictly greater: with 15 days kept, a file exactly 15 days old is kept, one a
            // millisecond older is deleted.
            deleteFile = true;
         }
      }

      return deleteFile;
   }
   /**
    * read in address from product property
    * 
    * Format: address/directory
    * 
    * @return address
    */
   private final String getDestinationAddress() {
      // Property "host/dir" gives "host"; "host" with no slash gives "host" too; a null or empty
      // property keeps this default.
      String ret = "testcase.feedback.example";
      String destination = getProperty(FTPUtils.DESTINATION_PROPERTY);
      if(destination != null && destination.length() > 0) {
         int index = destination.indexOf("/");
         if(index < 0) {
            ret = destination;
         } else {
            ret = destination.substring(0, index);
         }
      } 
      return ret;
   }
   /**
    * read in file structure from product property
    * Format: address/directory
    * 
    * @return directory
    */
   private final String getDestinationCd() {
      // Property "host/dir/sub" gives "dir/sub"; "host" with no slash gives null, meaning no cd is
      // done; a null or empty property keeps this default.
      String ret = FTPUtils.DEFAULT_CD;
      String destination = getProperty(FTPUtils.DESTINATION_PROPERTY);
      if(destination != null && destination.length() > 0) {
         int index = destination.indexOf("/");
         if(index < 0) {
            ret = null;
         } else {
            ret = destination.substring(index + 1);
         }
      } 
      return ret;
   }
  
   /**
    * Convenience method to get a property on the current product if one exists.
    * 
    * @param String key - The property key name
    * @return String - The string value for the provided key.
    */
   private String getProperty(String key) {
      String result = null;
      if(key != null) {
         if(Platform.getProduct() != null) {
            result = Platform.getProduct().getProperty(key);
         }
      }
      // Null when the key is null, no product is defined, or the product lacks the property.
      return result;
   }
}
