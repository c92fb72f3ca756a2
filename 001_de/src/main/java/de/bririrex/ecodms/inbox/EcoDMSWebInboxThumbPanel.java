/*
 * Renders a strip of page thumbnails for one document and forwards page selection, rotation and
 * deletion to a subclass through the abstract pageChanged, doRotatePage and doDeletePage
 * callbacks. setPage supplies the document thumbnail, which gives the file name and page count.
 * onInitialize builds a data provider that creates one PageThumbnail per page, each with an image
 * fetched from the session connection when the browser requests it. After rotation or deletion,
 * selection, renumbering and removal are mostly applied in the browser through appended jQuery
 * rather than by re-rendering the whole view.
 */
package de.bririrex.ecodms.inbox;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCAjaxLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.ajax.markup.html.AjaxLazyLoadPanel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.ReuseIfModelsEqualStrategy;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.DynamicImageResource;

public abstract class EcoDMSWebInboxThumbPanel extends Panel{
	public abstract void pageChanged(int page, AjaxRequestTarget target);
	private static final long serialVersionUID = 1L;
	/**
	 * Read by the provider's iterator and size, so setPage must be called before the view first
	 * renders.
	 */
	private EcoDMSWebInboxOverviewPanel.Thumbnail mainThumb = null;
	public EcoDMSWebInboxThumbPanel(String id) {
		super(id);
		
	}
	public void setPage(EcoDMSWebInboxOverviewPanel.Thumbnail thumb) {
		this.mainThumb = thumb;
	}
	
	
	@Override
	protected void onInitialize() {
		super.onInitialize();
		
		// Produces page models on demand; detach has nothing to release because no state is held
		// beyond mainThumb.
		IDataProvider<PageThumbnail> provider  = new IDataProvider<PageThumbnail>() {

			private static final long serialVersionUID = 1L;

			@Override
			public void detach() {
				
			}

			@Override
		    public Iterator<? extends PageThumbnail> iterator(long first, long count) {
		        List<PageThumbnail> list = new ArrayList<>();

		        for (long i = 0; i < count; i++) {
		            PageThumbnail pageThumb = new PageThumbnail();
		            // thumbnail pages are 1-based, the preview client is 0-based
		            pageThumb.setPage((int)(first+i+1));
		            pageThumb.setFileName(mainThumb.getFileName());
		            // The image resource captures pageThumb, so a later renumbering of the page
		            // also changes which page is fetched.
		            pageThumb.setImg(new DynamicImageResource() {
		    			private static final long serialVersionUID = 1L;

		    			@Override
		    			protected byte[] getImageData(Attributes attributes) {
		    				// A connection is opened for each image request and closed by
		    				// try-with-resources; any exception yields null image data.
		    				try(EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();){
		    					return client.getPreviewClient().getThumbNail(mainThumb.getFileName(), pageThumb.getPage() - 1, 0.5f);
		    				}catch (Exception e) {
		    					return null;
		    				}
		    				
		    			}
		    		});
		            list.add(pageThumb);
		        }

		        return list.iterator();
		    }

			@Override
			public long size() {
				// The total comes from mainThumb, not from the items, so deletions shown here do
				// not change it.
				return mainThumb.getTotalPages();
			}

			@Override
			public IModel<PageThumbnail> model(PageThumbnail object) {
				return Model.of(object);
			}

		};
		WebMarkupContainer ecoThumbContainer = new WebMarkupContainer("eco-inbox-thumb-container");
		ecoThumbContainer.setOutputMarkupId(true);
		ecoThumbContainer.setOutputMarkupPlaceholderTag(true);
		DataView<PageThumbnail> thumbs = new DataView<PageThumbnail>("eco-inbox-thumb", provider) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void populateItem(Item<PageThumbnail> item) {
				item.setOutputMarkupId(true);
				item.setOutputMarkupPlaceholderTag(true);
				// Marks the first page as selected on initial render; later selection changes go
				// through setCurrentPage.
				if(item.getModelObject().getPage() == 1) {
					item.add(AttributeModifier.append("class", "eco-inbox-thumb-selected"));
				}
				// The class suffix is the 0-based page, recomputed from the model whenever the
				// item renders, so page 3 gets eco-inbox-thumb-page-2.
				item.add(AttributeModifier.append("class", new IModel<String>() {
					private static final long serialVersionUID = 1L;
					@Override
					public void detach() {
					}

					@Override
					public String getObject() {
						return "eco-inbox-thumb-page-" +(item.getModelObject().getPage()-1);
					}

					@Override
					public void setObject(String object) {
						
					}

				}));
				item.add(new Label("eco-inbox-thumb-page", item.getModelObject().getPage()).setOutputMarkupId(true));
				// The image component is created in a follow-up Ajax request, so the strip renders
				// before any thumbnail is fetched.
				item.add(new AjaxLazyLoadPanel<Component>("eco-inbox-thumb-img") {
					private static final long serialVersionUID = 1L;
					@Override
					public Component getLazyLoadComponent(String markupId) {
						return new EcoDMSLazyImage(markupId, item.getModelObject().getImg());
					}
				});
				// Clicking anywhere on the item reports its 1-based page to the subclass.
				item.add(new AjaxEventBehavior("click") {
					private static final long serialVersionUID = 1L;
					@Override
					protected void onEvent(AjaxRequestTarget target) {
						pageChanged(item.getModelObject().getPage(), target);
					}
				});
				item.add(new EcoMDCAjaxLink<Void>("eco-inbox-rotate-right") {
					private static final long serialVersionUID = 1L;
					@Override
					public void onClick(AjaxRequestTarget target) {
						super.onClick(target);
						// The page passed to doRotatePage is 0-based; the item is then re-rendered
						// and clicked by script so the rotated page is selected again.
						doRotatePage(item.getModelObject().getFilename(), item.getModelObject().getPage()-1, 90, target);
						target.add(item);
						target.appendJavaScript(String.format("$('#%1$s').click();", item.getMarkupId()));
					}
				});
				
				item.add(new EcoMDCAjaxLink<Void>("eco-inbox-rotate-left") {
					private static final long serialVersionUID = 1L;
					@Override
					public void onClick(AjaxRequestTarget target) {
						super.onClick(target);
						doRotatePage(item.getModelObject().getFilename(), item.getModelObject().getPage()-1, -90, target);
						target.add(item);
						target.appendJavaScript(String.format("$('#%1$s').click();", item.getMarkupId()));
					}
				});
				
				
				item.add(new EcoMDCAjaxLink<Void>("eco-inbox-rotate-180") {
					private static final long serialVersionUID = 1L;
					@Override
					public void onClick(AjaxRequestTarget target) {
						super.onClick(target);
						doRotatePage(item.getModelObject().getFilename(), item.getModelObject().getPage()-1, 180, target);
						target.add(item);
						target.appendJavaScript(String.format("$('#%1$s').click();", item.getMarkupId()));
					}
				});
				
				
				item.add(new EcoMDCAjaxLink<Void>("eco-inbox-delete-page") {
					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {
						super.onClick(target);
						// The subclass deletes the page first; the loop below then updates only
						// the items already on screen.
						doDeletePage(item.getModelObject().getFilename(), item.getModelObject().getPage()-1, target);
						Iterator<Item<PageThumbnail>> itemIt = getItems();
						Item<PageThumbnail> nextItem = null;
						int page = item.getModelObject().getPage();
						// The document's page count minus the deleted page.
						int totalPages = mainThumb.getTotalPages() - 1;
						// renumber the following thumbnails and drop the deleted one
						while(itemIt.hasNext()) {
							Item<PageThumbnail> thumb = itemIt.next();
							PageThumbnail thumbM = thumb.getModelObject();
							if(thumbM.getPage() > page) {
								if(nextItem == null) nextItem = thumb;
								thumbM.setPage(thumbM.getPage() - 1);
								// The label is replaced and sent alone; the item itself is not
								// re-rendered, so its class must be updated by script.
								thumb.addOrReplace(new Label("eco-inbox-thumb-page", thumbM.getPage()));
								target.add(thumb.get("eco-inbox-thumb-page"));
								// The old class equals the new 1-based page; for example, after
								// deleting page 1, page 3 becomes page 2, drops class
								// eco-inbox-thumb-page-2 and gains eco-inbox-thumb-page-1.
								target.appendJavaScript(String.format("$('#%1$s').removeClass('eco-inbox-thumb-page-%2$s');",thumb.getMarkupId(), thumbM.getPage()));
								target.appendJavaScript(String.format("$('#%1$s').addClass('eco-inbox-thumb-page-%2$s');",thumb.getMarkupId(), thumbM.getPage()-1));
							}else if(thumbM.getPage() == page) {
								// Hidden and removed on the server, and removed from the page by
								// script because no re-render covers it.
								thumb.setVisibilityAllowed(false);
								thumb.remove();
								target.appendJavaScript(String.format("$('#%1$s').remove();", thumb.getMarkupId()));
							}
							// When this count is below one, the delete link of every item the loop
							// visits is hidden.
							if(totalPages < 1) {
								thumb.get("eco-inbox-delete-page").setVisibilityAllowed(false);
								target.add(thumb.get("eco-inbox-delete-page"));
							}
							
						}
						// If no later page existed, such as when the last page was deleted, the
						// first item is selected instead.
						if(nextItem == null) nextItem = getItems().next();
						target.appendJavaScript(String.format("$('#%1$s').click();", nextItem.getMarkupId()));
					}
				}.setVisible(provider.size()>1));
			}
		};
		thumbs.setOutputMarkupId(true);
		thumbs.setOutputMarkupPlaceholderTag(true);
		// Items are reused only when the models are equal. PageThumbnail keeps Object identity, and
		// iterator builds new instances on every call.
		thumbs.setItemReuseStrategy(ReuseIfModelsEqualStrategy.getInstance());
		ecoThumbContainer.add(thumbs);
		add(ecoThumbContainer);
	}
	public abstract void doDeletePage(String fileName, int page, AjaxRequestTarget target);
	public abstract void doRotatePage(String fileName, int page, int degrees, AjaxRequestTarget target);
	/**
	 * Expects the 0-based page used in the class suffix; page 0 highlights and scrolls to the
	 * first thumbnail.
	 */
	public void setCurrentPage(AjaxRequestTarget target, int page) {
		target.appendJavaScript("$('.eco-inbox-thumb').removeClass('eco-inbox-thumb-selected');");
		target.appendJavaScript(String.format("$('.eco-inbox-thumb-page-%1$s').addClass('eco-inbox-thumb-selected');",page));
		target.appendJavaScript(String.format("$('.eco-inbox-thumb-page-%1$s').addClass('eco-inbox-thumb-selected');",page));
		target.appendJavaScript(String.format("document.getElementById($('.eco-inbox-thumb-page-%1$s').attr('id')).scrollIntoView();",page));
	}
	/**
	 * Carries a 1-based page, the file name and an image resource; no equals is defined, so each
	 * instance equals only itself.
	 */
	protected class PageThumbnail implements Serializable{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Stays -1 until the provider sets it.
		 */
		private int page = -1;
		private DynamicImageResource img = null;
		private String fileName = null;
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public DynamicImageResource getImg() {
			return img;
		}
		public void setImg(DynamicImageResource img) {
			this.img = img;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getFilename() {
			return fileName;
		}
	}
}
