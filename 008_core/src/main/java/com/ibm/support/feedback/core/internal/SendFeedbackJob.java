package com.ibm.support.feedback.core.internal;

import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.core.internal.config.adapter.ServerAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Job used to process and send feedback files to the destination server.
 *
 */
public class SendFeedbackJob extends Job implements ISchedulingRule {

	/**
	 * Family that uniquely identifies the send feedback job.
	 */
	public static final Object SEND_FEEDBACK_FAMILY = new Object();

	/**
	 * Date formatter to be used in file names.
	 */
	private final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy.MM.dd"); //$NON-NLS-1$

	/**
	 * Files to submit.
	 */
	private final File[] filesToSend;

	/**
	 * Prefix to use for output files (copy or ZIP depending on whether files are being archived).
	 */
	private final String filePrefix;

	/**
	 * Whether the files should be archived (zipped) together.
	 */
	private final boolean archiveFiles;

	/**
	 * Whether the files should be removed from their original location after completion of the job.
	 */
	private final boolean deleteFilesAfterProcessing;

	/**
	 * Whether the specified files should be sent as-is (used for old error reports).
	 */
	private final boolean sendAsIs;

	/**
	 * Configuration to be used by the send feedback job.
	 */
	private FeedbackConfig configuration;

	/**
	 * Constructor to create a {@link SendFeedbackJob}.
	 *
	 * @param fileList Files to send (specifying the absolute path).
	 *
	 */
	protected SendFeedbackJob(File... fileList) {
		// This constructor serves internal callers re-sending existing files: they run as a hidden
		// system job, are handed to the adapter unchanged and are never deleted, so filePrefix
		// stays null.
		super(Messages.submitJob);

		this.setPriority(LONG);
		this.setUser(false);
		this.setSystem(true);

		this.filesToSend = fileList;
		this.filePrefix = null;
		this.archiveFiles = false;
		this.deleteFilesAfterProcessing = false; // used internally; should not delete
		this.sendAsIs = true;

		// The configuration is read once here; later changes to it do not affect a job already
		// created, and a null result makes run() skip sending and return OK.
		this.configuration = FeedbackConfigHandler.getInstance().getConfiguration();
	}

	/**
	 * Constructor to create a {@link SendFeedbackJob}.
	 *
	 * @param shouldArchive Whether the files should be archived together (true), or sent individually (false).
	 * @param moveFile Whether the files should be removed from their original location after completion of
	 *        the job (true), or should be left as-is (false).
	 * @param prefix Prefix to use for output files (copy or ZIP).
	 * @param fileList Files to send (specifying the absolute path).
	 *
	 */
	public SendFeedbackJob(boolean shouldArchive, boolean moveFile, String prefix, File... fileList) {
		super(Messages.submitJob);

		this.setPriority(LONG);
		this.setUser(false);
		// Unlike the as-is constructor, this job is not a system job, so it shows up as a regular
		// background job.
		this.setSystem(false);

		this.filesToSend = fileList;
		this.filePrefix = prefix;
		this.archiveFiles = shouldArchive;
		this.deleteFilesAfterProcessing = moveFile;
		this.sendAsIs = false;

		this.configuration = FeedbackConfigHandler.getInstance().getConfiguration();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	@Override
	public boolean contains(ISchedulingRule rule) {
		// Every SendFeedbackJob contains every other one, so any instance can stand in for the
		// rule of another.
		return rule instanceof SendFeedbackJob;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		// Any two send jobs conflict, so jobs that use themselves as their rule run one at a time,
		// never in parallel.
		if (rule instanceof SendFeedbackJob) {
			return true;
		}

		return false;
	}

	/**
	 * Attempts to submit the feedback files to the central location.
	 */
	@SuppressWarnings("nls")
	public IStatus run(IProgressMonitor monitor) {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null);
		}

		IStatus status = null;

