/*
 * Renders one form field per classification value of a document row as a Wicket ListView, picking
 * the component from the value's type: select, switch, folder picker, number, date or text. Edits
 * go back into the row's value objects and are reported through the abstract classifyChanged
 * callback. Choosing a document type reloads the per-type hidden, mandatory and position settings
 * and re-sorts the list. A server connection is held only from onBeforeRender to onAfterRender so
 * folder nodes can be read while items are populated, and getRow rebuilds a fresh row from the
 * rendered components.
 */
package de.bririrex.ecodms.web.classify;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSFieldOptions;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.filter.EcoDMSFolderFilter;
import de.bririrex.web.components.EcoMDCDateTimePicker;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCNode;
import de.bririrex.web.components.EcoMDCNodeData;
import de.bririrex.web.components.EcoMDCNumberField;
import de.bririrex.web.components.EcoMDCSelect;
import de.bririrex.web.components.EcoMDCSelectItem;
import de.bririrex.web.components.EcoMDCSwitch;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoMDCTableValue;
import de.bririrex.web.components.EcoMDCTextArea;
import de.bririrex.web.components.EcoMDCTextfield;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

public abstract class EcoInfoListView extends ListView<EcoMDCTableValue> {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by a serialized deep copy in setRow, so edits made through the fields change this
	 * copy and not the row the caller passed in.
	 */
	private EcoMDCTableRow row;
    private final EcoMDCDialog folderDialog;
	/**
	 * Valid only between onBeforeRender and onAfterRender; it is null outside that window or when
	 * opening the connection failed.
	 */
	private transient EcoDMSWicketClient client = null;
	/**
	 * Set while populating the value with id "defdate"; together with statusSelect it lets the
	 * status select and the defdate picker update each other.
	 */
	private transient EcoMDCDateTimePicker defDateTdp;
	private transient EcoMDCSelect<EcoMDCSelectItem> statusSelect;
	/**
	 * In trash mode every field is disabled and text fields get no keyup updates.
	 */
	private boolean trashMode = false;

	public EcoInfoListView(final String id, final EcoMDCTableRow iRow, EcoMDCDialog iFolderDialog) {
		super(id);
		this.row = iRow;
		this.folderDialog = iFolderDialog;
		// Type infos are applied here so the list is already set and sorted before the first
		// render.
		updateDocumentTypeInfos();
	}

	public abstract void classifyChanged(AjaxRequestTarget iTarget, boolean documentTypeChanged);

	/**
	 * Used for every change except a document type change, which calls the two-argument form with
	 * true.
	 */
	private void classifyChanged(AjaxRequestTarget iTarget) {
		classifyChanged(iTarget, false);
	}
	
	/**
	 * Reads the key of the "docart" value and fetches that document type's field options. Values
	 * with options take hidden, mandatory and position from them. Others become visible and
	 * optional, with their index in the unsorted list as position, so the third such value gets
	 * position 2. If the fetch throws, the map is empty and every value falls back this way.
	 * Without a "docart" value the settings stay as they are.
	 */
	private void updateDocumentTypeInfos() {
		List<EcoMDCTableValue> list = this.row.getList();
		String docart = null;
		for(EcoMDCTableValue value : list) {
			if(value.getId().equals("docart")) {
				docart = value.getKey();
				break;
			}
		}
		
		if(docart != null) {
			Map<String, EcoDMSFieldOptions> doctypeinfo;
			// Try-with-resources closes this short-lived connection whether or not the fetch
			// succeeds.
			try(EcoDMSWicketClient connection = EcoDMSWebSession.get().getConnection()) {
				doctypeinfo = connection.getDocumentTypeInfos(docart);
			} catch (Exception e) {
				doctypeinfo = new HashMap<String, EcoDMSFieldOptions>();
			}
			
			int i = 0;
			for(EcoMDCTableValue val : list) {
				EcoDMSFieldOptions options = doctypeinfo.get(val.getId());
				if(options != null) {
					val.setVisible(!options.isHidden());
					val.setMandatory(options.isMandatory());
					val.setPosition(options.getPosition());
				} else {
					val.setVisible(true);
					val.setMandatory(false);
					val.setPosition(i);
				}
				i++;
			}
		}
			
		// Runs even when no document type was found, so the displayed list always follows the
		// row's sorted order.
		setList(this.row.getSortedList());
	}

	public void setRow(EcoMDCTableRow row, boolean iTrashMode) {
		this.trashMode = iTrashMode;
		// The cloned row gets its type infos applied again, which also resets the list shown by
		// this view.
		this.row = (EcoMDCTableRow) SerializationUtils.clone(row);
		updateDocumentTypeInfos();
	}

