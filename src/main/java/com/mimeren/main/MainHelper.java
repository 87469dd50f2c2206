/*
 * Declares an empty public class with no fields or methods.
 */
package com.mimeren.main;

public class MainHelper {
}
