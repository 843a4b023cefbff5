/*
 * Declares an empty public class that has no fields or methods.
 */
package com.evvotro.evratix;

public class DataBindingTriggerClass {
}
