/*
 * Wraps a generic classification panel so it can classify inbox files. updateData locks the
 * selected file, loads its temporary classification into a table row, and pushes that row and a
 * page-thumbnail resource into the inner panel. On save, the row's values and the chosen roles are
 * written as a temporary classification, the file is classified into the selected archive, and the
 * subclass hook documentClassified is called. onInitialize must run before setCurrentPage or
 * updateData, because both use the inner panel that it creates.
 */
package de.bririrex.ecodms.inbox;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoCompBuffer;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.ecodms.web.classify.EcoDMSClassifyHelper;
import de.bririrex.ecodms.web.classify.EcoDMSClassifyPanel;
import de.bririrex.ecodms.web.classify.EcoDMSThumbImageResource;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoMDCTableValue;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.util.resource.IResourceStream;

public abstract class EcoDMSWebInboxClassifyPanel extends Panel {

	private static final long serialVersionUID = 1L;
	
	private EcoDMSClassifyPanel classifyPanel;
	
	/**
	 * Thumbnail shown last; updateData uses it to release the previous file's lock when another
	 * file is selected.
	 */
	private EcoDMSWebInboxOverviewPanel.Thumbnail currentThumb = null;

	public EcoDMSWebInboxClassifyPanel(String id) {
		super(id);
	}
	
	public abstract void pageChanged(AjaxRequestTarget target, int page);
	
	public abstract void documentClassified(AjaxRequestTarget target, EcoMDCTableRow row);

	@Override
	protected void onInitialize() {
		
		// One behavior instance serves every download: doDownload sets its ids and file name
		// before initiate, and getResourceStream reads getDocId when the stream is requested.
		EcoMDCDownloadBehavior download = new EcoMDCDownloadBehavior(null) {

			private static final long serialVersionUID = 1L;

			@Override
			protected IResourceStream getResourceStream() {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					String file = client.getPreviewClient().getFile(getDocId());
					// The preview file is deleted when the stream is closed, so the temporary copy
					// lives only as long as the download.
					this.setResourceStream(new EcoWebInputStreamResourceStream(new FileInputStream(file), new File(file).length()) {

						private static final long serialVersionUID = 1L;
						
						@Override
						public void close()
							throws IOException
						{
							super.close();
							FileUtils.deleteQuietly(new File(file));
						}
					});
				} catch (Exception e) {
					// on failure the previously set stream is returned
				}

				return iStream;
			}
		};
		// Full-screen and row-update callbacks do nothing here; only download, save and page
		// changes are handled.
		classifyPanel = new EcoDMSClassifyPanel("eco-inbox-classify-panel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void fullScreenExit(boolean isFullScreen, AjaxRequestTarget target) {
			}

			@Override
			public void updateRow(AjaxRequestTarget target) {
			}

