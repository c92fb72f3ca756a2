package de.bririrex.web.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tree node addressed by dot-separated ids. A node's parent id is the part before the last dot,
 * and an id without a dot belongs under "root".
 */
public class EcoMDCNode<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<EcoMDCNode<T>> children = new ArrayList<>();
    private String id;
    private EcoMDCNode<T> parent;
    private T data;
    /**
     * Written with the node when it is serialized, so it must be serializable itself.
     */
    private Comparator<? super EcoMDCNode<T>> comparator = null;

    /**
     * Creates an empty root node
     */
    public EcoMDCNode() {
        this(null);
    }

    /**
     * Creates an empty root node
     *
     * @param comparator Comparater which is used for sorting the children
     */
    public EcoMDCNode(Comparator<? super EcoMDCNode<T>> comparator) {
        data = null;
        id = "root";
        parent = null;
        this.comparator = comparator;

    }

    /**
     * Creates a root node holding the given data
     *
     * @param data       the objects which is placed in the root node
     * @param comparator comparator which is used for sorting the children
     */
    public EcoMDCNode(T data, Comparator<? super EcoMDCNode<T>> comparator) {
        this.data = data;
        id = "root";
        parent = null;
        this.comparator = comparator;
    }

    /**
     * Creates a new Node
     *
     * @param id     Node id
     * @param parent The parent of the Node
     * @param data   The Data which is added
     */
    private EcoMDCNode(String id, EcoMDCNode<T> parent, T data) {
        this.data = data;
        this.parent = parent;
        this.id = id;
    }

    /**
     * Gets the node comparator
     */
    public Comparator<? super EcoMDCNode<T>> getComparator() {
        return comparator;
    }

    /**
     * Gets the id of the node
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the parent-node of the node
     */
    public EcoMDCNode<T> getParent() {
        return parent;
    }

    /**
     * Sets the comparator for the children of this node
     *
     * @param comparator Comparator to sort the children of this node
     */
    public void setComparator(Comparator<? super EcoMDCNode<T>> comparator) {
        this.comparator = comparator;
    }

    /**
     * find the parent of a present node by id
     *
     * @param id The id of the node
     * @return The parent of the node or null if the node was not found
     */
    public EcoMDCNode<T> findParent(String id) {
        // Example: "a.b.c" gives parent id "a.b", and "a" gives "root". A null id throws
        // NullPointerException.
        String parentId = "root";
        if (id.indexOf('.') >= 0) {
            parentId = id.substring(0, id.lastIndexOf('.'));
        }
        if (getId().compareTo(parentId) == 0) {
            return this;
        }
        for (EcoMDCNode<T> child : children) {
            // A direct child is checked before its subtree is searched, and the first depth-first
            // match wins.
            if (child.getId().compareTo(parentId) == 0) {
                return child;
            }
            EcoMDCNode<T> x = child.findParent(id);
            if (x != null) {
                return x;
            }
        }
        return null;
    }

    /**
     * Searches for a node with the provided id
     *
     * @param id the id to search for
     * @return null no node found otherwise the object
     */
    public EcoMDCNode<T> findNode(String id) {
        if (getId().compareTo(id) == 0) {
            return this;
        }
        for (EcoMDCNode<T> child : children) {
            EcoMDCNode<T> out = child.findNode(id);
            if (out != null) {
                return out;
            }
        }
        return null;
    }

    /**
     * Adds a existing Node to the children-List
     */
    public void addChild(EcoMDCNode<T> node) {
        // No duplicate check is made, and the added node's parent field is left as it is.
        children.add(node);
    }

    /**
     * Adds a new Node to the children-List
     *
     * @param id   id of the node
     * @param data data
     */
    public EcoMDCNode<T> addChild(String id, T data) {
        // If no parent is found, the node is attached to this node, but its parent field stays
        // null.
        EcoMDCNode<T> node = findParent(id);
        EcoMDCNode<T> newNode = new EcoMDCNode<>(id, node, data);
        // The new node takes this node's comparator, not the comparator of the parent it is
        // attached to.
        newNode.setComparator(comparator);
        if (node != null) {
            node.addChild(newNode);
        } else {
            // No parent found: add to this node
            addChild(newNode);
        }
        return newNode;
    }

    /**
     * Gets the sorted children if a comparator was defined
     *
     * @return ArrayList<EcoMDCNode < T>> if no comparator is set the returned
     * list is empty
     */
    public List<EcoMDCNode<T>> getSortedChildren() {
        ArrayList<EcoMDCNode<T>> sortedList = new ArrayList<EcoMDCNode<T>>();
        // Without a comparator the result is empty, not the unsorted children.
        if (comparator != null) {
            sortedList.addAll(children);
            sortedList.sort(comparator);
        }
        return sortedList;
    }

    /**
     * Gets all child nodes
     *
     * @return ArrayList<EcoMDCNode < T>> the child nodes
     */
    public List<EcoMDCNode<T>> getChildren() {
        // This is the live list, so changes to it change the tree.
        return children;
    }

    /**
     * Gets the data in the node
     */
    public T getData() {
        return data;
    }

}
