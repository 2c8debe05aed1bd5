/*
 * Unchecked exception type; a fixed serialVersionUID keeps its serialized form stable.
 */
package com.melvilio.exception;

/**
 * Unchecked base of the framework's own exceptions.
 */
public class CoreException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
