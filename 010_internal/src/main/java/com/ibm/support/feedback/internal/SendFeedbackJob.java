package com.ibm.support.feedback.internal;

import com.ibm.etools.ftp.core.FTPCore;
import com.ibm.etools.ftp.core.IFtpConnection;
import com.ibm.etools.ftp.core.internal.UserCancelledException;
import com.ibm.support.feedback.internal.startup.LogHandler;
import com.ibm.support.feedback.internal.startup.Preferences;
import com.ibm.support.feedback.internal.startup.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * A job to send reported error information.  All files in the list will be submitted in a single network connection.
 * Submission mechanism can send all files as-is, archive them into a zip or copy individual files to the
 * jobs working directory.  All files are sent using FTP even if they're archived.
 */
public class SendFeedbackJob extends Job {
    /**
     * Constructor
     * @param archive Set to true to have all files archived in a single zip file and then sent.  
     *                Set to false to have them copied.
     * @param deleteAfterProcessed Set to true to have the source files deleted after they are archived or copied.
     * @param componentFilePrefix Prefix included in the generated file names.
     * @param sourceFiles List of files to send.
     */
    public SendFeedbackJob(boolean archive, boolean deleteAfterProcessed, String componentFilePrefix, File... sourceFiles ) {
        // Runs as a long, non-system job, so it shows in the progress view. The protected
        // constructor below marks its job as system instead.
        super(Messages.submitJob);
        setPriority(Job.LONG);
        setUser(false);
        setSystem(false);
        filesToSend = sourceFiles;
        filePrefix = componentFilePrefix;
        archiveFiles = archive;
        deleteFilesAfterProcessing = deleteAfterProcessed;
        // sendAsIs false means run() archives or copies into the state location first and uploads
        // the copies, not the caller's files.
        sendAsIs = false;
    }
    

    /**
     * Constructor
     * @param sourceFiles List of files to send.
     */
    protected SendFeedbackJob(File... sourceFiles) {
        super(Messages.submitJob);
                
        setPriority(Job.LONG);
        setUser(false);
        setSystem(true);
        filesToSend = sourceFiles;
        filePrefix = null;
        archiveFiles = false;
        deleteFilesAfterProcessing = false;
        // Files are uploaded in place. A successful put still deletes each one, so callers must
        // not pass files they need to keep.
        sendAsIs = true;
    }
    

