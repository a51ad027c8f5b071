/*
 * Callback through which BOWOArianeIndicator reports the string of a tapped item.
 */
package fr.valdavan.library_bowowidgetcatalog.ariane;

public interface BOWOOnClickListener
{
    public void onClick(String folder);
}
