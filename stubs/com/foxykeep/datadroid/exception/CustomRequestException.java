// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.exception;

/**
 * Base of the app's own operation errors (APIException). RequestService hands it to
 * onCustomRequestException, whose Bundle reaches RequestListener.onRequestCustomError.
 */
public abstract class CustomRequestException extends Exception {
}
