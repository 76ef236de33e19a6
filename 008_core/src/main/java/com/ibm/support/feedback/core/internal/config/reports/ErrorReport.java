package com.ibm.support.feedback.core.internal.config.reports;

import com.ibm.support.feedback.core.internal.Memento;

/**
 * Holds the transfer constraints of an error report; every constructor sets them, so the getter
 * never returns null.
 */
public class ErrorReport {
	private TransferConstraints constraints;


	// Child Config Elements
	private static final String TRANSFER_CONSTRAINTS_ELEMENT_NAME = "transferConstraits"; //$NON-NLS-1$
	

	/**
	 * Constructor.
	 */
	public ErrorReport() {
		this.constraints = new TransferConstraints();
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param errorReportMemento - The memento.
	 */
	public ErrorReport(Memento errorReportMemento) {
		// A missing child element is allowed and falls back to the default constraints, while a
		// null memento throws a NullPointerException here.
		Memento transferConstraintsMemento = errorReportMemento.getChild(TRANSFER_CONSTRAINTS_ELEMENT_NAME);
		
		// Transfer constraints
		if(transferConstraintsMemento != null) {
			this.constraints = new TransferConstraints(transferConstraintsMemento);
		}
		else {
			this.constraints = new TransferConstraints();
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
		builder.append("ErrorReport ["); //$NON-NLS-1$
		builder.append("constraints="); //$NON-NLS-1$
		builder.append(this.constraints);
		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}
	
	
	/**
	 * Gets the transfer constraints.
	 * 
	 * @return TransferConstraints -- The TransferConstraints.
	 */
	public final TransferConstraints getTransferConstraints() {
		return this.constraints;
	}
}
