/*
 * Wraps Wicket's nested file tree so that subclasses supply node content and decide on expansion.
 * Rendering a node asks newContentComponentCallback for its component. During an Ajax request,
 * expanding is routed through expandTreeCallback, and internalExpand reaches the base tree's own
 * expansion. Before a node collapses, the tree checks whether the single selected file is a
 * rendered descendant of that node, and if so clears the selection through getContent.
 */
package de.bririrex.web.support;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.core.request.handler.IPartialPageRequestHandler;
import org.apache.wicket.extensions.markup.html.repeater.tree.DefaultNestedTree;
import org.apache.wicket.extensions.markup.html.repeater.tree.ITreeProvider;
import org.apache.wicket.extensions.markup.html.repeater.tree.NestedTree;
import org.apache.wicket.extensions.markup.html.repeater.tree.nested.BranchItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

public abstract class EcoWebDefaultNestedTree extends DefaultNestedTree<File> {

        private static final long serialVersionUID = -6251279132840692219L;

        public EcoWebDefaultNestedTree(String id, ITreeProvider<File> provider, IModel<? extends Set<File>> state) {
            super(id, provider, state);
        }


        @Override
        protected Component newContentComponent(String id, IModel<File> node) {
            // Passes the tree itself so the callback can work against this instance as a
            // DefaultNestedTree.
            return newContentComponentCallback(id, this, node);
        }

        protected abstract Component newContentComponentCallback(String id, DefaultNestedTree<File> tree, IModel<File> model);


        protected abstract IFileSystemContent getContent();

        protected abstract NestedTree<File> getTree();

        protected abstract void expandTreeCallback(EcoWebDefaultNestedTree tree, File file, AjaxRequestTarget target);

        @Override
        public void updateBranch(File t, final IPartialPageRequestHandler target) {
            super.updateBranch(t, target);
        }

        @Override
        public void collapse(final File t) {
            // Runs only when exactly one file is selected; with none, several or a null array the
            // selection is kept and the node simply collapses.
            if (getContent().getSelectedFiles() != null && getContent().getSelectedFiles().length == 1) {
                File selectedFile = getContent().getSelectedFiles()[0];
                // Holder that the anonymous visitor can set, since a plain local boolean cannot be
                // changed from inside it.
                MutableBoolean selectedIsChild = new MutableBoolean(false);
                // the single selected file lies below the collapsed node
                this.visitChildren(BranchItem.class, new IVisitor<BranchItem<File>, Void>() {
    
                    @Override
                    public void component(BranchItem<File> branch, IVisit<Void> visit) {
                        // A branch matches when it is not the collapsed node, its path contains
                        // the collapsed node's path, and it is the selected file; only BranchItems
                        // currently in the component tree are visited.
                        if (branch.getModelObject() != null &&
                            !branch.getModelObject().getAbsolutePath().equals(t.getAbsolutePath()) &&
                            branch.getModelObject().getAbsolutePath().contains(t.getAbsolutePath()) && 
                            branch.getModelObject().getAbsolutePath().equals(selectedFile.getAbsolutePath())) {

                            selectedIsChild.setTrue();
                            visit.stop();
                        }
                    }
                });
                if (selectedIsChild.isTrue()) {
                    // The selection is cleared only within an Ajax request, since removeSelected
                    // needs a target; otherwise it stays.
                    getRequestCycle().find(AjaxRequestTarget.class).ifPresent(target -> 
                        getContent().removeSelected(getTree(), target)
                    );
                }
            }
            // The base collapse runs after the check, while the descendant branches are still
            // present to be visited.
            super.collapse(t);
        }
        
        @Override
        public void expand(File t) {
            // Does not call the base expand: the node opens only if the callback does so, and
            // outside an Ajax request nothing happens.
            getRequestCycle().find(AjaxRequestTarget.class).ifPresent(target -> 
                expandTreeCallback(this, t, target)
            );
        }

        /**
         * Route to DefaultNestedTree's own expansion, which the overridden expand no longer
         * performs.
         */
        public void internalExpand(File t) {
            super.expand(t);
        }

    }