    /* @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor) */
    public IStatus run(final IProgressMonitor monitor) {
        IStatus status = null;
        final String hostname;
        final String userid;
        final String password;
        final String ftpDirectory;
        final int port;
        monitor.beginTask(Messages.submitJob, IProgressMonitor.UNKNOWN);

        File[] filesToCopy = (File[])null;
        
        // Decide to copy, archive or sent as they are and copy/archive the files if appropriate
        if ( sendAsIs ) {
            filesToCopy = filesToSend;
        } else if ( archiveFiles ) {
            filesToCopy = new File[1];
            // createZipFile returns null when no files are given or the zip file could not be
            // written. The one-element array then holds null, and the null check in the send loop
            // skips it.
            filesToCopy[0] = createZipFile(monitor, filesToSend);
        } else {
            try {
                filesToCopy = copyFiles(monitor, filesToSend);
            } catch (CoreException e) {
                // On a copy failure filesToCopy stays null and nothing is sent. The failing status
                // is returned.
                status = e.getStatus();
            }
        }
       
       
        // Define if the send operation should be disabled for the debugging
        if ( filesToCopy != null && filesToCopy.length > 0 ) {
            boolean performSend = true;
            if ( Trace.TRACE ) {
                String debugOption = "com.ibm.support.feedback/debug/sendResults"; //$NON-NLS-1$
                // With tracing on, sending happens only if the debug option is "true". A missing
                // option parses as false and suppresses the upload.
                performSend = Boolean.valueOf(Platform.getDebugOption(debugOption)).booleanValue();                
            }

            // Now send the files via FTP
            if (performSend && !monitor.isCanceled() ) {
                // Every connection setting depends on this one flag, so all five values come from
                // the same profile.
                boolean isInternal = FTPUtils.isIBMInternalUser(monitor);
                hostname = FTPUtils.getFTPAddress(isInternal);
                port = FTPUtils.getFTPPort(isInternal);
                userid = FTPUtils.getFTPUserId(isInternal);
                password = FTPUtils.getFTPPassword(isInternal);
                ftpDirectory = FTPUtils.getFTPDirectory(isInternal);

            IFtpConnection connection = null;
            try {
                connection = FTPCore.connect(hostname, port);
                // Preference value 1 selects passive mode. Any other value uses active mode.
                connection.setPassiveTransferMode(Preferences.getFTPTransferMode() == 1);
                connection.login(userid, password);
                // Binary mode keeps zip archives and other files byte-for-byte intact.
                connection.binary();
                if ( ftpDirectory != null ) {
                    connection.cd( ftpDirectory );
                }
                    
                for ( int i = 0; i < filesToCopy.length; i++ ) {
                    if ( monitor.isCanceled() ) {
                        status = Status.CANCEL_STATUS;
                        break;
                    } else if ( filesToCopy[i] != null && filesToCopy[i].exists() ) {
                        monitor.subTask(NLS.bind(Messages.submitJobSubTask, new Object[] { filesToCopy[i], hostname, String.valueOf(port) }));
                        // put takes the local directory and the name separately, so the separator
                        // is appended to the parent path.
                        String path = filesToCopy[i].getParentFile() + File.separator; 
                        String name = filesToCopy[i].getName();
                        connection.put(path, name, monitor );
                        
                        // Once send was successful delete the file.
                        filesToCopy[i].delete();

                    }
                }
                // Stays CANCEL_STATUS if the loop broke on cancel. Otherwise every existing file
                // was attempted.
                if ( status == null) {
                    status = Status.OK_STATUS;
                } 
            } catch (IOException e) {
                status = Activator.getDefault().createStatusFromException(IStatus.ERROR, e);
            } catch (UserCancelledException e) {
                status = Status.CANCEL_STATUS;
                // Propagates a cancel raised inside the FTP layer to the monitor, so later checks
                // see it.
                monitor.setCanceled(true);
            } finally {
                if ( connection != null ) {
                    try {
                        connection.disconnect();
                    } catch (IOException e) {
                        // A failing disconnect is only logged as a warning, so it never replaces
                        // the transfer status.
                        Activator.getDefault().logException(IStatus.WARNING, e);
                    }
                }
            }
            
            }
        }
        
        // Covers the cases with nothing to send and with sending disabled by the debug option.
        // Both report success.
        if ( status == null ) {
            status = Status.OK_STATUS;
        }

        monitor.done();
        return status;                  
    }

    
    /**
     * Simple helper method to copy a list of files to the job work space.
     * @param monitor The progress monitor to report to and take cancellation notices from.
     * @param files List of files which should be copied.
     * @return The paths at which the copies of the files may be located or {@code null} if no files were given.
     */
    private final File[] copyFiles( final IProgressMonitor monitor, final File... files ) throws CoreException {
        File[] newFiles = (File[])null;
        
        if ( files != null && files.length > 0 ) {
            // The result has the same length as the input. Entries for source files that do not
            // exist stay null.
            newFiles = new File[files.length];
            IPath stateLocation = Activator.getDefault().getStateLocation();
            for ( int i = 0; i < files.length && !monitor.isCanceled(); i++ ) {
                boolean fileExists = files[i].exists();
                if ( fileExists ) {
                    IFileStore source = EFS.getLocalFileSystem().getStore(Path.fromOSString(files[i].getAbsolutePath()));
                    IFileStore destination = EFS.getLocalFileSystem().getStore( stateLocation.append(getUniqueName(files[i])) );
                    monitor.subTask(NLS.bind(Messages.copyJobSubTask, new Object[] { files[i].getAbsolutePath(), destination.toString() }));
                    
                    // OVERWRITE lets a copy replace an existing destination. SHALLOW copies a
                    // directory without its children.
                    source.copy(destination, EFS.OVERWRITE | EFS.SHALLOW, monitor );

                    if ( deleteFilesAfterProcessing ) {
                        // The source is deleted only after the copy call returns, so a failed copy
                        // throws first and leaves it in place.
                        source.delete(EFS.NONE, monitor);
                    }

                    newFiles[i] = destination.toLocalFile(EFS.NONE, monitor);                    
                }
            }
            
        }
        return newFiles;
    }

