/*
 * Shows an about dialog that loads its own stylesheet and displays the licensee, the licence
 * number and a localized server label followed by the version. The licence data is read once, when
 * the labels are built.
 */
package de.bririrex.ecodms.web.about;

import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoLicInfo;

import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcoDMSWebAboutDialogPanel extends Panel {

	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(EcoDMSWebAboutDialogPanel.class);
	private static final String CSS = "static/css/ecoDMSWebAbout.css";

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}

	private String version;
	/**
	 * Transient, so it is not kept when the page is serialized; it is read only in initComponents,
	 * and the labels keep their own models.
	 */
	private transient EcoLicInfo licInfo;

	public EcoDMSWebAboutDialogPanel(String id, String version, EcoLicInfo licInfo) {
		super(id);
		this.version = version;
		this.licInfo = licInfo;
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		initComponents();
	}

	private void initComponents() {
		// If no licence info is given, both the licensee and the number show "-".
		String licensee = (licInfo == null ? "-" : licInfo.companyName);
		String licenseNumber = (licInfo == null ? "-" : licInfo.licenceNumber);
		// The localized "aboutServer" text and the version are joined with one space.
		String server = getString("aboutServer") + " " + version;

		add(new Label("ecoAboutLicenseeLabel", Model.of(licensee)));
		add(new Label("ecoAboutLicenseNumberLabel", Model.of(licenseNumber)));
		add(new Label("ecoAboutServerLabel", Model.of(server)));

	}

}
