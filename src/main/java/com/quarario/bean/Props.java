/*
 * Holds one named property of a product for serialization: key, name, value, alias and a
 * visibility flag each have a getter and setter. The fields id and goods have no accessors here.
 */
package com.quarario.bean;

import java.io.Serializable;

public class Props implements Serializable{

    /**
     * A fixed serialVersionUID keeps Props serializable inside ProductName.mProps across
     * compatible builds.
     */
    private static final long serialVersionUID = -3509541385646077991L;
    private int id;
    private String prop_key;
    private String prop_name;
    private String prop_value;
    private int goods;
    /**
     * A plain flag with no default other than false; nothing here acts on it.
     */
    private boolean visible;
    private String prop_aliasname;

    /**
     * The alias is stored apart from prop_name and is not derived from it.
     */
    public String getProp_aliasname() {
        return prop_aliasname;
    }

    public void setProp_aliasname(String prop_aliasname) {
        this.prop_aliasname = prop_aliasname;
    }

    public String getProp_key() {
        return prop_key;
    }

    public void setProp_key(String prop_key) {
        this.prop_key = prop_key;
    }

    public String getProp_name() {
        return prop_name;
    }

    public void setProp_name(String prop_name) {
        this.prop_name = prop_name;
    }

    public String getProp_value() {
        return prop_value;
    }

    public void setProp_value(String prop_value) {
        this.prop_value = prop_value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
