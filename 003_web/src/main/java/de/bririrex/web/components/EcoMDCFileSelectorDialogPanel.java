/*
 * Wraps a FileSystemNavigator in a panel for picking a file or folder. Its tree comes from a
 * supplied provider or, if none is given, from a default one rooted at "/". A path string in the
 * model preselects that entry when the panel is initialized. getSelectedPath returns the chosen
 * entry as an absolute path string.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanel;
import de.bririrex.web.support.FileSystemNavigator;
import de.bririrex.web.support.FileSystemTreeProvider;

import java.io.File;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/*
 * The selection is delivered as a String. Use Paths class to convert.
 */
public class EcoMDCFileSelectorDialogPanel extends EcoWebPanel {
	private static final long serialVersionUID = 1L;
	private FileSystemNavigator navigator;
	private FileSystemTreeProvider treeProvider;
	private boolean selectOnlyFolders;

	public EcoMDCFileSelectorDialogPanel(String id, IModel<String> model,
			boolean selectOnlyFolders, FileSystemTreeProvider treeProvider) {
		super(id, model);
		this.selectOnlyFolders = selectOnlyFolders;
		this.treeProvider = treeProvider;
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		initComponents();
	}

	private void initComponents() {
		// The folder-only filter is attached only to this default provider; a supplied provider is
		// used exactly as given.
		if (treeProvider == null) {
			String rootString = "/";
			treeProvider = new FileSystemTreeProvider(rootString);

			if (selectOnlyFolders) {
				treeProvider.setFileNameFilter((dir, name) -> {

					// For dir "/home" and name "docs", this checks "/home/docs" and accepts it
					// only if it is a directory and not hidden.
					File cf = new File(dir.getAbsolutePath() + File.separator + name);
					return cf.isDirectory() && !cf.isHidden();
				});
			}
		}

		add(navigator = new FileSystemNavigator("dirSelect", Model.of(treeProvider)));

		// A null or empty model string leaves the navigator with no preselection.
		if (getDefaultModelObject() != null
				&& !getDefaultModelObjectAsString().isEmpty()) {
			navigator.setSelection(new File(getDefaultModelObjectAsString()));
		}
		
		navigator.setOutputMarkupId(true);
	}

	/**
	 * Valid only after onInitialize has created the navigator; it returns null when nothing is
	 * selected.
	 */
	public String getSelectedPath() {
		return navigator.getSelectedFile() == null ? null : navigator.getSelectedFile().getAbsolutePath();
	}

	@Override
	public String getUserLocale() {
		return null;
	}
}
