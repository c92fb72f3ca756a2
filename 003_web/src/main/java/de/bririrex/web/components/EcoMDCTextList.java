/*
 * A Wicket form component panel that edits the list of strings held in a PropertyModel, showing a
 * label, an add link and, inside a scrollable container, one required text field with a remove
 * link per entry. The model's list (textList) is mirrored by textObjList, a list of
 * position/content pairs that feeds the ListView, and the two must stay aligned by index. Field
 * values reach both lists either on keyup or through updateObjects, which the add and remove links
 * call before changing the lists and re-rendering the container. A newly shown empty field is
 * focused by a script the list view adds when it renders its head.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxFormComponentValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;
import de.bririrex.web.validation.EcoWebDuplicateValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.IEvent;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

public abstract class EcoMDCTextList extends FormComponentPanel<List<String>> implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;


	/**
	 * Stylesheet path rendered as a CSS URL reference in renderHead.
	 */
	private static final String CSS = "static_webcomponents/css/textlist.css";
	
	/**
	 * Resource key looked up in populateItem to get the duplicate-entry message for the validator.
	 */
	private static final String PROP_DUPLICATE_ENTRY = "duplicateEntry";
	
	
	/**
	 * Component ids below must match the wicket:id attributes in this panel's markup.
	 */
	private static final String WEB_LABEL_TEXTLIST = "textListLabel";
	
	private static final String WEB_LISTVIEW_TEXTLIST = "textListFieldView";
	
	private static final String WEB_TEXTFIELD_TEXTLIST = "textListField";

	private static final String WEB_BUTTON_REMOVE_TEXTFIELD = "removeTextListFieldButton";

	private static final String WEB_BUTTON_ADD_TEXTFIELD = "addTextListFieldButton";

	private static final String WEB_CONTAINER_TEXTLIST_SCROLLABLE = "textListScrollableContainer";
	
	
	private String label;

	private ListView<TmpListObj> textListView;
	
	/**
	 * The same list object as the model's, so changes here change the model object directly.
	 */
	private List<String> textList;

	/**
	 * Holds one pair per textList entry whose idx is that entry's position in textList; it is the
	 * ListView's list, and updateIndexes keeps the positions contiguous after a removal.
	 */
	private List<TmpListObj> textObjList;

	private EcoMDCAjaxLink<Void> addTextListFieldButton;

	private WebMarkupContainer textListScrollableContainer;
	
	/**
	 * Set in populateItem for an empty field, then consumed and cleared in the list view's
	 * renderHead.
	 */
	private String objectMarkupIdToFocus;

	/**
	 * Checked by the add and remove links and passed to each text field when the list view
	 * populates its items.
	 */
	private boolean readOnly = false;

	/**
	 * Pairs an entry with its position, so items are matched by idx rather than by content, which
	 * may repeat.
	 */
	private class TmpListObj implements Serializable {

		private static final long serialVersionUID = 1L;

		private Integer idx;
		
		private String content;
		
		public TmpListObj (Integer idx, String content) {
			
			this.setIdx(idx);
			this.setContent(content);
			
		}

		public Integer getIdx() {
			
			return idx;
			
		}

		public void setIdx(Integer idx) {
			
			this.idx = idx;
			
		}

		public String getContent() {
			
			return content;
			
		}

		public void setContent(String content) {
			
			this.content = content;
			
		}

	}
	
	/**
	 * Erzeugt typspezifische Behaviors, die auf das i-te TextField angewandt werden sollen
	 * 
	 * @return Das zu nutzende Behavior, das auf die Textfelder angewendet werden soll (null wenn keine angewandt werden sollen)
	 */
	protected abstract List<Behavior> getBehaviorList();

	public void setReadOnly (boolean readOnly) {
		
		this.setReadOnly(readOnly, null);
		
	}
	
	/**
	 * Without a target only the flag changes and it takes effect at the next render; with one, the
	 * whole panel is re-rendered in the Ajax response.
	 */
	public void setReadOnly (boolean readOnly, AjaxRequestTarget target) {
		
		this.readOnly = readOnly;
		
		if (target !=  null) {
			
			target.add(this);
			
		}
		
	}

	public boolean isReadOnly() {
		
		return readOnly;
		
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		
		super.renderHead(response);

		response.render(CssReferenceHeaderItem.forUrl(CSS));
		
	}
	
	public EcoMDCTextList(String id, String label, PropertyModel<List<String>> model) {
		
		super(id, model);
		
		this.label = label;
		
		this.textList = model.getObject();

		// With no list in the model, a fresh list is stored in the model so adding entries still works.
		if (this.textList == null) {
			
			this.textList = new ArrayList<String>();
			
			model.setObject(this.textList);
			
		}
		this.objectMarkupIdToFocus = null;

		// Must run before initComponents, because the ListView is built over textObjList; for
		// example ["a","b"] gives (0,"a") and (1,"b").
		this.initTextObjList();

		this.initComponents();
		
	}

	private void initTextObjList() {
		
		this.textObjList = new ArrayList<TmpListObj>();
		
		for (int i = 0; i < this.textList.size(); i++) {
			
			this.textObjList.add(new TmpListObj(i, this.textList.get(i)));
			
		}
		
	}

	private void initComponents() {
		
		this.addLabel();
		
		this.addAddButton();
		
		this.addListView();
		
	}

	private void addLabel() {
		
		this.add(new Label(WEB_LABEL_TEXTLIST, Model.of(this.label)));
		
	}

	private void addAddButton() {
		
		this.addTextListFieldButton = new EcoMDCAjaxLink<Void>(WEB_BUTTON_ADD_TEXTFIELD) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {

				super.onClick(target);
				
				// In read-only mode nothing happens beyond super.onClick.
				if (!EcoMDCTextList.this.isReadOnly()) {
					
					// Copies the fields' current values into both lists first, because the
					// re-render rebuilds fields from the stored contents.
					EcoMDCTextList.this.updateObjects();

					EcoMDCTextList.this.textList.add("");
					
					// The new pair's idx is the new last position: a list of two becomes three and
					// the pair gets idx 2.
					EcoMDCTextList.this.textObjList.add(new TmpListObj(EcoMDCTextList.this.textList.size() - 1, ""));

					target.add(EcoMDCTextList.this.textListScrollableContainer);

					// jQuery call that scrolls the container to its bottom over 500 ms so the new
					// field is visible.
					target.appendJavaScript(String.format("$('#%1$s').animate({ scrollTop: $('#%1$s').prop('scrollHeight')},500);", EcoMDCTextList.this.textListScrollableContainer.getMarkupId()));
					
				}
				
			}
			
		};

		this.addTextListFieldButton.setOutputMarkupId(true);
		// A placeholder tag keeps the link addressable by Ajax even when it is hidden.
		this.addTextListFieldButton.setOutputMarkupPlaceholderTag(true);
		
		this.add(this.addTextListFieldButton);
		
	}
	
	
	/**
	 * Walks the list view's items, reads each text field's model value and writes it both into the
	 * item's pair and into textList at that pair's idx.
	 */
	private void updateObjects() {
		
		Iterator<Component> it = this.getListViewIterator();
		
		while (it.hasNext()) {
			
			@SuppressWarnings("unchecked")
			ListItem<TmpListObj> itm = (ListItem<TmpListObj>) it.next();
			
			@SuppressWarnings("unchecked")
			EcoMDCTextfield<String> textField = (EcoMDCTextfield<String>) itm.get(WEB_TEXTFIELD_TEXTLIST);
			
			TmpListObj obj = itm.getModelObject();
			
			String newContent = textField.getModelObject();
			obj.setContent(newContent);

			this.textList.set(obj.getIdx(), newContent);
			
		}
		
	}

	private void addListView () {
		
		this.textListScrollableContainer = new WebMarkupContainer(WEB_CONTAINER_TEXTLIST_SCROLLABLE);
		
		this.textListScrollableContainer.setOutputMarkupId(true);
		
		this.textListView = new ListView<TmpListObj> (WEB_LISTVIEW_TEXTLIST, this.textObjList) {

			private static final long serialVersionUID = 1L;

            @Override
            public void renderHead(IHeaderResponse response) {
                super.renderHead(response);

                // The focus script is emitted once and then cleared, so later renders do not move
                // the focus again.
                if (EcoMDCTextList.this.objectMarkupIdToFocus != null) {
    				response.render(OnDomReadyHeaderItem.forScript(String.format("document.getElementById('%s').focus();", EcoMDCTextList.this.objectMarkupIdToFocus)));
    				
    				EcoMDCTextList.this.objectMarkupIdToFocus = null;
	    			
                }

                
            }

			@Override
			protected void populateItem(ListItem<TmpListObj> item) {
				
				final TmpListObj textObj = item.getModelObject();
				
				// The field's model is a separate Model holding the content, not bound to textObj,
				// so edits reach the lists only through the keyup behavior or updateObjects.
				final EcoMDCTextfield<String> textField = new EcoMDCTextfield<String>(WEB_TEXTFIELD_TEXTLIST, "", Model.of(textObj.getContent()));
				
				textField.setOutputMarkupId(true);
				textField.setOutputMarkupPlaceholderTag(true);
				
				textField.add(new EcoWebAjaxFormComponentValidatorBehavior());
				
				// Snapshot of the other entries for the duplicate check; remove drops only the
				// first equal string, so for ["a","b","a"] the item "a" is checked against
				// ["b","a"].
				List<String> tmpTextList = new ArrayList<String>();
				
				tmpTextList.addAll(EcoMDCTextList.this.textList);
				
				tmpTextList.remove(textObj.getContent());
				
				textField.add (new EcoWebAjaxFormComponentValidatorBehavior("keyup") {
					
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Component component, IEvent<?> event) {

						super.onEvent(component, event);
						
						// Writes back only if some pair still has this item's idx; since indexes
						// are contiguous, this keeps textList.set within the list's bounds.
						boolean isStillInList = false;
						
						for (TmpListObj tmpObj : EcoMDCTextList.this.textObjList) {

							if (tmpObj.getIdx().intValue() == textObj.getIdx().intValue()) {
								
								isStillInList = true;
								
								break;
								
							}
							
						}
						
						if (isStillInList) {
							
							String newContent = textField.getModelObject();
							
							textObj.setContent(newContent);
							
							EcoMDCTextList.this.textList.set(textObj.getIdx(), newContent);
							
						}
						
					}
					
				});
				
				textField.add(new EcoWebDuplicateValidator(tmpTextList, this.getString(PROP_DUPLICATE_ENTRY), true));

                if (EcoMDCTextList.this.getBehaviorList() != null) {
                	
                	for (Behavior b : EcoMDCTextList.this.getBehaviorList()) {
                		
                		textField.add(b);
                		
                	}
                
                }
                
                // Required, so an empty entry fails validation.
                textField.setRequired(true);
                // Fields copy the panel's enabled and read-only state at populate time.
                textField.setEnabled(EcoMDCTextList.this.isEnabled());
                textField.setReadOnly(EcoMDCTextList.this.isReadOnly());
                
				item.add(textField);
				
				final EcoMDCAjaxLink<Void> deleteTextFieldButton = new EcoMDCAjaxLink<Void>(WEB_BUTTON_REMOVE_TEXTFIELD) {
					
					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {
						
						super.onClick(target);
						
						if (!EcoMDCTextList.this.isReadOnly()) {
							
							EcoMDCTextList.this.updateObjects();
							
							TmpListObj txtObjToRemove = null;

							// idx is unique among the pairs, so the first match is the entry to
							// remove.
							for (TmpListObj itTxtObj : EcoMDCTextList.this.textObjList) {

								if (itTxtObj.getIdx().intValue() == textObj.getIdx().intValue()) {
									
									txtObjToRemove = itTxtObj;
									
									break;
									
								}
								
							}
							
							EcoMDCTextList.this.textObjList.remove(txtObjToRemove);
							
							// intValue makes this List.remove(int), removing by position rather
							// than by matching an Integer object.
							EcoMDCTextList.this.textList.remove(txtObjToRemove.getIdx().intValue());
							
							// Shifts the indexes of later pairs down by one: removing idx 1 from
							// 0,1,2 leaves 0,2, which becomes 0,1.
							EcoMDCTextList.this.updateIndexes(txtObjToRemove.getIdx());
							
							target.add(EcoMDCTextList.this.textListScrollableContainer);
							
						}
						
					}
					
				};
				
		        // An empty entry, such as one just added, is marked for focus; if several are
		        // empty, the last one populated wins.
		        if ("".equals(textObj.getContent())) {
		        	
					EcoMDCTextList.this.objectMarkupIdToFocus = textField.getMarkupId();
	
		        }
				
				
				deleteTextFieldButton.setOutputMarkupId(true);
				item.add(deleteTextFieldButton);
				
			}
			
		};
		
		this.textListScrollableContainer.add(this.textListView);
		
		this.add(textListScrollableContainer);
		
	}

	private void updateIndexes(int removedIdx) {
		
		for (TmpListObj obj : this.textObjList) {

			if (obj.getIdx() > removedIdx) {
				
				obj.setIdx(obj.getIdx() - 1);
				
			}
			
		}
		
	}

	
	/**
	 * Returns the list view's children, which are the ListItems that updateObjects casts and
	 * reads.
	 */
	public Iterator<Component> getListViewIterator() {
		
		return this.textListView.iterator();
		
	}

}
