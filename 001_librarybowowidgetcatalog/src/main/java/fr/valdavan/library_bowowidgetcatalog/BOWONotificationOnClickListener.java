/*
 * A callback with no arguments, run when the card is tapped.
 */
package fr.valdavan.library_bowowidgetcatalog;

public interface BOWONotificationOnClickListener {

    public void onClick();

}
