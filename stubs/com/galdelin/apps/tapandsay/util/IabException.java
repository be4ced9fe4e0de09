/*
 * Stand-in for the in-app billing helper's exception (see IabHelper).
 */
package com.galdelin.apps.tapandsay.util;

public class IabException extends Exception {
}
