/*
 * One list entry in the get-all reply. It is created either by Simple XML through the no-argument
 * constructor or by client code through the nested Builder. The builder constructor copies the
 * Builder's seven fields across. userName is not among them, so a built instance leaves it null.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ShoppingList", strict = false)
public class ShoppingList {

    /**
     * createDate, description, listId, modifiedDate, status and totalItemsInList are all required,
     * so a reply missing any of them fails to parse.
     */
    @Element(name = "createDate")
    public String createdDate;

    @Element(name = "description")
    public String description;

    @Element(name = "listId")
    public String listId;

    @Element(name = "modifiedDate")
    public String modifiedDate;

    @Element(name = "status")
    public String status;

    /**
     * Parsed from the element text as an int, so non-numeric text fails parsing. A Builder that
     * never sets it leaves it at 0.
     */
    @Element(name = "totalItemsInList")
    public int totalItemsInList;

    /**
     * No name is given, so Simple XML matches an element named after the field, editedName.
     */
    @Element(required = false)
    public String editedName;

    @Element(name = "userName", required = false)
    public String userName;

    public ShoppingList() {

    }

    public ShoppingList(Builder builder) {
        createdDate = builder.createdDate;
        description = builder.description;
        listId = builder.listId;
        modifiedDate = builder.modifiedDate;
        status = builder.status;
        totalItemsInList = builder.totalItemsInList;
        editedName = builder.editedName;
    }

    public static final class Builder {

        private String createdDate;
        private String description;
        private String listId;
        private String modifiedDate;
        private String status;
        private int totalItemsInList;
        private String editedName;

        public Builder setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setListId(String listId) {
            this.listId = listId;
            return this;
        }

        public Builder setModifiedDate(String modifiedDate) {
            this.modifiedDate = modifiedDate;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setTotalItemsInList(int totalItemsInList) {
            this.totalItemsInList = totalItemsInList;
            return this;
        }

        public Builder setEditedName(String newName) {
            this.editedName = newName;
            return this;
        }

        /**
         * Each call makes a new ShoppingList from the current setter values, so one Builder can
         * make several instances.
         */
        public ShoppingList build() {
            return new ShoppingList(this);
        }
    }
}
