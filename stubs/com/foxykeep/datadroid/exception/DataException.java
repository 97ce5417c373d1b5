// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.exception;

/** The answer could not be used; it reaches RequestListener.onRequestDataError. */
public class DataException extends Exception {
}
