/*
 * Declares no members of its own and only extends EcoWebPagePanelInterface.
 */
package de.bririrex.web.core;

public interface EcoWebPanelInterface extends EcoWebPagePanelInterface {
}
