/*
 * Points to the repeater.js script packaged beside EcoMDCQuickView, and offers one shared instance
 * through get().
 */
package de.bririrex.web.components;

import org.apache.wicket.request.resource.PackageResourceReference;

public class EcoMDCRepeaterUtilReference extends PackageResourceReference {

    /**
     * Created eagerly when the class loads.
     */
    private static EcoMDCRepeaterUtilReference instance = new EcoMDCRepeaterUtilReference();

    public static EcoMDCRepeaterUtilReference get() {
        return instance;
    }

    public EcoMDCRepeaterUtilReference() {
        super(EcoMDCQuickView.class, "repeater.js");
    }
}