	@Override
	protected void onBeforeRender() {
		 try {
             // Opened on each render because populateItem needs it to read folder nodes; a failure
             // leaves it null.
             client = EcoDMSWebSession.get().getConnection();
         } catch (Exception e) {
             client = null;
 		}
		super.onBeforeRender();
	}
	
	@Override
	protected void onAfterRender() {
		// Closes the connection from onBeforeRender and clears it, so no connection outlives a
		// render.
		if(client != null) {
			client.close();
			client = null;
		}
		super.onAfterRender();
	}

	@Override
	protected void populateItem(final ListItem<EcoMDCTableValue> item) {

		try {
	        // Trash mode disables every field; otherwise the row's read-only flag decides.
	        boolean enabled = true;
	        if(this.trashMode) {
	            enabled = false;
	        }
	        else {
	        	enabled = !row.isReadOnly();
	        }

			if (item.getModelObject().getType() == EcoMDCTableValue.Type.COMBO) {
				EcoMDCSelect<EcoMDCSelectItem> select = new EcoMDCSelect<EcoMDCSelectItem>("eco-info-value", item.getModelObject().getName(),
						item.getModelObject().getListData(), item.getModelObject().getSelectedIndex()) {
					private static final long serialVersionUID = 1L;

					@Override
					public void indexChanged(final int iNewIndex, final AjaxRequestTarget iTarget) {
						final EcoMDCTableValue value = item.getModelObject();
						
						// The new type is also written to the "docart" entry of the row's own
						// list, because updateDocumentTypeInfos reads the key from that list and
						// not from the item.
						if (value.getId().compareTo("docart") == 0) {
							value.setKey(getSelectedItem().getId());
							value.setValue(getSelectedItem().getValue());
							for(EcoMDCTableValue val : EcoInfoListView.this.row.getList()) {
								if(val.getId().compareTo("docart") == 0) {
									val.setKey(getSelectedItem().getId());
									val.setValue(getSelectedItem().getValue());
									break;
								}
							}
							updateDocumentTypeInfos();
							classifyChanged(iTarget, true);
							
						} else if (value.getId().compareTo("status") == 0) {
							value.setKey(getSelectedItem().getId());
							value.setValue(getSelectedItem().getValue());
                            // set defdate to new today
                            if (defDateTdp != null && value.getKey().compareTo("2")==0) {
                                defDateTdp.setModelObject(new Date());
                                iTarget.add(defDateTdp);
                                iTarget.appendJavaScript(defDateTdp.getOpenJs());
                            } else if (defDateTdp != null) {
                                defDateTdp.setModelObject(null);
                                iTarget.add(defDateTdp);
                            }
                            
                            classifyChanged(iTarget);
						} else {
						    value.setKey(getSelectedItem().getId());
						    value.setValue(getSelectedItem().getValue());
                            classifyChanged(iTarget);
                        }
					}
				};
                // Kept so that setting a defdate can switch this select in the date handler below.
                if (item.getModelObject().getId().compareTo("status") == 0) {
                    statusSelect = select;
                }
				select.setFullWidth(true);
				select.setEnabled(enabled);
				select.setRequired((item.getModelObject().isMandatory()));
				item.add(select);
			} else if (item.getModelObject().getType() == EcoMDCTableValue.Type.CHECKBOX) {
				// Any non-empty value counts as checked. Toggling stores "2" when checked and an
				// empty string otherwise.
				String val = item.getModelObject().getValue();
				if(val == null) {
					val = "";
				}
				Boolean checked = !val.isEmpty();
				EcoMDCSwitch cswitch = new EcoMDCSwitch("eco-info-value",
						item.getModelObject().getName(), Model.of(checked)) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onComponentTag(final ComponentTag tag) {
						tag.append("type", "checkbox", "");
						super.onComponentTag(tag);
					}
				};
				cswitch.add(new OnChangeAjaxBehavior() {

					private static final long serialVersionUID = 1L;

                    @Override
					protected void onUpdate(final AjaxRequestTarget iTarget) {
						if(cswitch.getModelObject()) {
							item.getModelObject().setValue("2");
						}
						else {
							item.getModelObject().setValue("");
						}
						classifyChanged(iTarget);
					}
				});

				cswitch.setEnabled(enabled);
				cswitch.setRequired((item.getModelObject().isMandatory()));
				item.add(cswitch);
			} else if (item.getModelObject().getType() == EcoMDCTableValue.Type.FOLDER) {
			    // The text field is read-only; when the value itself is editable, a click opens
			    // the shared folder dialog instead. Exceptions here, such as having no connection
			    // for getFolderNodes, are printed and the field is not added.
			    try {
    				EcoMDCTextfield<Object> tf = new EcoMDCTextfield<Object>("eco-info-value",
    						item.getModelObject().getName(), new PropertyModel(item.getModelObject(), "value")).setDenseStyle(false).setFullWidth(false);
    				tf.setReadOnly(true);
    				if(!item.getModelObject().isReadOnly()) {
    					
    	                EcoDMSFolderFilter currentFolder = new EcoDMSFolderFilter("dialogText", "Folder", client.getFolderNodes(), false, false) {

    	                    private static final long serialVersionUID = 1L;

    	                    @Override
    	                    public void folderClicked(AjaxRequestTarget target, EcoMDCNode<? extends EcoMDCNodeData> selectedNode) {
    	                        super.folderClicked(target, selectedNode);
    	                        classifyChanged(target);

    	                        final EcoMDCTableValue val = item.getModelObject();
    	                        if(selectedNode != null && selectedNode.getData() != null) {
    	                            val.setKey(selectedNode.getData().getId());
    	                            val.setValue(selectedNode.getData().getName());
    	                            setValue(selectedNode.getData().getId());
    	                            target.add(this);
    	                            target.add(tf);
    	                        }
    	                        folderDialog.close(target);
    	                    }
    	                };

    					currentFolder.setValue(item.getModelObject().getKey());
    	                currentFolder.setOutputMarkupId(true);
                        // The dialog is shared, so each folder item rendered replaces its text
                        // component and the last one rendered is what the dialog shows.
                        folderDialog.setTextComponent(currentFolder);

    					tf.add(new AjaxEventBehavior("click") {
    						private static final long serialVersionUID = 1L;

    						protected void onEvent(final AjaxRequestTarget target) {
    		                    target.add(folderDialog);
    		                    folderDialog.show(target);
    		                }
    		            });

    				}
    				tf.setEnabled(enabled);
    				tf.setRequired((item.getModelObject().isMandatory()));
    				item.add(tf);
    			} catch(Exception e) {
    			    e.printStackTrace();
    			}
			} else if (item.getModelObject().getType() == EcoMDCTableValue.Type.NUMBER) {
                EcoMDCNumberField<String> nf = new EcoMDCNumberField<String>("eco-info-value",
                        item.getModelObject().getName(), new PropertyModel(item.getModelObject(), "value"), String.class);
				nf.add(new OnChangeAjaxBehavior() {
                    private static final long serialVersionUID = 1L;

                    @Override
					protected void onUpdate(final AjaxRequestTarget iTarget) {
						classifyChanged(iTarget);
					}

				});
				nf.setEnabled(enabled);
				nf.setRequired((item.getModelObject().isMandatory()));
				item.add(nf);
			} else if (item.getModelObject().getType() == EcoMDCTableValue.Type.DATE) {
				// Values are stored as yyyy-MM-dd. A null or unparsable value makes parse throw,
				// which is swallowed, and the picker starts empty.
				Date dfv = null;
				String value = item.getModelObject().getValue();
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    dfv = sdf.parse(value);
                } catch (Exception e) {
                }
				EcoMDCDateTimePicker tdp = new EcoMDCDateTimePicker("eco-info-value",
						item.getModelObject().getName(), Model.of(dfv));
                tdp.add(new OnChangeAjaxBehavior() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void onUpdate(final AjaxRequestTarget iTarget) {
                        final EcoMDCTableValue val = item.getModelObject();
                        // Clearing the picker stores null, and any date is written back in the
                        // same yyyy-MM-dd format.
                        if(tdp.getModelObject() == null)
                        {
                            val.setValue(null);
                        }
                        else {
                            val.setValue(sdf.format(tdp.getModelObject()));
                        }
                        // When a defdate is chosen and a status select exists, index 2 is selected
                        // there, matching the status handler that fills defdate.
                        if (tdp == defDateTdp && tdp.getModelObject() != null && statusSelect != null) {
                            statusSelect.setIndex(2);
                            iTarget.add(statusSelect);
                        }
                        
                        classifyChanged(iTarget);
                    }
                });
                tdp.setDateOnly(true);

