/*
 * Turns logged IStatus objects into error reports, caches them in one result ZIP in the plug-in
 * state location, and sends that ZIP once it is old or large enough. supports() filters statuses,
 * and handleError() schedules a system job that converts the status to a Memento, adds contact
 * data and calls processError(). processError() writes the report to a numbered XML file and folds
 * it into the result ZIP with addToCacheZip(). It then either sends a copy of the ZIP through
 * sendResults() or tells the listener it is done. A static counter, saved to a history file,
 * numbers the report files, and one static lock serializes the work on the ZIP, the counter and
 * that file.
 */
package com.ibm.support.feedback.errorreports.ui.internal.startup;

import static com.ibm.support.feedback.core.internal.Constants.MILLISECOND_IN_DAY;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.core.internal.config.reports.ErrorReport;
import com.ibm.support.feedback.core.internal.config.reports.TransferConstraints;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;
import com.ibm.support.feedback.errorreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.ui.internal.StatusHelper;
import com.ibm.support.feedback.ui.UIPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * All members are static; the shared state is the static fields at the bottom of the class.
 */
public class LogHandler
{
    /**
     * Decides whether a status is worth reporting. A plain status must match STATUS_MASK, must
     * carry an exception that is not an OperationCanceledException, and must have a code other
     * than Integer.MAX_VALUE. A multi-status passes the same test except that its own exception
     * may be null, and each child that matches the mask must also pass the code and cancel test. A
     * null status is rejected.
     */
    public static final boolean supports(IStatus status)
    {
        boolean result = true;
        Throwable exception = null;
        if (status != null)
        {
            boolean isMultiStatus = status.isMultiStatus();
            if (!isMultiStatus)
            {
                Throwable statusEx = status.getException();
                // IStatus.matches is true when the severity shares a bit with the mask, so OK and
                // CANCEL statuses fail here.
                if ((status.getCode() == Integer.MAX_VALUE) || !status.matches(STATUS_MASK) || (statusEx == null)
                        || (statusEx instanceof OperationCanceledException))
                {
                    result = false;
                }
                exception = statusEx;
            }
            else
            {
                Throwable statusEx = status.getException();
                if ((status.getCode() == Integer.MAX_VALUE) || !status.matches(STATUS_MASK)
                        || (statusEx instanceof OperationCanceledException))
                {
                    result = false;
                }
                exception = statusEx;

                if (result)
                {
                    boolean hasOneException = false;
                    IStatus[] children = status.getChildren();
                    int numOfChildren = children.length;
                    for (int i = 0; i < numOfChildren; i++)
                    {
                        IStatus childStatus = children[i];
                        Throwable childStatusEx = childStatus.getException();
                        // Children whose severity is outside the mask are skipped: they neither
                        // reject the parent nor supply an exception.
                        if (childStatus.matches(STATUS_MASK))
                        {
                            if ((childStatus.getCode() == Integer.MAX_VALUE) || (childStatusEx instanceof OperationCanceledException))
                            {
                                result = false;
                                break;
                            }
                            if (childStatus.getException() != null)
                            {
                                hasOneException = true;
                                // A later matching child overwrites this, so when children A and B
                                // both hold exceptions, B's exception is the one the message
                                // filter below checks.
                                exception = childStatus.getException();
                            }
                        }
                    }
                    // Without an exception of its own, a multi-status needs one matching child
                    // with an exception.
                    if (result && (status.getException() == null))
                    {
                        result = hasOneException;
                    }
                }
            }
        }
        else
        {
            result = false;
        }

        // Drops runtime exceptions whose message begins with a fixed text; trim ignores leading
        // spaces, but the match is case-sensitive.
        if (result && (exception != null))
        {
            String msg = exception.getMessage();
            if ((msg != null) && (exception instanceof RuntimeException)
                    && msg.trim().startsWith("Ignored reentrant call while viewer is busy"))
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Determine the age of the result file, in days.
     * 
     * @return the number of days, calculated from today, since the result file got its first report.
     */
    public static final int getAgeOfResultFile()
    {
        // Stays 0 when there is no result ZIP.
        int age = 0;
        // Reached from processError and sendResults while they already hold this lock; Java
        // monitors are reentrant, so this does not deadlock.
        synchronized (RESULT_ZIP_FILE_LOCK)
        {
            File resultZIP = getResultZIPFile();
            if ((resultZIP != null) && resultZIP.exists())
            {
                long fileTimestamp = resultZIP.lastModified();
                long todayTimestamp = System.currentTimeMillis();
                // Integer division truncates and drops any partial day, so a file last modified
                // one and a half days ago counts as 1.
                age = (int) ((todayTimestamp - fileTimestamp) / MILLISECOND_IN_DAY);
            }
        }
        return age;
    }

    /**
     * Copies the result ZIP to a sibling file, hands that copy and the listener to the feedback
     * service, and deletes the original only if the copy finished without an IOException. When no
     * result ZIP exists, nothing is sent and the listener is never called.
     */
    public static final void sendResults(final IJobChangeListener listener)
    {
        synchronized (RESULT_ZIP_FILE_LOCK)
        {
            File resultZIP = getResultZIPFile();
            if (resultZIP != null && resultZIP.exists())
            {
                InputStream inStream = null;
                OutputStream outStream = null;
                File newZIP = null;
                // Set only after copy returns, so a copy that throws leaves the original result
                // ZIP in place for a later send.
                boolean copied = false;
                try
                {
                    inStream = new BufferedInputStream(new FileInputStream(resultZIP));
                    String currentName = resultZIP.getName();
                    // For result_42ab.zip this keeps result_42ab, and the copy is named
                    // result_42ab_copy.zip.
                    StringBuffer newName = new StringBuffer(currentName.substring(0, currentName.length() - 4));
                    // Remove the ".zip" at the end, so we can add
                    // "_copy.zip" to that.
                    newName.append("_copy.zip");
                    newZIP = new File(resultZIP.getParent(), newName.toString());
                    // FileOutputStream truncates any copy left over from an earlier send.
                    outStream = new BufferedOutputStream(new FileOutputStream(newZIP));
                    copy(inStream, outStream);
                    copied = true;
                }
                catch (IOException ioEx)
                {
                    Activator.getDefault().getLog().log(new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx));
                }
                finally
                {
                    if (inStream != null)
                    {
                        try
                        {
                            inStream.close();
                        }
                        catch (IOException ioEx)
                        {
                            Activator.getDefault().getLog().log(new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx));
                        }
                    }
                    if (outStream != null)
                    {
                        try
                        {
                            outStream.close();
                        }
                        catch (IOException ioEx)
                        {
                            Activator.getDefault().getLog().log(new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx));
                        }
                    }
                }

                // send the data
                if (newZIP != null && newZIP.exists())
                {
                    // The copy is what gets sent, so the original can be deleted below without
                    // touching the file handed to send.
                    Activator.getDefault().getFeedback().send(listener, false, true, Constants.FEEDBACK_UNIQUE_NAME, new File[] { newZIP });
                }

                // delete the original result file, unless its copy failed
                if (copied)
                {
                    // Once this is deleted, the next report starts a new ZIP, and
                    // getAgeOfResultFile returns 0 until that ZIP exists.
                    resultZIP.delete();
                }
            }
        }
    }

    /**
     * Fire-and-forget variant called by the log listener: conversion and disk work run in a
     * background job instead of on the logging thread, and no listener is notified.
     */
    public static final void handleError(final IStatus status)
    {
        Job runJob = new Job(Messages.processReport)
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                if (StatusHelper.isValidStatus(status))
                {
                    Memento memento = StatusHelper.convertStatus(status);
                    String email = UIPreferences.getEMailAddress();
                    // Unlike the other overload, an empty stored address is skipped here as well
                    // as a null one.
                    if ((email != null) && !(email.isEmpty()))
                    {
                        setEmail(memento, email);
                    }
                    processError(memento, null);
                }
                return Status.OK_STATUS;
            }
        };
        // A system job does not show up in the progress views.
        runJob.setSystem(true);
        runJob.schedule();
    }

    /**
     * Variant with a user-supplied description, e-mail and listener. Only null skips a value, so
     * an empty e-mail string is still stored. If StatusHelper rejects the status, processError is
     * not called and the listener never receives a done event.
     */
    public static final void handleError(final IStatus status, final String details, final String email, final IJobChangeListener listener)
    {
        Job runJob = new Job(Messages.processReport)
        {

            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                if (StatusHelper.isValidStatus(status))
                {
                    Memento memento = StatusHelper.convertStatus(status);
                    if (details != null)
                    {
                        setDescription(memento, details);
                    }
                    if (email != null)
                    {
                        setEmail(memento, email);
                    }

                    processError(memento, listener);
                }
                return Status.OK_STATUS;
            }
        };
        runJob.setSystem(true);
        runJob.schedule();
    }

    /**
     * Gets or creates the contact child and stores the text under description; setEmail uses the
     * same child, so both values end up in one contact element.
     */
    protected static final void setDescription(Memento memento, String description)
    {
        Memento child = memento.getChild("contact");
        if (child == null)
        {
            child = memento.createChild("contact");
        }
        child.put("description", description);
    }

    /**
     * Writes the email key into the same contact child that setDescription uses, creating it if
     * neither has run yet.
     */
    protected static final void setEmail(Memento memento, String email)
    {
        Memento child = memento.getChild("contact");
        if (child == null)
        {
            child = memento.createChild("contact");
        }
        child.put("email", email);
    }

    /**
     * Processes the error report returned from StatusHelper.convertStatus(), and possibly
     * affiliated with a user comment.
     * 
     * @param memento
     *            the report memento
     * @param listener
     *            the listener notified when processing is done, may be null
     */
    protected static final void processError(Memento memento, IJobChangeListener listener)
    {
        // Writing the report, merging it into the ZIP and deciding whether to send all run under
        // the lock, so two jobs never interleave on the counter, the report file or the ZIP.
        synchronized (RESULT_ZIP_FILE_LOCK)
        {
            // Returns null for a null memento; otherwise it returns the path even when writing
            // failed, because writeReport only logs the failure.
            File reportFile = writeReport(memento);
            File resultZIP = null;
            try
            {
                // If this throws, resultZIP stays null, shouldSendResults returns false, and the
                // listener gets the synthetic done event below.
                resultZIP = addToCacheZip(reportFile);
            }
            catch (IOException ioEx)
            {
                Activator.getDefault().getLog().log(new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx));
            }
            if (shouldSendResults(resultZIP))
            {
                // The listener is passed on to the feedback send and is not called here.
                sendResults(listener);
            }
            else
            {
                if (listener != null)
                {
                    // When nothing is sent, the listener is still called, synchronously on this
                    // job's thread, with an OK result, so a caller waiting on it is released.
                    listener.done(new IJobChangeEvent()
                    {

                        @Override
                        public IStatus getResult()
                        {
                            return Status.OK_STATUS;
                        }

                        @Override
                        public Job getJob()
                        {
                            // Listeners receiving this event get null from getJob and
                            // getJobGroupResult and a delay of 0.
                            return null;
                        }

                        @Override
                        public long getDelay()
                        {
                            return 0;
                        }

                        @Override
                        public IStatus getJobGroupResult()
                        {
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends when the ZIP is at least the configured max age in days or at least the max size as
     * File.length reports it. With a max age of 7 and a max size of 1048576, a 3-day-old ZIP of
     * 2000000 bytes is sent and a 3-day-old ZIP of 500000 bytes is not. A null ZIP or a missing
     * error-report configuration means no send.
     */
    private static final boolean shouldSendResults(File resultZIP)
    {
        boolean sendResults = false;
        if (resultZIP != null)
        {
            ErrorReport errorReport = FeedbackConfigHandler.getInstance().getConfiguration().getErrorReport();
            if (errorReport != null)
            {
                TransferConstraints constraints = errorReport.getTransferConstraints();
                // The age test is checked first; the size test runs only when the file is still
                // too young.
                int fileAge = getAgeOfResultFile();
                if (fileAge >= constraints.getMaxFileAge())
                {
                    sendResults = true;
                }
                if (!sendResults)
                {
                    long maxFileSize = constraints.getMaxFileSize();
                    if (resultZIP.length() >= maxFileSize)
                    {
                        sendResults = true;
                    }
                }
            }
        }
        return sendResults;
    }

    /**
     * Adds a report file as a new entry of the result ZIP, then deletes the report file.
     * java.util.zip cannot append in place, so an existing ZIP is rewritten: each entry is copied
     * into temp.zip beside it, the new entry is added, and once all streams are closed temp.zip
     * replaces the original. Returns the result ZIP path whether or not that replace succeeded.
     */
    private static final File addToCacheZip(File newFile) throws IOException
    {
        // does the ZIP file exist yet?
        File currentResultZIP = getResultZIPFile();
        ZipOutputStream tempOutputStream = null;
        ZipFile existingFile = null;
        // Checked once up front; both the branch below and the replace step after the finally
        // block depend on this value.
        boolean copyContents = currentResultZIP.exists();
        // The age of the result ZIP counts from its first report, so rewriting keeps its time.
        long firstReportTime = currentResultZIP.lastModified();
        File resultFile = null;
        try
        {
            // if it exists, then we will copy its contents to another file
            if (copyContents)
            {
                existingFile = new ZipFile(currentResultZIP.getAbsoluteFile());
                // temp.zip has a fixed name, so two callers must never run this at once;
                // processError holds RESULT_ZIP_FILE_LOCK for that reason.
                resultFile = new File(currentResultZIP.getAbsoluteFile().getParent(), "temp.zip");
                tempOutputStream = new ZipOutputStream(new FileOutputStream(resultFile));
                Enumeration<? extends ZipEntry> entries = existingFile.entries();
                while (entries.hasMoreElements())
                {
                    ZipEntry entry = entries.nextElement();
                    // A fresh entry carrying only the name is used because the old entry's
                    // compressed size would not match the recompressed data, and ZipOutputStream
                    // checks that size when the entry is closed.
                    ZipEntry newEntry = new ZipEntry(entry.getName());
                    tempOutputStream.putNextEntry(newEntry);
                    // Directory entries are carried over by name, with no data.
                    if (!entry.isDirectory())
                    {
                        InputStream entryInputStream = existingFile.getInputStream(entry);
                        copy(entryInputStream, tempOutputStream);
                    }
                    tempOutputStream.closeEntry();
                }
            }
            else
            {
                // First report: the output goes straight into the result ZIP, so no temp file or
                // rename is needed.
                tempOutputStream = new ZipOutputStream(new FileOutputStream(currentResultZIP));
                resultFile = currentResultZIP;
            }
            // Now, copy the new file into the new ZIP file
            ZipEntry newFileEntry = new ZipEntry(newFile.getName());
            // ZipOutputStream rejects a duplicate entry name with a ZipException; the increasing
            // counter in report names keeps each name new.
            tempOutputStream.putNextEntry(newFileEntry);
            InputStream newFileInputStream = null;
            try
            {
                newFileInputStream = new BufferedInputStream(new FileInputStream(newFile));
                copy(newFileInputStream, tempOutputStream);
            }
            finally
            {
                if (newFileInputStream != null)
                {
                    newFileInputStream.close();
                }
            }
            // The report file is deleted only after its bytes are in the ZIP; if any step above
            // throws, the report file stays on disk.
            tempOutputStream.closeEntry();
            // Everything's finished in this new file.
            // Now, delete the old file.
            newFile.delete();
        }
        finally
        {
            // The nested finally closes the ZipFile even if closing the output stream throws, and
            // that exception still reaches the caller.
            try
            {
                if (tempOutputStream != null)
                {
                    tempOutputStream.close();
                }
            }
            finally
            {
                if (existingFile != null)
                {
                    existingFile.close();
                }
            }
        }

        // Deleting and renaming wait until both files are closed, since some platforms refuse to
        // delete a file that is still open.
        if (copyContents)
        {
            // The current Result ZIP file is closed, hopefully.
            // Any rename steps need to be done outside the file-close steps
            boolean deleted = currentResultZIP.delete();
            if (deleted)
            {
                resultFile.renameTo(currentResultZIP);
                currentResultZIP.setLastModified(firstReportTime);
            }
        }
        return currentResultZIP;
    }

    /**
     * Copies until the end of the stream without closing either stream; the caller owns both. The
     * 2 MB buffer is allocated on each call, so a 5 MB input needs at least three reads plus the
     * final read that returns -1.
     */
    private static final void copy(InputStream input, OutputStream output) throws IOException
    {
        final byte[] buffer = new byte[BUFFER_SIZE];
        for (int bytesRead = input.read(buffer); bytesRead != -1; bytesRead = input.read(buffer))
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Returns the File that contains the report ZIP file data.
     * 
     * @return the File that contains the report ZIP file data.
     */
    public static final File getResultZIPFile()
    {
        // The name depends only on the workspace UID: a UID of 42ab gives result_42ab.zip in the
        // state location, and different UIDs give different ZIPs.
        StringBuffer resultFileName = new StringBuffer("result_");
        resultFileName.append(Preferences.getWorkspaceUID());
        resultFileName.append(".zip");
        return Activator.getDefault().getStateLocation().addTrailingSeparator().append(resultFileName.toString()).toFile();
    }

    /**
     * Serializes the memento to UTF-8 text and writes it to the next numbered report file. Each
     * call uses up a counter value even if the write then fails, and failures are logged as
     * errors. Returns null only for a null memento.
     */
    private static final File writeReport(Memento memento)
    {
        File newFile = null;
        if (memento != null)
        {
            IPath logFile = getUniqueLogFile();
            newFile = logFile.toFile();
            String report = memento.saveToString(FILE_ENCODING_CHARSET);
            BufferedWriter writer = null;
            try
            {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.toOSString()), FILE_ENCODING_CHARSET));
                writer.write(report);
                if (Trace.TRACE)
                {
                    Activator.getDefault().getTrace().trace(Trace.OPTION_PATH_TRACE, "Wrote the log to " + logFile.toOSString());
                }

            }
            catch (Exception ex)
            {
                IStatus errorStatus = new Status(IStatus.ERROR, ID, ex.getMessage(), ex);
                Activator.getDefault().getLog().log(errorStatus);
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException ex)
                    {
                        IStatus warningStatus = new Status(IStatus.WARNING, ID, "Failure occurred while closing the writer on file '"
                                + logFile.toOSString() + "' + :" + ex.getMessage(), ex);
                        Activator.getDefault().getLog().log(warningStatus);
                    }
                    writer = null;
                }
            }
        }
        return newFile;
    }

    /**
     * Builds the next report path, errorReport_<UID>_<counter>.xml in the state location, then
     * advances and saves the counter. With UID 42ab and counter 5 it returns
     * errorReport_42ab_5.xml and leaves 6 in the history file. It is not synchronized itself: its
     * only caller, writeReport, runs under the lock in processError.
     */
    private static final IPath getUniqueLogFile()
    {
        // if this is the first time, initialize the counter by reading from
        // previous files, or directly from a history file
        // that we maintain in the state location
        if (fileCounter == 0)
        {
            try
            {
                initializeCounter();
            }
            catch (IOException ioEx)
            {
                IStatus status = new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx);
                Activator.getDefault().getLog().log(status);
            }
        }

        StringBuffer fileNameBuffer = new StringBuffer(Constants.FEEDBACK_UNIQUE_NAME);
        fileNameBuffer.append("_");
        fileNameBuffer.append(Preferences.getWorkspaceUID());
        fileNameBuffer.append("_");
        fileNameBuffer.append(fileCounter);
        fileNameBuffer.append(".");
        fileNameBuffer.append(FILE_EXTENSION);
        fileCounter++;
        persistCounter();
        return Activator.getDefault().getStateLocation().addTrailingSeparator().append(fileNameBuffer.toString());
    }

    /**
     * history.dat directly under the state location.
     */
    private static final File getHistoryFile()
    {
        IPath statePath = Activator.getDefault().getStateLocation().append(Constants.HISTORY_FILE);
        return new File(statePath.toOSString());
    }

    /**
     * Saves the next unused counter value as decimal text, replacing the file's contents. If the
     * file is missing and cannot be created, the value is not saved, and a later initialization
     * falls back to leftover report files or the ZIP.
     */
    private static final void persistCounter()
    {
        final File historyFile = getHistoryFile();

        boolean createdFile = true;

        // If it doesn't exist, we need to create it.
        if (!historyFile.exists())
        {
            try
            {
                // createNewFile returns false if the file appeared in the meantime, and this write
                // is then skipped.
                createdFile = historyFile.createNewFile();
            }
            catch (IOException e)
            {
                createdFile = false;
            }

        }
        if (createdFile)
        {
            BufferedWriter writer = null;

            try
            {
                writer = new BufferedWriter(new FileWriter(historyFile));
                // Written without a line break; initializeCounter reads only the first line.
                writer.write(String.valueOf(fileCounter));
            }
            catch (IOException ioEx)
            {
                IStatus warningStatus = new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx);
                Activator.getDefault().getLog().log(warningStatus);
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException ioEx)
                    {
                        IStatus warningStatus = new Status(IStatus.WARNING, ID, ioEx.getMessage(), ioEx);
                        Activator.getDefault().getLog().log(warningStatus);
                    }
                }
            }

        }
    }

    /**
     * Sets the counter from history.dat when it exists. An unparsable first line, including an
     * empty file whose readLine gives null, yields 0. I/O errors go to the caller, which logs
     * them.
     */
    private static final void initializeCounter() throws IOException
    {
        // Find the last known value, or 0 if there's no history file.
        final File historyFile = getHistoryFile();
        int newFileCounterValue = 0;
        if (historyFile.exists())
        {
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(historyFile));
                String input = reader.readLine();
                newFileCounterValue = Integer.parseInt(input);
            }
            catch (NumberFormatException e)
            {
                newFileCounterValue = 0;
            }
            finally
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
        }
        else
        {
            // There's no history file. Derive the counter from leftover report
            // files in the state location (deleting them), or else from the
            // entries of the result ZIP file.
            File[] currentFiles = listOldLogFiles();
            // listFiles gives null when the state directory cannot be listed, which is handled the
            // same way as having no leftover files.
            if (currentFiles == null || (currentFiles.length == 0))
            {
                // check zip file
                newFileCounterValue = 0;
                // Only consulted when there is neither a history file nor any leftover report
                // file.
                File resultZIP = getResultZIPFile();
                if (resultZIP != null && resultZIP.exists())
                {
                    ZipFile zipFile = null;
                    try
                    {
                        zipFile = new ZipFile(resultZIP.getAbsoluteFile());
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (entries.hasMoreElements())
                        {
                            ZipEntry entry = entries.nextElement();
                            int thisFileCounterValue = getIndexForFile(entry.getName());
                            // Each entry moves the result to one past the larger of its own index
                            // and the running value, so the result is at least the highest index
                            // plus one and at least the entry count.
                            newFileCounterValue = Math.max(newFileCounterValue, thisFileCounterValue);
                            newFileCounterValue++;
                        }
                    }
                    finally
                    {
                        if (zipFile != null)
                        {
                            zipFile.close();
                        }
                    }
                }
            }
            else
            {
                for (int i = 0; i < currentFiles.length; i++)
                {
                    int thisFileCounterValue = getIndexForFile(currentFiles[i].getName());
                    // Leftover indexes 3 then 1 give max(0,3)+1 = 4, then max(4,1)+1 = 5, so
                    // numbering resumes at 5.
                    newFileCounterValue = Math.max(newFileCounterValue, thisFileCounterValue);
                    newFileCounterValue++;
                    // Leftover report files are deleted here rather than added to the ZIP.
                    currentFiles[i].delete();
                }
            }
        }
        fileCounter = newFileCounterValue;
    }

    /**
     * Pulls the counter out of a name built by getUniqueLogFile: it skips errorReport_ plus the
     * current UID and an underscore, then drops .xml. For errorReport_42ab_7.xml the slice runs
     * from 17 to 18 and gives 7. A non-numeric slice is logged and counts as 0.
     */
    private static final int getIndexForFile(String fileName)
    {
        int startIndex = Constants.FEEDBACK_UNIQUE_NAME.length() + 1; // add 1 for the
                                                                      // "_"
        startIndex += Preferences.getWorkspaceUID().length() + 1;
        int extensionLength = FILE_EXTENSION.length() + 1; // add 1 for the
                                                           // "."

        // get index
        String thisFileCounterString = fileName.substring(startIndex, fileName.length() - extensionLength);
        int thisFileCounterValue = 0;
        try
        {
            thisFileCounterValue = Integer.valueOf(thisFileCounterString);
        }
        catch (NumberFormatException numFormatEx)
        {
            IStatus warningStatus = new Status(IStatus.WARNING, ID, numFormatEx.getMessage(), numFormatEx);
            Activator.getDefault().getLog().log(warningStatus);
        }
        return thisFileCounterValue;
    }

    /**
     * Next report index; 0 also marks it as not yet initialized. In practice it is guarded by
     * RESULT_ZIP_FILE_LOCK, because it is only reached through processError.
     */
    private static int fileCounter                = 0;

    /**
     * getIndexForFile relies on the length of this extension to strip it from report names.
     */
    private static final String FILE_EXTENSION             = "xml";                             //$NON-NLS-1$

    private static final String FILE_ENCODING_CHARSET      = "UTF-8";                           //$NON-NLS-1$

    private static final int BUFFER_SIZE                 = 1024 * 1024 * 2;                   // 2
                                                                                              // MB
                                                                                              // buffer

    public static final File[] listOldLogFiles()
    {
        // The filter accepts any name starting with errorReport, whatever its extension, so
        // initializeCounter counts and deletes every such file in the state location.
        IPath statePath = Activator.getDefault().getStateLocation();
        File stateDirectoryFile = new File(statePath.toOSString());
        File[] result = stateDirectoryFile.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                if (name != null && name.startsWith(Constants.FEEDBACK_UNIQUE_NAME))
                {
                    return true;
                }
                return false;
            }
        });

        return result;
    }

    public static final IPath getFileLocation()
    {
        // The same directory that holds the report files, history.dat, temp.zip and the result
        // ZIP.
        return Activator.getDefault().getStateLocation();
    }

    /**
     * OK (0) and CANCEL statuses share no bit with this mask, so supports() rejects them.
     */
    protected static final int                STATUS_MASK = IStatus.WARNING | IStatus.INFO | IStatus.ERROR;

    /**
     * Plug-in id put on every status this class logs.
     */
    private static final String ID          = Constants.BUNDLE_NAME;

    /**
     * Serializes the work on the result ZIP, temp.zip, the counter and the history file across
     * report jobs and the start-up thread.
     */
    private static final Object RESULT_ZIP_FILE_LOCK = new Object();

}