			@Override
			public void doDownload(AjaxRequestTarget target, String currentDocId, String currentDocsId,
					String extraInfo) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					String fileName = client.getPreviewClient().getFileInfo(currentDocId);
					download.setDocId(currentDocId);
					download.setDocsId(currentDocsId);
					// Only the last path segment is offered as the download name, e.g.
					// a/b/scan.pdf becomes scan.pdf.
					download.setFileName(FilenameUtils.getName(fileName));
					download.initiate(target);
				} catch (Exception e) {
				}
			}

			@Override
			public void saveClassify(AjaxRequestTarget target, EcoMDCTableRow row, List<String> roles) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					String classifyId = row.getData("docId");
					String oldkid = row.getData("oldkid");
					List<String> values = new ArrayList<>();
					int i = 0;
					// Columns 1, 3, 5 and 6 contribute their key rather than their display value.
					// Because i equals the list size at each add, add(i, ...) simply appends.
					for (EcoMDCTableValue value : row.getList()) {
						if (i == 1 || i == 3 || i == 5 || i == 6)	{
							values.add(i, value.getKey());
						}
						else {
							values.add(i, value.getValue());
						}
						i++;
					}
					// Column 0 holds the leading -1 placeholder that updateData inserts before
					// building the row, so it is dropped here.
					values.remove(0);
					String kid;
					// When oldkid is -1 the file name is passed; otherwise the stored batch id is
					// passed with a # prefix, e.g. batch 42 becomes #42.
					if (oldkid.compareTo("-1") == 0) {
						kid = client.getClassifyClient().classifyTemporary(classifyId, values);
					}
					else {
						kid = client.getClassifyClient().classifyTemporary("#"+oldkid, values);
					}
					// Roles are attached to the temporary classification id returned above. The
					// selected archive id must parse as an int, or the NumberFormatException ends
					// in the alert below.
					client.getClassifyClient().saveTempDocRollen(kid, roles);
					client.getPreviewClient().classifyFile(classifyId, Integer.parseInt(client.getSelectedArchiveId()));
					EcoDMSWebInboxClassifyPanel.this.documentClassified(target, row);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// Backslashes, single quotes and newlines are escaped so the message fits
					// inside the single-quoted alert string; a null message shows as the text
					// null.
					if (target != null) {
						target.appendJavaScript(String.format("alert('%1$s');", String.valueOf(e.getMessage())
								.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")));
					}
				}
			}

			@Override
			public void pageChanged(AjaxRequestTarget target, int page) {
				EcoDMSWebInboxClassifyPanel.this.pageChanged(target, page);
			}
		};
		// Version and notice sections are hidden, and the download behavior is attached to the
		// inner panel.
		classifyPanel.setVersionVisible(false);
		classifyPanel.setNoticeVisible(false);
		classifyPanel.add(download);
		add(classifyPanel);
		super.onInitialize();
	}
	
	public void setCurrentPage(int page, AjaxRequestTarget target) {
		classifyPanel.setCurrentPage(page, target);
	}
		
	public void updateData(AjaxRequestTarget target, EcoDMSWebInboxOverviewPanel.Thumbnail thumb) {
		EcoCompBuffer buffer = new EcoCompBuffer();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			EcoPreviewClient pClient = client.getPreviewClient();
			// Selecting a different file releases the previous file's lock and removes it from the
			// session; selecting the same file again keeps the lock.
			if (currentThumb != null && !currentThumb.getFileName().equals(thumb.getFileName())) {
				pClient.unlockFile(currentThumb.getFileName(), false);
				EcoDMSWebSession.get().removeLockedFile(currentThumb.getFileName());
			}
			String lockedBy = pClient.lockFile(thumb.getFileName());
			// A non-null result names the lock holder; the page's lockframe is then shown with the
			// localized locked text formatted with that name. Otherwise the lock is recorded in
			// the session and the frame is hidden.
			if (lockedBy != null) {
				getPage().get("lockframe").setVisibilityAllowed(true);
				Label lockText = (Label) getPage().get("lockframe").get("locktext");
				lockText.setDefaultModel(Model.of(MessageFormat.format(getString("locked"), lockedBy)));		
				target.add(lockText);
			}
			else {
				EcoDMSWebSession.get().addLockedFile(thumb.getFileName());
				getPage().get("lockframe").setVisibilityAllowed(false);
			}
			target.add(getPage().get("lockframe"));
			currentThumb = thumb;
			int batchId = pClient.getBatchForFile(thumb.getFileName());
			buffer.batchId = batchId;
			client.getClassifyClient().getClassifyTemp(buffer);
			// A leading -1 and a trailing R frame the temporary fields before getClassifyData
			// turns them into table values; saveClassify removes column 0 again.
			buffer.list.add(0, "-1");
			buffer.list.add("R");
			String[] data = new String[buffer.list.size()];
			buffer.list.toArray(data);
			List<EcoMDCTableValue> values = new EcoDMSClassifyHelper().getClassifyData(data);
			EcoMDCTableRow row = new EcoMDCTableRow("-1", values);
			StringBuilder sb = new StringBuilder();
			// Each entry in buffer.pics is decoded with the platform charset and followed by
			// EcoHelper's replacement character. With no entries, a single entry is used instead:
			// the user's role, the byte order mark and W.
			for (byte[] user : buffer.pics) {
				sb.append(new String(user));
				sb.append(EcoHelper.getReplacementCharacter());
			}
			if (sb.length() == 0) {
				sb.append(client.getUserRole());
				sb.append(EcoHelper.getByteOrderMark());
				sb.append("W");
			}
			// saveClassify reads docId and oldkid back from these row entries.
			row.setData("docId", thumb.getFileName());
			row.setData("oldkid", String.valueOf(buffer.batchId));
			row.setData("users", sb.toString());
			classifyPanel.updateData(row, target, false);
			classifyPanel.classifyChanged(target);
			
			// Thumbnails are fetched per request at scale 2.0 for the page parameter, which
			// defaults to 0; any failure yields null image data.
			EcoDMSThumbImageResource res = new EcoDMSThumbImageResource(null){
				private static final long serialVersionUID = 1L;

				@Override
				protected byte[] getImageData(IResource.Attributes attributes) {
					try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
						int page = attributes.getParameters().get("page").toInt(0);
						EcoPreviewClient pClient = client.getPreviewClient();
						return pClient.getThumbNail(thumb.getFileName(), page, 2.0f);
					} catch (Exception e) {
						return null;
					}	
				}
			};
			classifyPanel.updateThumb(res, thumb.getTotalPages(), target);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	@Override
	protected void onAfterRender() {
		super.onAfterRender();
	}

}
