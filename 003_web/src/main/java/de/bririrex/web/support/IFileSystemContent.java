/*
 * Contract a file tree uses to read and clear the selection of the component that owns it;
 * FileSystemNavigator keeps at most one file.
 */
package de.bririrex.web.support;

import java.io.File;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.tree.NestedTree;

/**
 * Selection of a file tree.
 */
public interface IFileSystemContent {

	File[] getSelectedFiles();

	/**
	 * Clears the selection and repaints the tree.
	 */
	void removeSelected(NestedTree<File> tree, AjaxRequestTarget target);
}
