/*
 * Checked exception base that keeps an optional root cause in its own field and a list of child
 * exceptions that are not repeated by message. toString prints either its own message with the
 * root cause message, or the joined child exceptions.
 */
package it.galderex.jwolf.exception;

import java.util.ArrayList;
import java.util.List;

public class BaseException extends Exception {
	
	protected Throwable rootCause = null;

	private List<BaseException> exceptions = new ArrayList<BaseException>();
	
	protected BaseException(){
		super();
	}
	
	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause){
		super(message);
		// The cause is stored only as rootCause and is not passed to Exception, so getCause()
		// stays null.
		setRootCause(cause);
	}

	public BaseException(BaseException be) {
		super(be.getMessage());
		// The copy shares the list object of be, so exceptions added to either one appear in both.
		this.exceptions = be.getExceptions();
		this.setRootCause(be.getRootCause());
	}

	@Override
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	public Throwable getRootCause() {
		return rootCause;
	}

	public List<BaseException> getExceptions() {
		return this.exceptions;
	}

	public void addExceptions(List<BaseException> exceptions) {
		this.exceptions.addAll(exceptions);
	}

	public void setRootCause(Throwable anException) {
		rootCause = anException;
	}

	public void addException(BaseException ex){
		boolean findIt = false;
		for (int i = 0; i < exceptions.size(); i++) {
			BaseException current = exceptions.get(i);
			// Duplicates are found by case-insensitive message comparison, so "Timeout" is skipped
			// when "TIMEOUT" is already listed.
			if(ex.getMessage().equalsIgnoreCase(current.getMessage())){
				findIt = true;
				break;
			}
		}
		if(!findIt){
			exceptions.add(ex);
		}
	}

	@Override
	public String toString() {
		String s = "";
		if (exceptions.size() == 0) {
			s = super.toString();
			s += (getRootCause() != null ? " - " + getRootCause().getMessage() : "");
		} else {
			// Children A and B give "A - B - ", with a trailing separator.
			for (int i = 0; i < exceptions.size(); i++) {
				s += exceptions.get(i).toString() + " - ";
			}
		}
		return s;
	}
}
