/*
 * Callbacks the host activity implements so a screen can return to the home page or the shelf.
 */
package com.elnelio.persionalcenter;

public interface BackToHomePageInteface {
	public void backToHomePage();
	public void backToShelf();
}
