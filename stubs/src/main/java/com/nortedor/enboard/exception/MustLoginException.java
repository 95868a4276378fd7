/* Stand-in for the Enboard board module's MustLoginException (not the real product): thrown when a login is required. */
package com.nortedor.enboard.exception;

public class MustLoginException extends BaseException {

	private static final long serialVersionUID = 1L;

	public MustLoginException() {
		super("eb.error.need.login");
	}
}
