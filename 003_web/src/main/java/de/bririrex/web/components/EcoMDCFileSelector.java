package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanel;
import de.bririrex.web.support.FileSystemTreeProvider;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Material Design File Selector Component;
 */
public class EcoMDCFileSelector extends EcoWebPanel {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * css for layout
	 */
	private static final String CSS = "static_webcomponents/css/mdcfileselector.css";

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		// The stylesheet is added after the parent's header contributions.
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}

	/**
	 * select Folders or File
	 */
	private boolean selectOnlyFolders;
	/**
	 * label
	 */
	private String label;
	/**
	 * Textfield
	 */
	private EcoMDCTextfield<String> text;
	/**
	 * Dialog
	 */
	private EcoMDCDialog folderSelectDialog;
	/**
	 * Provider
	 */
	private FileSystemTreeProvider treeProvider;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            ID
	 * @param label
	 *            Label for Textfield
	 * @param model
	 *            Model
	 * @param selectOnlyFolders
	 *            true, if only Folder can be selected
	 */
	public EcoMDCFileSelector(String id, String label, IModel<String> model, boolean selectOnlyFolders) {
		this(id, label, model, selectOnlyFolders, null);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            ID
	 * @param label
	 *            Label for Textfield
	 * @param model
	 *            Model
	 * @param selectOnlyFolders
	 *            true, if only Folder can be selected
	 * @param treeProvider
	 *            Alternative Provider
	 */
	public EcoMDCFileSelector(String id, String label, IModel<String> model, boolean selectOnlyFolders,
			FileSystemTreeProvider treeProvider) {
		super(id, model);
		this.selectOnlyFolders = selectOnlyFolders;
		this.label = label;
		this.treeProvider = treeProvider;
	}

	/**
	 * onInit
	 */
	@Override
	protected void onInitialize() {
		super.onInitialize();
		initComponents();
	}

	/**
	 * initialize Components
	 */
	private void initComponents() {
		addTextField();
		// Built once without a target, then rebuilt on every trailing button click.
		loadFileSelectorDialog(null);
	}

	/**
	 * Loads the Dailog Panel
	 * 
	 * @param target
	 *            AjaxRequestTarget to update
	 */
	private void loadFileSelectorDialog(final AjaxRequestTarget target) {
		folderSelectDialog = new EcoMDCDialog("mdcFileSelectorDialog");
		folderSelectDialog.setOutputMarkupId(true);
		// Label and button texts come from the component's resource keys selectFolder, selectFile,
		// ok and cancel.
		folderSelectDialog.setLabel(selectOnlyFolders ? getString("selectFolder") : getString("selectFile"));
		final EcoMDCFileSelectorDialogPanel panel = new EcoMDCFileSelectorDialogPanel("dialogText", (IModel<String>) getDefaultModel(),
				selectOnlyFolders, treeProvider);
		panel.setOutputMarkupId(true);
		folderSelectDialog.setTextComponent(panel);

		folderSelectDialog.addButtonNoOnClick(new EcoMDCAjaxLink<String>("ok", Model.of(getString("ok"))) {
			/**
			 * UID
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				// getSelectedPath returns null when nothing is selected, so OK then sets the model
				// to null.
				String path = panel.getSelectedPath();
				EcoMDCFileSelector.this.setDefaultModelObject(path);
				// The textfield shares this model. Its output markup id allows the repaint.
				target.add(text);
				folderSelectDialog.close(target);
			}
		});
		folderSelectDialog.addButton(new EcoMDCAjaxLink<String>("cancel", Model.of(getString("cancel"))));

		// addOrReplace lets a rebuilt dialog replace the previous one under the same id.
		addOrReplace(folderSelectDialog);
		// Only rebuilds during an Ajax request are repainted. The initial build renders with the
		// page.
		if (target != null) {
			target.add(folderSelectDialog);
		}

	}

	/**
	 * Add Textfield
	 */
	private void addTextField() {
		text = new EcoMDCTextfield<String>("mdcFileSelectorTextfield", label, (IModel<String>) getDefaultModel()) {
			/**
			 * UID
			 */
			private static final long serialVersionUID = 1L;

			@Override
			protected void onTrailingButtonClicked(AjaxRequestTarget target) {
				super.onTrailingButtonClicked(target);
				// Rebuilding before show preselects the current model value in the tree.
				loadFileSelectorDialog(target);
				folderSelectDialog.show(target);
			}
		};

		text.setOutputMarkupId(true);
		// Read-only, so the value can only change through the dialog.
		text.setReadOnly(true);
		text.setTrailingIcon("folder");
		text.setTrailingButtonClick(true);
		text.setFullWidth(true);
		add(text);
	}

	@Override
	public String getUserLocale() {
		return null;
	}

}
