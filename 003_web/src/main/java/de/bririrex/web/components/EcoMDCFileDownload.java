/*
 * Shows a file held in an EcoFileItem model as a label, its name, and a button that downloads it.
 * The name and the button's visibility are fixed at construction from whether the model holds a
 * file. Clicking the button reads the item's input stream, wraps it as a resource stream, hands it
 * to the download behaviour attached to the button and starts the download.
 */
package de.bririrex.web.components;

import de.bririrex.core.file.EcoFileItem;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.io.IOException;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.resource.IResourceStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcoMDCFileDownload extends FormComponentPanel<EcoFileItem> implements EcoWebComponentInterface{
	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(EcoMDCFileDownload.class);
    /**
     * Shown as the file name when the model or its object is null.
     */
    private static final String NO_FILE ="NO_FILE";
    private String label;
    private Label fileDownloadName;
    private AjaxLink<Void> downloadButton;
    private EcoMDCDownloadBehavior downloadBehavior;

    public EcoMDCFileDownload(String id, String label, IModel<EcoFileItem> model) {
        super(id);
        // The field is assigned at the end of initComponents; the click handler reads it only at
        // click time, after that assignment.
        downloadBehavior = null;
        setDefaultModel(model);
        this.label = label;
        initComponents();
    }

    private void initComponents() {
        String lblName = null;
        // Evaluated once; the captured value also controls the click handler, so setting a file on
        // the model later changes neither the label nor the button.
        boolean modelEmpty = getModel() == null || getModelObject() == null;
        if(modelEmpty) {
          lblName = NO_FILE;
        }else {
          // Assumes a non-null model object always holds a non-null file item.
          lblName =  getModelObject().getFileItem().getName();
        }
        add(new Label("fileDownloadLabel", label));
        fileDownloadName = new Label("fileDownloadName", lblName);
        add(fileDownloadName);
        downloadButton = new AjaxLink<Void>("fileDownloadButton") {
            
            private static final long serialVersionUID = 1L;
              
            @Override
            public void onClick(AjaxRequestTarget target) {
            	try {
            		if(!modelEmpty) {
            			EcoFileItem item = EcoMDCFileDownload.this.getModelObject();
            			// The file name and stream must be set before initiate, which starts the
            			// download through the Ajax target.
            			downloadBehavior.setFileName(item.getFileItem().getName()); 
            			EcoWebInputStreamResourceStream is = new EcoWebInputStreamResourceStream(item.getFileItem().getInputStream());
            			downloadBehavior.setResourceStream(is);
						downloadBehavior.initiate(target);
            		}
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
            }
        };
        
		// getResourceStream is overridden to return the behaviour's iStream field.
		downloadBehavior = new EcoMDCDownloadBehavior(null) {
			private static final long serialVersionUID = 1L;
			
			@Override
			protected IResourceStream getResourceStream() {
				return iStream;
			}
		};
		
		downloadButton.add(downloadBehavior);
        
		if(modelEmpty) {
			downloadButton.setVisible(false);
		}
        
        add(downloadButton);
    }
    
    @Override
    protected void onComponentTag(ComponentTag tag ){
        super.onComponentTag(tag);
        // Adds a per-instance class from the component id: id "invoice" yields
        // "mdc-filedownload__invoice", joined to any existing classes with a space.
        tag.append("class", "mdc-filedownload__" + getId(), " ");
    }
}
