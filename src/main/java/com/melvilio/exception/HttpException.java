/*
 * Subclass of CoreException that adds only a fixed serialization version identifier.
 */
package com.melvilio.exception;

public class HttpException extends CoreException {
	private static final long serialVersionUID = 1L;
}