		// When sending is disabled or there is no configuration, no file is touched and OK is
		// returned.
		if ((this.configuration != null && this.configuration.isEnabled())) {
			monitor.beginTask(Messages.submitJob, IProgressMonitor.UNKNOWN);

			File[] filesToHandle = null;

			if (this.sendAsIs) {
				// leave the files as is
				filesToHandle = this.filesToSend;
			} else {
				if (this.archiveFiles) {
					filesToHandle = new File[1];
					// This may be null when no files were given or the archive could not be
					// written; the null entry is still passed on because the array length is 1.
					filesToHandle[0] = createZipFile(monitor, this.filesToSend);
				} else {
					// if not archiving files, simply copy them to the state location of the bundle
					try {
						// On failure the status is kept and filesToHandle stays null, so nothing
						// is sent and the copy error is returned.
						filesToHandle = copyFiles(monitor, this.filesToSend);
					} catch (CoreException coreEx) {
						status = coreEx.getStatus();
					}
				}
			}

			// make sure there are files to process
			if (filesToHandle != null && filesToHandle.length > 0) {
				boolean processFiles = true;

				// With this trace option nothing is sent; when the job owns its output copies they
				// are removed here instead.
				if (Trace.TRACE_IGNORE_SEND_RESULTS) {
					processFiles = false;

					// the files are not sent, so delete them now
					if (this.deleteFilesAfterProcessing) {
						for (int i=0; i < filesToHandle.length; i++) {
							if (filesToHandle[i] != null && filesToHandle[i].exists()) {
								filesToHandle[i].delete();
							}
						}
					}
				}

				// A cancelled monitor skips the send but still returns OK unless a copy error was
				// recorded.
				if (processFiles && !monitor.isCanceled()) {
					// get the adapter to use for sending files
					ServerAdapter adapter = this.configuration.getAdapter();

					if (adapter != null) {
						// The adapter's status becomes the job result; with no adapter the result
						// falls back to OK.
						status = adapter.run(filesToHandle, monitor);
					}
				}
			}

			monitor.done();
		} else if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "The feedback service is disabled."); //$NON-NLS-1$
		}

		if (status == null) {
			status = Status.OK_STATUS;
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, status);
		}

		return status;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	public final boolean belongsTo(Object family) {
		// Throws NullPointerException when family is null.
		return family.equals(SEND_FEEDBACK_FAMILY);
	}

	/**
	 * Copies the specified files to the state location of the bundle.
	 *
	 * @param monitor Progress monitor object - should not be null.
	 * @param files Files to copy.
	 * @return Array of copied files; maps one-to-one to the elements of the passed in files array.
	 * @throws CoreException If files could not be copied successfully.
	 */
	private final File[] copyFiles(IProgressMonitor monitor, File ...files) throws CoreException {
		File[] newFiles = null;

		if (files != null && files.length > 0) {
			newFiles = new File[files.length];

			// find and cache the state location
			IPath stateLocation = FeedbackActivator.getInstance().getStateLocation();

			// Cancelling stops the loop early; later slots, like those of missing files, stay
			// null, so the result can hold null entries.
			for (int i=0; i<files.length && !monitor.isCanceled(); i++) {
				boolean fileExists = files[i].exists();

				if (Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "The file '" + files[i].getAbsolutePath() + "' exists: " + fileExists); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// if the file exists, copy it to the proper location
				if (fileExists) {
					IFileStore source = EFS.getLocalFileSystem().getStore(Path.fromOSString(files[i].getAbsolutePath()));
					// Each copy gets a unique name in the state location, so repeated sends of the
					// same file do not overwrite each other.
					IFileStore destination = EFS.getLocalFileSystem().getStore(stateLocation.append(getUniqueName(files[i])));

					monitor.subTask(NLS.bind(Messages.copyJobSubTask, new Object[] {files[i].getAbsolutePath(), destination.toString()}));

					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "Copying \'" + files[i].getAbsolutePath() + "\' to: " + destination.toString()); //$NON-NLS-1$ //$NON-NLS-2$
					}

					// SHALLOW copies only the file itself; OVERWRITE covers the unlikely case of a
					// name already in use.
					source.copy(destination, EFS.OVERWRITE | EFS.SHALLOW, monitor);

					if (this.deleteFilesAfterProcessing) {
						// The original is removed only after the copy succeeded, making this a
						// move; a failed copy throws before this line.
						source.delete(EFS.NONE, monitor);
					}

					newFiles[i] = destination.toLocalFile(EFS.NONE, monitor);
				}
			}
		}

		return newFiles;
	}

	/**
	 * Creates a ZIP file based on the contents of the specified files.
	 *
	 * @param monitor Progress monitor object - should not be null.
	 * @param files Files to archive.
	 * @return The ZIP file, or null if no files were specified or the archive could not be written.
	 */
	private final File createZipFile(IProgressMonitor monitor, File ...files) {
		File zipFile = null;

		if (files != null && files.length > 0) {
			// for output, generate a unique name based on the prefixes and current timestamp
			IPath uniqueFilePath = FeedbackActivator.getInstance().getStateLocation().append(getUniqueName("zip")); //$NON-NLS-1$
			zipFile = new File(uniqueFilePath.toOSString());

			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace(null, "Creating ZIP archive: " + zipFile.getAbsolutePath()); //$NON-NLS-1$
			}

			// The stream is closed before the ZIP is returned so the archive is complete on disk
			// before the adapter reads it.
			try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile.toPath())))) {
				for (int i=0; i<files.length && !monitor.isCanceled(); i++) {
					boolean fileExists = Files.exists(files[i].toPath());

					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "The file '" + files[i].getAbsolutePath() + "' exists: " + fileExists); //$NON-NLS-1$ //$NON-NLS-2$
					}

					// if the file exists, add it to the archive
					if (fileExists) {
						monitor.subTask(NLS.bind(Messages.archiveJobSubTask, files[i].getAbsolutePath()));

						if (Trace.TRACE) {
							FeedbackActivator.getTrace().trace(null, "Adding file \'" + files[i].getName() + //$NON-NLS-1$
												"\' to the ZIP archive."); //$NON-NLS-1$
						}

						// Entries use the bare file name, so two inputs with the same name in
						// different folders produce duplicate entries and the second put fails.
						zipOut.putNextEntry(new ZipEntry(files[i].getName()));
						// A read error ends the archive.
						copyZipEntryContents(zipOut, files[i]);

						zipOut.closeEntry();
					}
				}
			} catch (IOException ioEx) {
				// On an I/O error the partial ZIP is dropped and no original is deleted.
				FeedbackActivator.getInstance().logException(IStatus.ERROR, ioEx);
				zipFile.delete();
				zipFile = null;
			}

			// if deleting files after processing, they are deleted from the original location once the
			// archive is complete
			if (zipFile != null && this.deleteFilesAfterProcessing && !monitor.isCanceled()) {
				for (File file : files) {
					file.delete();
				}
			}
		}


		return zipFile;
	}

	/**
	 * Helper method used to copy the input file to the specified {@link ZipOutputStream}.
	 *
	 * @param zipOut {@link ZipOutputStream} to write to.
	 * @param fileToAdd File to copy to the {@link ZipOutputStream}.
	 */
	private static final void copyZipEntryContents(ZipOutputStream zipOut, File fileToAdd) throws IOException {
		// Copies the whole file into the current entry; the caller opens and closes the entry.
		Files.copy(fileToAdd.toPath(), zipOut);
	}

	/**
	 * Method called to generate a unique name based on the current timestamp;
	 * the name will be unique withing the state location of the bundle.
	 *
	 * @param fileExtension Extension of the file; for example: xml.
	 * @return A name using the format <prefix>_<filePrefix>_<date>_<uid>.<fileExtension>.
	 */
	private final String getUniqueName(String fileExtension) {
		// UID is a class provided by the standard libraries that is guaranteed to be unique
		UID uid = new UID();

		// build the string to return as a file name
		StringBuffer fileName = new StringBuffer(this.configuration.getPrefix());
		fileName.append("_"); //$NON-NLS-1$
		fileName.append(this.filePrefix);
		fileName.append("_"); //$NON-NLS-1$
		// The formatter is shared and SimpleDateFormat is not thread-safe; the scheduling rule
		// keeps send jobs from running at once.
		fileName.append(DATE_FORMATTER.format(new Date()));
		fileName.append("_"); //$NON-NLS-1$
		fileName.append(uid.toString());
		fileName.append("."); //$NON-NLS-1$
		fileName.append(fileExtension);

		// replace colons, slashes and quotes with periods
		return fileName.toString().replaceAll(Constants.BAD_FILENAME_CHAR_REGEX, "."); //$NON-NLS-1$
	}

	/**
	 * Method called to generate a unique name based on the current timestamp
	 * and specified file; the name will be unique withing the state location of the bundle.
	 *
	 * @param originalFile File source for the name.
	 *
	 * @return A name using the format <prefix>_<filePrefix>_<original filename>_<date>_<uid>.<fileExtension>.
	 */
	private final String getUniqueName(File originalFile) {
		// find what should be the extension of the original file
		int separator = originalFile.getName().lastIndexOf("."); //$NON-NLS-1$
		// A name without a period has no extension. For "log.1.xml" the name part is "log.1" and
		// the extension ".xml".
		if (separator < 0) {
			separator = originalFile.getName().length();
		}
		String origFileName = originalFile.getName().substring(0, separator);
		String origFileExtension = originalFile.getName().substring(separator);

		// UID is a class provided by the standard libraries that is guaranteed to be unique
		UID uid = new UID();

		// build the string to return as a file name
		StringBuffer fileNameBuffer = new StringBuffer(this.configuration.getPrefix());
		fileNameBuffer.append("_"); //$NON-NLS-1$
		// The prefix is null for as-is jobs, which then print "null"; those jobs never build
		// names.
		fileNameBuffer.append(this.filePrefix);
		fileNameBuffer.append("_"); //$NON-NLS-1$
		fileNameBuffer.append(origFileName);
		fileNameBuffer.append("_"); //$NON-NLS-1$
		fileNameBuffer.append(DATE_FORMATTER.format(new Date()));
		fileNameBuffer.append("_"); //$NON-NLS-1$
		fileNameBuffer.append(uid.toString());
		fileNameBuffer.append(origFileExtension);

		return fileNameBuffer.toString().replaceAll(Constants.BAD_FILENAME_CHAR_REGEX, "."); //$NON-NLS-1$
	}
}
