/*
 * Declares an empty public class with no fields or methods.
 */
package fr.valdavan.library_bowowidgetcatalog;

public class BOWOSolarIndicator
{
}
