/*
 * Serializable description of one table column: its id, display name, cell type and, for combo
 * types, the selectable entries. The constructors differ only in which of these they set; the type
 * defaults to TEXT, and both entry collections default to empty.
 */
package de.bririrex.web.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcoMDCColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        TEXT, COMBO, COMBO_MAP, CHECK, DATE, NUMERIC, FOLDER, COLOR
    };

    private String id;
    private String name;
    private Type type = Type.TEXT;

    /**
     * Entries for list-backed combos; a list passed to the constructor is stored as given, so
     * later changes by the caller show through getComboEntryList.
     */
    private List<String> comboEntryList = new ArrayList<String>();

    /**
     * Key-to-text entries set by the map constructor; the map is stored as given, in the same way
     * as the list.
     */
    private Map<String, String> comboEntryMap = new HashMap<String, String>();

    public EcoMDCColumn(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public EcoMDCColumn(String id, String name, Type type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public EcoMDCColumn(String id, String name, Type type, List<String> comboEntryList) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.comboEntryList = comboEntryList;
    }

    public EcoMDCColumn(String id, String name, Type type, Map<String, String> comboEntryMap) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.comboEntryMap = comboEntryMap;
    }

    public List<String> getComboEntryList() {
        return comboEntryList;
    }

    public Map<String, String> getComboEntryMap() {
        return comboEntryMap;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
