/*
 * Shows the inbox files as a grid of thumbnails that grows as the user scrolls, with a selection
 * mode and a per-item delete. onInitialize adds the confirm dialog and the empty label, then
 * loadOverView asks the preview client for the file names, wraps each in a Thumbnail model and
 * feeds them through an in-memory data provider to the quick view. Each populate call builds one
 * row: a page-count label, a checkbox bound to the Thumbnail's checked flag, a lazily loaded image
 * with click and long-press handling, and a delete link. Every built row is also registered in the
 * shared items list, which the selection counters and setSelectionMode walk. Subclasses supply the
 * reactions to selection changes, thumbnail clicks and reloads.
 */
package de.bririrex.ecodms.inbox;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.behavior.EcoMDCLongClickBehavior;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCCheckBox;
import de.bririrex.web.components.EcoMDCConfirmDialogYesNo;
import de.bririrex.web.components.EcoMDCDialogCallbackHandler;
import de.bririrex.web.components.EcoMDCQuickReuseIfModelsEqualStrategy;
import de.bririrex.web.components.EcoMDCQuickView;
import de.bririrex.web.components.EcoWebAjaxComponentScrollEventBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxChannel;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.extensions.ajax.markup.html.AjaxLazyLoadPanel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.handler.resource.ResourceReferenceRequestHandler;
import org.apache.wicket.request.resource.DynamicImageResource;
import org.apache.wicket.request.resource.IResource;

public abstract class EcoDMSWebInboxOverviewPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Row model for one inbox file; totalPages stays 0 until populate reads it from the preview
	 * client.
	 */
	public class Thumbnail implements Serializable {

		private static final long serialVersionUID = 1L;
		private String fileName;
		private int totalPages;
		/**
		 * The checkbox receives this same MutableBoolean as its model in populate, so toggling the
		 * box and the click handlers both change this object in place.
		 */
		private MutableBoolean checked = new MutableBoolean(false);

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		public MutableBoolean getChecked() {
			return checked;
		}

		public void setChecked(MutableBoolean checked) {
			this.checked = checked;
		}

	}

	private EcoMDCConfirmDialogYesNo yesNoDialog;
	/**
	 * Read by populate to decide whether new checkboxes start hidden, and by the image click
	 * handler to choose between toggling and opening; onConfigure resets it to false.
	 */
	private boolean selectionMode = false;
	/**
	 * Holds the items currently in the view. Items no longer attached are dropped in
	 * onBeforeRender and new ones are added by populate.
	 */
	private List<Item<Thumbnail>> items = new ArrayList<>();
	private Label emptyLabel;

	public List<Item<Thumbnail>> getItems() {
		return items;
	}

	public EcoDMSWebInboxOverviewPanel(String id) {
		super(id);
	}

	@Override
	protected void onInitialize() {
		// emptyLabel must exist before loadOverView runs, because loadOverView sets its visibility.
		addDialogs();
		addEmptyLabel();
		loadOverView();
		super.onInitialize();
	}

	/**
	 * Counts entries of the shared items list whose checked flag is set; for example five rows
	 * with two ticked give 2.
	 */
	public int getSelectedItemsCount() {
		int i = 0;
		for (Item<Thumbnail> item : items) {
			if (item.getModelObject().getChecked().booleanValue()) {
				i++;
			}
		}
		return i;
	}

	/**
	 * The placeholder tag lets the label be hidden on first render and still be replaced later
	 * through Ajax.
	 */
	private void addEmptyLabel() {
		emptyLabel = new Label("eco-inbox-empty", getString("emptyInbox"));
		emptyLabel.setOutputMarkupId(true);
		emptyLabel.setOutputMarkupPlaceholderTag(true);
		add(emptyLabel);
	}

	/**
	 * Returns the Item wrappers rather than the Thumbnails, so callers can reach each row's child
	 * components as well as its model.
	 */
	public List<Item<Thumbnail>> getSelectedItems() {
		List<Item<Thumbnail>> selItems = new ArrayList<>();
		for (Item<Thumbnail> item : items) {
			if (item.getModelObject().getChecked().booleanValue()) {
				selItems.add(item);
			}
		}
		return selItems;
	}

	private void addDialogs() {
		yesNoDialog = new EcoMDCConfirmDialogYesNo("eco-overview-yesNoDialog");
		add(yesNoDialog);
	}

	public abstract void selectionMode(boolean on, int selectedCount, AjaxRequestTarget target);

	public abstract void thumbClicked(Item<Thumbnail> aThumbnail, AjaxRequestTarget target);

	public abstract void reloadDocuments(AjaxRequestTarget target);

	/**
	 * The subclass is told first, with the current selected count, and then each row is updated
	 * and added to the target for re-rendering.
	 */
	public void setSelectionMode(boolean on, AjaxRequestTarget target) {
		selectionMode = on;
		selectionMode(on, getSelectedItemsCount(), target);
		if (selectionMode) {
			// On entering selection mode the checkboxes are revealed only in the browser with a
			// 200 ms jQuery animation, while each delete link is hidden on the server so it cannot
			// be used during selection.
			target.appendJavaScript(
					"$( '.eco-inbox-checkbox' ).each(function( index ) { $( this ).show(200); });");
			for (Item<Thumbnail> thumb : items) {
				Component cancel = thumb.get("eco-inbox-img-cancel");
				cancel.setVisibilityAllowed(false);
				target.add(cancel);
			}
		} else {
			for (Item<Thumbnail> thumb : items) {
				// Leaving selection mode clears every checked flag, so a later
				// getSelectedItemsCount returns 0.
				thumb.getModelObject().getChecked().setValue(false);
				EcoMDCCheckBox box = (EcoMDCCheckBox) thumb.get("eco-inbox-img-checkbox");
				box.setHidden(true);
				Component cancel = thumb.get("eco-inbox-img-cancel");
				cancel.setVisibilityAllowed(true);

				target.add(cancel);
				target.add(box);
			}
		}
	}

	@Override
	protected void onConfigure() {
		// Runs before each render, so a full re-render of the panel always starts outside
		// selection mode and new rows get hidden checkboxes.
		selectionMode = false;
		super.onConfigure();
	}

	@Override
	protected void onBeforeRender() {
		// Items no longer attached to the view are dropped; reused items stay and new ones are
		// added by populate.
		items.removeIf(item -> item.getParent() == null);
		super.onBeforeRender();
	}

	private void loadOverView() {

		// Start and end markers are passed to the quick view; their placeholder tags keep them in
		// the markup so rows can be inserted between them.
		WebMarkupContainer start = new WebMarkupContainer("liststart");
		WebMarkupContainer end = new WebMarkupContainer("listend");
		start.setOutputMarkupPlaceholderTag(true);
		end.setOutputMarkupPlaceholderTag(true);
		WebMarkupContainer parent = new WebMarkupContainer("rows");
		parent.add(start);
		parent.add(end);
		parent.setOutputMarkupPlaceholderTag(true);
		parent.setOutputMarkupId(true);

		List<IModel<Thumbnail>> thumbs = new ArrayList<>();

		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			EcoPreviewClient pClient = client.getPreviewClient();
			List<String> fileNames = pClient.getFileNames();
			// The empty label may show only when the preview client returns no names; if the call
			// throws, thumbs stays empty and the label keeps its default visibility.
			emptyLabel.setVisibilityAllowed(fileNames.size() > 0 ? false : true);
			for (String file : fileNames) {
				Thumbnail thumb = new Thumbnail();
				thumb.setFileName(file);
				thumbs.add(Model.of(thumb));
			}
		} catch (Exception e) {

		}

		EcoMDCQuickView<Thumbnail> refreshView = new EcoMDCQuickView<Thumbnail>("eco-inbox-li-overview",
				new IDataProvider<Thumbnail>() {

					private static final long serialVersionUID = 1L;

					@Override
					public Iterator<? extends Thumbnail> iterator(long first, long count) {
						List<Thumbnail> result = new ArrayList<>();
						int i = 0;
						for (IModel<Thumbnail> thumb : thumbs) {
							if (i >= first) {
								result.add(thumb.getObject());
							}
							if (result.size() == count) {
								break;
							}
							i++;
						}
						return result.iterator();
					}

					@Override
					public long size() {
						return thumbs.size();
					}

					@Override
					public IModel<Thumbnail> model(Thumbnail object) {
						return Model.of(object);
					}

					@Override
					public void detach() {

					}
				}, new EcoMDCQuickReuseIfModelsEqualStrategy(), 20, start, end) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populate(Item<Thumbnail> item) {
				item.setOutputMarkupId(true);
				item.setOutputMarkupPlaceholderTag(true);
				// Registering the row here is what makes it visible to the selection counters and
				// to setSelectionMode.
				EcoDMSWebInboxOverviewPanel.this.items.add(item);
				// Each item opens its own connection to read its page count. If this fails, the
				// label shows the default count.
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					EcoPreviewClient pClient = client.getPreviewClient();
					item.getModelObject()
							.setTotalPages(pClient.getPageCount(item.getModelObject().getFileName()));
				} catch (Exception e) {
				}
				item.add(new Label("eco-inbox-img-pagecount",
						String.valueOf(item.getModelObject().getTotalPages())));
				EcoMDCCheckBox box = new EcoMDCCheckBox("eco-inbox-img-checkbox",
						item.getModelObject().getChecked()) {

					private static final long serialVersionUID = 1L;

					@Override
					public void valueChanged(boolean value, AjaxRequestTarget target) {
						// Only the subclass hook is called here, with the count taken from the
						// shared list; the selectionMode field itself is not changed by a checkbox
						// tick.
						EcoDMSWebInboxOverviewPanel.this.selectionMode(true, getSelectedItemsCount(), target);
						super.valueChanged(value, target);
					}
				};
				box.setOutputMarkupId(true);
				box.setOutputMarkupPlaceholderTag(true);
				// Rows added by scrolling while selection mode is on show their checkbox right
				// away.
				box.setHidden(!selectionMode);
				item.add(box);
				AjaxLazyLoadPanel<Component> img;
				item.add(img = new AjaxLazyLoadPanel<Component>("eco-inbox-img-overview-lazy") {

					private static final long serialVersionUID = 1L;

					@Override
					public Component getLazyLoadComponent(String markupId) {
						/* Direct image reference */
						DynamicImageResource img = new DynamicImageResource() {

							private static final long serialVersionUID = 1L;

							@Override
							protected byte[] getImageData(IResource.Attributes attributes) {
								try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
									EcoPreviewClient pClient = client.getPreviewClient();
									return pClient.getThumbNail(item.getModelObject().getFileName(), 0);
								} catch (Exception e) {
								}

								return null;
							}
						};
						EcoDMSLazyImage img2 = new EcoDMSLazyImage(markupId, img);
						img2.setOutputMarkupId(true);
						img2.setOutputMarkupPlaceholderTag(true);
						return img2;
					}

					@Override
					public Component getLoadingComponent(String markupId) {
						// While the image loads, Wicket's standard Ajax indicator is shown;
						// escaping is turned off so the HTML string is rendered as markup.
						IRequestHandler handler = new ResourceReferenceRequestHandler(
								AbstractDefaultAjaxBehavior.INDICATOR);
						return new Label(markupId,
								"<div class=\"eco-image-indicator\"><img alt=\"Loading...\" src=\""
										+ RequestCycle.get().urlFor(handler) + "\"/></div>")
												.setEscapeModelStrings(false);
					}

					@Override
					protected void onInitialize() {

						super.onInitialize();
					}
				});
				img.setOutputMarkupId(true);
				img.setOutputMarkupPlaceholderTag(true);

				img.add(new EcoMDCLongClickBehavior() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onLongPress(AjaxRequestTarget target) {
						item.getModelObject().getChecked().setValue(
								!item.getModelObject().getChecked().booleanValue());
						target.add(box);
						setSelectionMode(true, target);
					}

					@Override
					public void onClick(AjaxRequestTarget target) {
						// In selection mode a click toggles this row and unhides its box;
						// otherwise the click is handed to thumbClicked.
						if (selectionMode) {
							item.getModelObject().getChecked().setValue(
									!item.getModelObject().getChecked().booleanValue());
							box.setHidden(false);
							selectionMode(true, getSelectedItemsCount(), target);
							target.add(box);
						} else {
							thumbClicked(item, target);
						}
					}

					@Override
					protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
						super.updateAjaxAttributes(attributes);
						// All thumbnail clicks share the ACTIVE channel "blocking-bimg", so Wicket
						// drops further clicks while one request on that channel is still running.
						attributes
								.setChannel(new AjaxChannel("blocking-bimg", AjaxChannel.Type.ACTIVE));
					}
				});

				// The delete link asks for confirmation in the shared dialog and shows this file's
				// first-page thumbnail in it.
				item.add(new EcoMDCAjaxLink<Void>("eco-inbox-img-cancel") {

					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {

						DynamicImageResource img = new DynamicImageResource() {

							private static final long serialVersionUID = 1L;

							@Override
							protected byte[] getImageData(IResource.Attributes attributes) {
								try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
									EcoPreviewClient pClient = client.getPreviewClient();
									return pClient.getThumbNail(item.getModelObject().getFileName(), 0);
								} catch (Exception e) {
								}

								return null;
							}
						};

						// The one dialog instance is reused by every row; its label, text and
						// handler are replaced on each click, so confirming always acts on the row
						// clicked last.
						yesNoDialog.setLabel(getString("hrDelete"), target);
						yesNoDialog.setTextComponent(
								new EcoDMSWebInboxDeletePanel("dialogText", img), target);
						yesNoDialog.setCallbackHandler(new EcoMDCDialogCallbackHandler() {

							private static final long serialVersionUID = 1L;

							@Override
							public void onConfirm(AjaxRequestTarget target) {
								// After a successful delete the items list is emptied so the
								// reload can refill it through populate; if deleteFile throws, the
								// list is kept and no reload happens.
								try (EcoDMSWicketClient client = EcoDMSWebSession.get()
										.getConnection()) {
									EcoPreviewClient pClient = client.getPreviewClient();
									pClient.deleteFile(item.getModelObject().getFileName());
									EcoDMSWebInboxOverviewPanel.this.items.clear();
									/* Do reload */
									reloadDocuments(target);
								} catch (Exception e) {
								}
							}

							@Override
							public void onCancel(AjaxRequestTarget target) {

							}

						});
						yesNoDialog.show(target);

						super.onClick(target);
					}
				}.setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true));
			}
		};

		parent.add(refreshView);

		add(parent);

		// Each scroll event asks the quick view to add the next page of rows, which in turn runs
		// populate for each new row.
		add(new EcoWebAjaxComponentScrollEventBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onScroll(AjaxRequestTarget target) {
				addItemsForNextPage(refreshView);
			}

		});
	}

}
