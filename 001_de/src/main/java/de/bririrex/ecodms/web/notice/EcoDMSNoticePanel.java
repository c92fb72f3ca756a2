/*
 * Shows the notes of one classified document one at a time, like pages, and lets the user add,
 * delete, edit and save them. The Pageable model holds the note list and current page index. The
 * EcoMDCPageable editor displays the current note's plainText, and the navigation form steps
 * through the pages. After every change of list or page, checkButtons enables or disables
 * navigation and shows or hides actions. Callers switch documents through updateNotice, which
 * reloads the list and returns to page 0. Labels read getNoticeDate and getLabel through property
 * models, so they are recomputed on each render.
 */
package de.bririrex.ecodms.web.notice;

import de.bririrex.ecodms.client.EcoDMSNotice;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCAjaxButton;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCForm;
import de.bririrex.web.core.EcoWebPageInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSNoticePanel extends Panel {
	private static final long serialVersionUID = 1L;
	/**
	 * A null value means no document is selected, and checkButtons then hides the add button.
	 */
	private String classifyId = null;
	private EcoMDCPageable pageable;
	private Pageable<EcoDMSNotice> notice;
	private EcoMDCForm<Void> navigationForm;

	public EcoDMSNoticePanel(final String id, String classifyId) {
		super(id);

		this.classifyId = classifyId;
		// Starts with a null list; the notes are only loaded by updateNotice.
		notice = new Pageable<EcoDMSNotice>("notice-data", null);

		// Order matters: pageable must exist before addActionButtons attaches links to it,
		// navigationForm before the navigation buttons, and all buttons before checkButtons looks
		// them up by id.
		addPageable();

		addInfos();

		navigationForm = new EcoMDCForm<Void>("navigationForm");
		addBackButtons();
		addForwardButtons();

		addActionButtons();

		navigationForm.add(new Label("navigationlabel", new PropertyModel<Void>(this, "label")));

		checkButtons();
	}

	public void addPageable() {
		pageable = new EcoMDCPageable("pageable", notice, "plainText", true) {

			private static final long serialVersionUID = 1L;

			@Override
			public void changed(Object object, AjaxRequestTarget target) {
				// Called when the editor reports a change; the save link is shown only while the
				// current note is marked changed.
				if (notice.getCurrentItem() != null) {
					pageable.get("save").setVisibilityAllowed((notice.getCurrentItem().isChanged()));
					target.add(pageable.get("save"));
				}
			}
		};
	}

	public String getNoticeDate() {
		if (notice.getCurrentItem() != null) {
			// The date is expected as "yyyy-MM-dd HH:mm:ss" and reformatted in the default
			// locale's medium date-time style; any other text is returned unchanged.
			String date = notice.getCurrentItem().getDate();

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date rDate;
			try {
				rDate = df.parse(date);
			} catch (ParseException e) {
				return date;
			}
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(rDate);
		}
		return null;
	}

	public void addInfos() {
		add(new Label("noticeDate", new PropertyModel<Void>(this, "noticeDate")).setOutputMarkupId(true));
		add(new Label("noticeUser", new PropertyModel<Void>(notice, "currentItem.user")).setOutputMarkupId(true));
	}

	public void updateInfos(AjaxRequestTarget target) {
		target.add(get("noticeDate"));
		target.add(get("noticeUser"));
	}

	public void addActionButtons() {
		pageable.add(new EcoMDCAjaxLink<Void>("add") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					// A new note gets the title "Neue Notiz " followed by the count plus one, for
					// example "Neue Notiz 4" when three notes exist. The list is then reloaded and
					// the last page selected, which shows the new note if the server appends it.
					client.addNextNote(classifyId, "Neue Notiz " + (notice.getPageCount() + 1));
					notice.setItemList(client.getNotices(classifyId));
					notice.setCurrentPage(notice.getPageCount() - 1);
				} catch (Exception e) {
				}
				checkButtons();
				target.add(pageable);
				updateInfos(target);
				pageable.selectText(target);
				super.onClick(target);
			}
		}.setOutputMarkupId(true));
		pageable.add(new EcoMDCAjaxLink<Void>("delete") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				long page = notice.getCurrentPage();
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					client.deleteNote(notice.getCurrentItem().getId());
					notice.setItemList(client.getNotices(classifyId));
					// Moves to the previous page; when the first note was deleted it jumps to the
					// last page of the reloaded list. For example, deleting page 0 of three notes
					// leaves two notes and selects page 1.
					if (page > 0) {
						page -= 1;
					} else {
						page = notice.getPageCount() - 1;
					}
				} catch (Exception e) {
				}
				// Applied after the catch as well, so a failed delete still changes the displayed
				// page.
				notice.setCurrentPage(page);
				checkButtons();
				target.add(pageable);
				updateInfos(target);
				super.onClick(target);
			}
		}.setOutputMarkupId(true));
		pageable.add(new EcoMDCAjaxLink<Void>("save") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					long page = notice.getCurrentPage();
					// Only notes flagged as changed are sent to the server. The reload then
					// replaces the local objects, which clears their flags, and the page index is
					// restored.
					for (EcoDMSNotice n : notice.getItemList()) {
						if (n.isChanged()) {
							client.updateNotice(n.getId(), n.getText());
						}
					}
					notice.setItemList(client.getNotices(classifyId));
					notice.setCurrentPage(page);
					pageable.get("save").setVisibilityAllowed(false);
					target.add(pageable);
				} catch (Exception e) {
					((EcoWebPageInterface) getPage()).showAlertSnackbar(e.getMessage() != null ? e.getMessage() : e.toString(), 5000, target);
				}
			}
		}.setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true).setVisibilityAllowed(false));
	}

	public void addForwardButtons() {
		navigationForm.add(new EcoMDCAjaxButton("forward", "Forward", "keyboard_arrow_right") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target) {
				try {
					// Nothing here checks the bounds; that relies on checkButtons disabling
					// forward on the last page and back on the first. Exceptions are swallowed.
					notice.setCurrentPage(notice.getCurrentPage() + 1);
					checkButtons();
					target.add(pageable);
					updateInfos(target);
				} catch (Exception e) {
				}
			}
		}.setOutputMarkupId(true));
		navigationForm.add(new EcoMDCAjaxButton("fastforward", "Fast Forward", "fast_forward") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target) {
				try {
					// Pages are zero-based, so the last page is one less than the count.
					notice.setCurrentPage(notice.getPageCount() - 1);
					checkButtons();
					target.add(pageable);
					updateInfos(target);
				} catch (Exception e) {
				}
			}
		}.setOutputMarkupId(true));
	}

	public void addBackButtons() {
		navigationForm.add(new EcoMDCAjaxButton("rewind", "Rewind", "fast_rewind") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target) {
				try {
					notice.setCurrentPage(0);
					checkButtons();
					target.add(pageable);
					updateInfos(target);
				} catch (Exception e) {
				}
			}
		}.setOutputMarkupId(true));
		navigationForm.add(new EcoMDCAjaxButton("back", "Back", "keyboard_arrow_left") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target) {
				try {
					notice.setCurrentPage(notice.getCurrentPage() - 1);
					checkButtons();
					target.add(pageable);
					updateInfos(target);
				} catch (Exception e) {
				}
			}
		}.setOutputMarkupId(true));
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		// The navigation form is nested inside the editor, so repainting pageable also repaints
		// the navigation buttons and the page label.
		pageable.add(navigationForm);
		add(pageable);
	}

	private void checkButtons() {

		// For example, on page 0 of three notes forward is enabled (1 < 3) and back is disabled.
		// With an empty list both directions are disabled, the editor is made read-only and delete
		// is hidden.
		if ((notice.getCurrentPage() + 1) >= notice.getPageCount()) {
			navigationForm.get("forward").setEnabled(false);
			navigationForm.get("fastforward").setEnabled(false);
		} else {
			navigationForm.get("forward").setEnabled(true);
			navigationForm.get("fastforward").setEnabled(true);
		}
		if ((notice.getCurrentPage() - 1) < 0) {
			navigationForm.get("back").setEnabled(false);
			navigationForm.get("rewind").setEnabled(false);
		} else {
			navigationForm.get("back").setEnabled(true);
			navigationForm.get("rewind").setEnabled(true);
		}

		if (notice.getPageCount() == 0) {
			pageable.setEditable(false);
			pageable.get("delete").setVisibilityAllowed(false);
		} else {
			pageable.setEditable(true);
			pageable.get("delete").setVisibilityAllowed(true);
		}
		pageable.get("add").setVisibilityAllowed(classifyId != null);
	}

	public String getLabel() {
		StringBuilder sb = new StringBuilder();
		// Shows the page one-based, for example "1 / 3" on the first of three notes; an empty list
		// gives "1 / 0".
		sb.append(String.valueOf(notice.getCurrentPage() + 1));
		sb.append(" / ");
		sb.append(String.valueOf(notice.getPageCount()));
		return sb.toString();
	}

	public void updateNotice(final String classifyId, AjaxRequestTarget target) {
		this.classifyId = classifyId;
		List<EcoDMSNotice> noticeList = new ArrayList<EcoDMSNotice>();
		// With a null id, or when loading fails, the list stays empty, so the panel shows no notes
		// instead of the previous document's.
		if (classifyId != null) {
			this.classifyId = classifyId;
			try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
				noticeList = client.getNotices(classifyId);
			} catch (Exception e) {
			}

		}
		notice.setClassifyDocID(classifyId);
		notice.setItemList(noticeList);
		notice.setCurrentPage(0);

		// Hides save because the reloaded notes replace any unsaved edits.
		pageable.get("save").setVisibilityAllowed(false);

		checkButtons();
		// A null target lets the panel be reset before it is rendered, without an Ajax response.
		if (target != null) {
			target.add(pageable);
		}
	}

}
