/*
 * Panel that shows the files of a FileSystemTreeProvider model in a nested Ajax tree and keeps one
 * selected File in a field that every node component reads. Clicking a node makes it the selection
 * and repaints the old and the new node. setSelection selects a file from code and expands its
 * ancestors. The tree reaches back to this panel through getContent to read or clear the selection
 * via IFileSystemContent.
 */
package de.bririrex.web.support;

import java.io.File;
import java.util.HashSet;
import java.util.Optional;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.tree.DefaultNestedTree;
import org.apache.wicket.extensions.markup.html.repeater.tree.NestedTree;
import org.apache.wicket.extensions.markup.html.repeater.tree.content.Folder;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Ajax tree of the file system (child "tree") with a single selected file or folder.
 */
public class FileSystemNavigator extends Panel implements IFileSystemContent {

	private static final long serialVersionUID = 1L;

	/**
	 * The single selection, or null when nothing is selected. File.equals compares path strings,
	 * so a node is highlighted only if its path is spelled exactly like the stored one.
	 */
	private File selectedFile;
	private final EcoWebDefaultNestedTree tree;

	public FileSystemNavigator(String id, IModel<FileSystemTreeProvider> provider) {
		super(id, provider);
		// The provider object is taken from the model once, here; replacing the model's object
		// later does not reach the tree.
		tree = new EcoWebDefaultNestedTree("tree", provider.getObject(), new Model<HashSet<File>>(new HashSet<>())) {
			private static final long serialVersionUID = 1L;

			@Override
			protected Component newContentComponentCallback(String id, DefaultNestedTree<File> tree, IModel<File> model) {
				return new Folder<File>(id, tree, model) {
					private static final long serialVersionUID = 1L;

					@Override
					protected IModel<?> newLabelModel(IModel<File> model) {
						File file = model.getObject();
						// A file system root has an empty name, so its path is shown instead: new
						// File("/").getName() is "", and the label becomes "/".
						return Model.of(file.getName().isEmpty() ? file.getPath() : file.getName());
					}

					@Override
					protected boolean isClickable() {
						return true;
					}

					@Override
					protected boolean isSelected() {
						// equals with a null selectedFile returns false, so no node is highlighted
						// before the first selection.
						return getModelObject().equals(selectedFile);
					}

					@Override
					protected void onClick(Optional<AjaxRequestTarget> target) {
						// The old selection is kept so its row can be repainted without the
						// highlight. Without an Ajax target only the field changes, and the next
						// full render shows it.
						File previous = selectedFile;
						selectedFile = getModelObject();
						target.ifPresent(t -> {
							if (previous != null) {
								tree.updateNode(previous, t);
							}
							// Clicking the selected node again makes previous equal to the new
							// file, so that node is simply updated twice.
							tree.updateNode(selectedFile, t);
						});
					}
				};
			}

			@Override
			protected IFileSystemContent getContent() {
				return FileSystemNavigator.this;
			}

			@Override
			protected NestedTree<File> getTree() {
				return this;
			}

			@Override
			protected void expandTreeCallback(EcoWebDefaultNestedTree tree, File file, AjaxRequestTarget target) {
				// target is not used here; only internalExpand is called.
				tree.internalExpand(file);
			}
		};
		add(tree);
	}

	/**
	 * Selects the file and expands its parent folders so it is visible.
	 */
	public void setSelection(File file) {
		// Stored as an absolute file so the loop below walks up to the root: with working
		// directory /home/x, new File("docs/a.txt") expands /home/x/docs, /home/x, /home and /. A
		// null file throws NullPointerException.
		selectedFile = file.getAbsoluteFile();
		for (File parent = selectedFile.getParentFile(); parent != null; parent = parent.getParentFile()) {
			// Only ancestors are expanded, never the file itself.
			tree.internalExpand(parent);
		}
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	@Override
	public File[] getSelectedFiles() {
		// An empty array rather than null when nothing is selected, so callers can loop without a
		// null check.
		return selectedFile == null ? new File[0] : new File[] { selectedFile };
	}

	@Override
	public void removeSelected(NestedTree<File> tree, AjaxRequestTarget target) {
		// Adding the whole tree to the target repaints every node, which also drops the old
		// highlight.
		selectedFile = null;
		target.add(tree);
	}
}
