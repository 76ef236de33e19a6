package com.ibm.support.feedback.core.internal.config.reports;

import com.ibm.support.feedback.core.internal.Memento;

/**
 * Limits on files to transfer: a maximum age in days and a maximum size in bytes, defaulting to 15
 * days and 10485760 bytes (10 x 1024 x 1024).
 */
public class TransferConstraints {
	// Max File Size
	private final long maxFileSize;
	private final int maxFileAge;
	
	// Config Elements
	
	// Transfer Constraints
	private static final String MAX_FILE_SIZE_ELEMENT_NAME = "maxFileSize"; //$NON-NLS-1$
	private static final String MAX_FILE_AGE_ELEMENT_NAME = "maxFileAge"; //$NON-NLS-1$

	
	/**
	 * Constructor.
	 */
	public TransferConstraints() {
		this.maxFileAge = 15; // days
		this.maxFileSize = 10485760L; // 10mb
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param transferConstraintsMemento - The memento.
	 */
	public TransferConstraints(Memento transferConstraintsMemento) {
		// Each attribute falls back to its default on its own, so a memento may set the age only,
		// the size only, or neither.
		Integer fileAge = transferConstraintsMemento.getIntegerAttribute(MAX_FILE_AGE_ELEMENT_NAME);
		
		// Max Age of file
		if(fileAge != null) {
			this.maxFileAge = fileAge;
		}
		else {
			this.maxFileAge = 15; // days
		}
		
		// The size is read as an Integer, so configured values are capped at Integer.MAX_VALUE
		// bytes (about 2 GB) even though the field is a long.
		Integer fileSize = transferConstraintsMemento.getIntegerAttribute(MAX_FILE_SIZE_ELEMENT_NAME);
		
		// Max size of file in bytes
		if(fileSize != null) {
			this.maxFileSize = fileSize.intValue();
		}
		else {
			this.maxFileSize = 10485760L; // 10mb
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TransferConstraints ["); //$NON-NLS-1$
		builder.append("maxFileSize="); //$NON-NLS-1$
		builder.append(this.maxFileSize);
		builder.append(", maxFileAge="); //$NON-NLS-1$
		builder.append(this.maxFileAge);
		builder.append("]"); //$NON-NLS-1$
		
		return builder.toString();
	}
	
	
	/**
	 * Answers the max file size of files.  This value is in bytes.
	 * 
	 * @return long - The maximum file size of the file(s) to transfer.
	 */
	public final long getMaxFileSize() {
		return maxFileSize;
	}
	
	
	/**
	 * Answers the maximum age (in days) of the file(s) to transfer.
	 * 
	 * @return int - The maximum age of the file(s) to transfer.
	 */
	public final int getMaxFileAge() {
		return maxFileAge;
	}
}
