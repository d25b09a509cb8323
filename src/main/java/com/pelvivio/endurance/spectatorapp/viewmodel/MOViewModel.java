/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel;

public class MOViewModel {
}