    /**
     * Simple helper method to zip a list of files to the job's workspace.  The zip file gets
     * a unique name built by {@link #getUniqueName(String)}.
     * @param monitor The progress monitor to report to and take cancellation notices from.
     * @param files List of files to zip.
     * @return The location of the new zip file or {@code null} if no files were given or the zip file could not be written.
     */
    private final File createZipFile( final IProgressMonitor monitor, final File... files ) {
        File zipFile = (File)null;
        
        if ( files != null && files.length > 0 ) {
            // The archive is named from the "zip" extension, e.g. RAD75._prefix_2024.01.31_uid.zip
            // in the plugin state location.
            IPath uniqueFilePath = Activator.getDefault().getStateLocation().append(getUniqueName("zip")); //$NON-NLS-1$
            zipFile = new File(uniqueFilePath.toOSString());

            ZipOutputStream zipOut = (ZipOutputStream)null;
            try {
                zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
                for (int i = 0; i < files.length && !monitor.isCanceled(); i++) {
                    boolean fileExists = files[i].exists();
                    if (fileExists) {
                        monitor.subTask(NLS.bind(Messages.archiveJobSubTask, files[i].getAbsolutePath()));
                        zipOut.putNextEntry(new ZipEntry( files[i].getName() ));
                        
                        copyZipEntryContents(zipOut, files[i]);
                        zipOut.closeEntry();
                    }
                }
            } catch (IOException e) {
                // A partly written zip file is neither returned nor uploaded, and no source is
                // deleted.
                Activator.getDefault().logException(IStatus.ERROR, e);
                zipFile = null;
            } finally {
                if ( zipOut != null ) {
                    try {
                        zipOut.close();
                    } catch (IOException e) {
                        Activator.getDefault().logException(IStatus.WARNING, e);
                        zipFile = null;
                    }
                }
            }            
            // The sources are deleted only once the whole zip file is written.
            if ( zipFile != null && deleteFilesAfterProcessing && !monitor.isCanceled() ) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        
        return zipFile;
    }

    /**
     * Copy the contents of a file into the current entry of a zip stream.
     * @param outputStream The zip stream to write the contents to.
     * @param file File to load into the zip entry.
     */
    private final void copyZipEntryContents( final ZipOutputStream outputStream, final File file ) throws IOException {
        assert outputStream != null;
        assert file != null;
        
        FileInputStream fileInputStream = null;
        byte[] buffer = new byte[1024];
        try {
            fileInputStream = new FileInputStream(file);
            int len = 0;
            // read returns -1 at end of file. A 0-length read also ends the loop, which is fine
            // for a blocking file stream.
            while ((len = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            if ( fileInputStream != null ) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Activator.getDefault().logException(IStatus.WARNING, e);
                }
            }
        }
    }
    /**
     * Simple helper method to create a unique file name given its extension.
     * The file name format is "RAD75._prefix_date_UID.ext"
     * Where prefix is the file prefix passed in the constructor, date is
     * formatted as yyyy.MM.dd and UID is a unique identifier.
     * Colons, slashes and quotes are replaced by dots.
     */
    private final String getUniqueName( final String fileExtension ) {
        UID uid = new UID();
        StringBuffer fileName = new StringBuffer("RAD75."); //$NON-NLS-1$
        fileName.append("_"); //$NON-NLS-1$
        fileName.append(filePrefix);
        fileName.append("_"); //$NON-NLS-1$
        fileName.append(DATE_FORMATTER.format(new Date()));
        fileName.append("_"); //$NON-NLS-1$
        fileName.append(uid.toString());
        fileName.append("."); //$NON-NLS-1$
        fileName.append(fileExtension);
        // Colons appear in the UID text. Colons, slashes and quotes are turned into dots so the
        // name is valid on any file system.
        return fileName.toString().replaceAll(LogHandler.BAD_FILENAME_CHAR_REGEX, "."); //$NON-NLS-1$
    }
    
    /**
     * Simple helper method to create a unique file name given its file
     * The file name format is "RAD75._prefix_{fileName}_date_UID.ext"
     * Where prefix is the file prefix passed in the constructor and UID is a
     * unique identifier; the original extension is kept.
     */
    private final String getUniqueName( File originalFile ) {
        // A name without a dot has no extension.
        int separator = originalFile.getName().lastIndexOf("."); //$NON-NLS-1$        
        if ( separator < 0 ) {
            separator = originalFile.getName().length();
        }
        String origFileName = originalFile.getName().substring(0, separator);
        String origFileExtension = originalFile.getName().substring(separator);

        UID uid = new UID();
        StringBuffer fileNameBuffer = new StringBuffer("RAD75."); //$NON-NLS-1$
        fileNameBuffer.append("_"); //$NON-NLS-1$
        fileNameBuffer.append(filePrefix);
        fileNameBuffer.append("_"); //$NON-NLS-1$
        fileNameBuffer.append(origFileName);
        fileNameBuffer.append("_"); //$NON-NLS-1$
        fileNameBuffer.append(DATE_FORMATTER.format(new Date()));
        fileNameBuffer.append("_"); //$NON-NLS-1$
        fileNameBuffer.append(uid.toString());
        fileNameBuffer.append(origFileExtension);
        return fileNameBuffer.toString().replaceAll(LogHandler.BAD_FILENAME_CHAR_REGEX, "."); //$NON-NLS-1$
    }

    
    /**
     * SimpleDateFormat is not thread-safe, so each job has its own.
     */
    private final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy.MM.dd");  //$NON-NLS-1$
            
    private final File[] filesToSend;
    private final String filePrefix;
    private final boolean archiveFiles;
    private final boolean deleteFilesAfterProcessing;
    private final boolean sendAsIs;

}
