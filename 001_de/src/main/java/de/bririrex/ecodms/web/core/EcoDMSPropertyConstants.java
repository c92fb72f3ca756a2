/*
 * Empty type that carries the inherited web property constants under an ecoDMS name.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.web.property.EcoWebPropertyConstants;

public class EcoDMSPropertyConstants implements EcoWebPropertyConstants {

}
