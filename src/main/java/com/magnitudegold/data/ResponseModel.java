/*
 * Holds an error message that subclasses such as MainModel share.
 */
package com.magnitudegold.data;

/**
 * Base of the models handed to an ApiCallback; errorText holds the last error.
 */
public class ResponseModel {
    public String errorText;
}