                // feste Felder ohne löschen Button
                if (item.getModelObject().getId().compareTo("cdate") != 0) {
                    tdp.setHasClearButton(true);
                }

                if (item.getModelObject().getId().compareTo("defdate") == 0) {
                    defDateTdp = tdp;
                    tdp.setHasClearButton(false);
                }
				tdp.setEnabled(enabled);
				tdp.setRequired((item.getModelObject().isMandatory()));
				item.add(tdp);
			} else {
			    // Editable values get a text area and read-only values get a single-line text
			    // field. Both push each keyup through the PropertyModel unless in trash mode.
			    if (!item.getModelObject().isReadOnly()) {
                    EcoMDCTextArea<Object> tf = new EcoMDCTextArea<Object>("eco-info-value", item
                            .getModelObject().getName(), new PropertyModel(item.getModelObject(), "value"));
                    if(!this.trashMode) {
                        tf.add(new AjaxFormComponentUpdatingBehavior("keyup") {

                            private static final long serialVersionUID = 1L;

                            @Override
                            protected void onUpdate(final AjaxRequestTarget iTarget) {
                                classifyChanged(iTarget);
                            }

                        });
                    }
                    tf.setEnabled(enabled);
                    tf.setRequired((item.getModelObject().isMandatory()));
                    item.add(tf);
				} else {
                    EcoMDCTextfield<Object> tf = new EcoMDCTextfield<Object>("eco-info-value",
                            item.getModelObject().getName(), new PropertyModel(item.getModelObject(), "value")).setDenseStyle(false).setFullWidth(false).setReadOnly(item.getModelObject().isReadOnly());
				    if(!this.trashMode) {
	                    tf.add(new AjaxFormComponentUpdatingBehavior("keyup") {
	
	                        private static final long serialVersionUID = 1L;
	
	                        @Override
	                        protected void onUpdate(final AjaxRequestTarget iTarget) {
	                            classifyChanged(iTarget);
	                        }
	
	                    });
				    }
				    tf.setEnabled(enabled);
	                tf.setRequired((item.getModelObject().isMandatory()));
	                item.add(tf);
				}
			}
			// Applies the visibility from updateDocumentTypeInfos to the field just built under
			// the shared id.
			item.get("eco-info-value").setVisibilityAllowed(item.getModelObject().isVisible());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the row's data map into a new row, then visits components in render order while
	 * counter i walks row.getSortedList(). Selects yield a new value with the selected item's id
	 * and text, or the old value if nothing is selected. Date pickers yield a new value with a
	 * yyyy-MM-dd string, or an empty one. Other components whose parent's model is a value add
	 * that value object itself. The result is sorted by internal position.
	 */
	public EcoMDCTableRow getRow() {
		EcoMDCTableRow newRow = new EcoMDCTableRow(row.getId(), new ArrayList<EcoMDCTableValue>());

		for (Map.Entry<String, String> entry : row.getFullData().entrySet()) {
			newRow.setData(entry.getKey(), entry.getValue());
		}

		final List<EcoMDCTableValue> list = new ArrayList<>();

		this.visitChildren(new IVisitor<Component, Void>() {
			int i = 0;

			@Override
			public void component(final Component object, IVisit<Void> visit) {
				if (object instanceof EcoMDCSelect) {
					final EcoMDCSelect<EcoMDCSelectItem> select = (EcoMDCSelect<EcoMDCSelectItem>) object;
					EcoMDCSelectItem item = select.getSelectedItem();
					// Indexing by i assumes exactly one counted component per value, visited in
					// the same order as the sorted list the view was given.
					final EcoMDCTableValue value = row.getSortedList().get(i);

					EcoMDCTableValue newValue = value;
					if (item != null) {
						newValue = new EcoMDCTableValue(value.getId(), item.getId(), item.getValue(),
                                value.getName(), value.getType(), value.getInternalPosition());
					}
					list.add(newValue);
					i++;
				} else if(object instanceof EcoMDCDateTimePicker) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

					EcoMDCDateTimePicker picker = (EcoMDCDateTimePicker) object;
					Date dateValue = picker.getDate();
					final EcoMDCTableValue value = row.getSortedList().get(i);

					if(dateValue != null) {
						String dateValueString = df.format(dateValue);
						list.add(new EcoMDCTableValue(value.getId(), value.getKey(), dateValueString,
                                value.getName(), value.getType(), value.getInternalPosition()));
					} else {
						list.add(new EcoMDCTableValue(value.getId(), value.getKey(), "",
                                value.getName(), value.getType(), value.getInternalPosition()));
					}
					i++;
				} else if (object.getParent() != null && object.getParent().getDefaultModelObject() != null && object.getParent().getDefaultModelObject() instanceof EcoMDCTableValue) {
					list.add((EcoMDCTableValue) object.getParent().getDefaultModelObject());
					i++;
				}
			}
		});

		// Sorts by internal position rather than display position, so the returned order does not
		// depend on the document type's layout.
		Collections.sort(list, new Comparator<EcoMDCTableValue>() {

			@Override
			public int compare(EcoMDCTableValue o1, EcoMDCTableValue o2) {
				return Integer.valueOf(o1.getInternalPosition()).compareTo(Integer.valueOf(o2.getInternalPosition()));
			}
		});

		// The new row starts with an empty list, so it ends up holding only the values collected
		// above.
		newRow.getList().addAll(list);
		return newRow;
	}
}
