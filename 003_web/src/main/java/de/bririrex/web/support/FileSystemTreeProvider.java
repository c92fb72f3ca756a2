/*
 * ITreeProvider with one root, the File built from rootPath, that lists a folder's children from
 * disk anew on every hasChildren or getChildren call. The optional filter is passed to
 * File.listFiles, children are ordered by name ignoring case, and each file is wrapped in a plain
 * Model.
 */
package de.bririrex.web.support;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.wicket.extensions.markup.html.repeater.tree.ITreeProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Tree of the file system below rootPath; children are sorted by name and filtered by the file
 * name filter.
 */
public class FileSystemTreeProvider implements ITreeProvider<File> {

	private static final long serialVersionUID = 1L;

	/**
	 * FilenameFilter that can be stored in the page (a lambda for it is serializable).
	 */
	public interface FileNameFilter extends FilenameFilter, Serializable {
	}

	private final File root;
	/**
	 * Null means no filter, because File.listFiles then returns every entry.
	 */
	private FileNameFilter fileNameFilter;

	public FileSystemTreeProvider(String rootPath) {
		this.root = new File(rootPath);
	}

	public void setFileNameFilter(FileNameFilter fileNameFilter) {
		this.fileNameFilter = fileNameFilter;
	}

	private File[] listChildren(File file) {
		File[] children = file.listFiles(fileNameFilter);
		// listFiles returns null for a plain file, a missing path or an I/O error; turning that
		// into an empty array makes such nodes leaves instead of failing.
		return children == null ? new File[0] : children;
	}

	@Override
	public Iterator<? extends File> getRoots() {
		return Collections.singletonList(root).iterator();
	}

	@Override
	public boolean hasChildren(File file) {
		// Lists the folder just to test for entries, so a folder whose entries are all filtered
		// out counts as a leaf.
		return listChildren(file).length > 0;
	}

	@Override
	public Iterator<? extends File> getChildren(File file) {
		File[] children = listChildren(file);
		// Sorts the fresh array on every call: "b.txt", "A.txt" and "c" come out as A.txt, b.txt,
		// c.
		Arrays.sort(children, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
		return Arrays.asList(children).iterator();
	}

	@Override
	public IModel<File> model(File file) {
		// File is serializable, so the model can be stored with the page; detach has nothing to
		// release.
		return Model.of(file);
	}

	@Override
	public void detach() {
	}
}
