/*
 * Carries a numeric error code, an error message and a map of string parameters as a DataDroid
 * custom request exception.
 */
package ru.quavinia.android.exceptions;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.HashMap;
import java.util.Map;

public class APIException extends CustomRequestException {
	private int errorCode;
	private String errorMessage;
	private Map<String, String> parameters;

	/**
	 * Supplies a new empty HashMap, so getParameters gives a non-null map unless null was passed
	 * to the three-argument constructor.
	 */
	public APIException(int errorCode, String errorMessage) {
		this(errorCode, errorMessage, new HashMap<String, String>());
	}

	public APIException(int errorCode, String errorMessage, Map<String, String> parameters) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.parameters = parameters;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		// A null errorMessage is printed as the text null, because %s formats null that way.
		return String.format("Error code: %s; Error Message: %s", errorCode, errorMessage);
	}
}
