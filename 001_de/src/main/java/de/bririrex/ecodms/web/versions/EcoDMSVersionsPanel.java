/*
 * Shows the stored versions of one document as rows of date, id and user, each with a link that
 * downloads that version. The panel keeps the current document ids and one list of versions.
 * reloadVersions refills that list in place, using a connection taken from the web session, and
 * the list view reads it through a property model, so the next render shows whatever the last
 * reload loaded. setDocId switches the document and reloads. A download click first asks the
 * server for the file name, then starts the download behavior, which fetches the version into a
 * temporary file and streams it.
 */
package de.bririrex.ecodms.web.versions;

import de.bririrex.ecodms.client.EcoDMSVersion;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.wicket.Session;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.datetime.PatternDateConverter;
import org.apache.wicket.datetime.markup.html.basic.DateLabel;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.resource.IResourceStream;

public class EcoDMSVersionsPanel extends Panel {

	private static final long serialVersionUID = 1L;
	/**
	 * Both ids are read when a row's link is clicked, not when the row is built, so a later
	 * setDocId changes what existing links fetch.
	 */
	private String currentDocId;
	private String currentDocsId;
	/**
	 * The same list instance is kept for the panel's life; reloadVersions clears and refills it
	 * instead of replacing it, which keeps the property model pointing at live data.
	 */
	private List<EcoDMSVersion> versions;

	public EcoDMSVersionsPanel(String id, String currentDocId, String currentDocsId) {
		super(id);
		this.currentDocId = currentDocId;
		this.currentDocsId = currentDocsId;
		this.versions = new ArrayList<EcoDMSVersion>();
	}


	@Override
	protected void onInitialize() {
		// Builds the list view before calling super.onInitialize, loading the versions for the id
		// given to the constructor.
		addVersionList();
		super.onInitialize();
	}

	public void setDocId(String docId, String docsId) {
		this.currentDocId = docId;
		this.currentDocsId = docsId;
		reloadVersions(docId);
	}

	private void addVersionList() {
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, Session.get().getLocale());
		// The pattern is taken from the medium date and time format of the session locale; the
		// true flag makes the converter apply the time zone difference.
		final PatternDateConverter pdc =  new PatternDateConverter(df.toPattern(),true);
		reloadVersions(currentDocId);
		
		add(new ListView<EcoDMSVersion>("versions",new PropertyModel<List<EcoDMSVersion>>(this,"versions")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(final ListItem<EcoDMSVersion> item) {
				item.add(new DateLabel("date",Model.of(item.getModelObject().getDate()),pdc));
				item.add(new Label("id",Model.of(item.getModelObject().getId())));
				item.add(new Label("user",Model.of(item.getModelObject().getUser())));
				
				EcoMDCDownloadBehavior download = new EcoMDCDownloadBehavior(null) {
					private static final long serialVersionUID = 1L;

					@Override
					protected IResourceStream getResourceStream() {
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
							// The client is closed when this try block ends, but the returned file
							// stays on disk until the stream built from it is closed.
							File file = client.getDocumentVersion(EcoDMSVersionsPanel.this.currentDocId,
									String.valueOf(item.getModelObject().getId()));

							// the temporary version file is removed once the stream is closed
							setResourceStream(new EcoWebInputStreamResourceStream(new FileInputStream(file) {
								@Override
								public void close() throws IOException {
									super.close();
									FileUtils.deleteQuietly(file);
								}
							}

							));
						} catch (Exception e) {
							throw new RuntimeException("Could not load the document version", e);
						}
						return iStream;
					}
				};
				download.setExtraInfo("download");
				item.add(new EcoMDCAjaxLink<Void>("download") {
					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {
						super.onClick(target);
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
							// The file name is looked up on each click, using both ids and the
							// row's version id, before the download is started.
							String fName = client.getFileNameForDocVersion(EcoDMSVersionsPanel.this.currentDocId,
									EcoDMSVersionsPanel.this.currentDocsId, item.getModelObject().getId().toString());
							download.setFileName(fName);
							download.initiate(target);
						} catch (Exception e) {
						}
					}
				}.add(download));
			}
		});
		
	}

	public void reloadVersions(String docId) {
		// Clearing first means a null id leaves the list empty rather than still showing the
		// previous document's versions.
		versions.clear();
		if (docId == null) {
			return;
		}
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			List<String> sVersions = client.getDocumentVersions(docId);
			for (String version : sVersions) {
				versions.add(EcoDMSVersion.get(version));
			}
		} catch (Exception e) {
			// Drops any versions that were added before the failure, so a partly read list is
			// never shown.
			versions.clear();
			e.printStackTrace();
		}
	}
}
